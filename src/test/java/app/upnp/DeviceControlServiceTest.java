/*
 * Finds the speaker over SSDP on the loopback address, then calls DeviceControlService's volume
 * actions on the RemoteDevice found and waits for each through the Outcome callback. The UPnP
 * service is started only after the SSDP properties are set and is shut down before the speaker is
 * stopped. The properties are cleared at the end.
 */
package app.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.RemoteDevice;

import callback.ResultCallback;
import standin.speaker.SpeakerStandIn;

// Speaker command channel: RenderingControl actions of DeviceControlService on the stand-in speaker found by
// SSDP (settings upnp.ssdp.address/port): the volume set reaches the speaker and comes back in its control info.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceControlServiceTest {

    @Test
    public void aVolumeSetReachesTheSpeakerAndComesBackInItsControlInfo() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn(0, 0);
        speaker.start();
        // These properties are set before UpnpService starts so its searches go to the speaker's
        // SSDP port on 127.0.0.1.
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        UpnpService upnp = new UpnpService(0);
        upnp.start();
        try {
            RemoteDevice found = null;
            // At most 100 rounds of 50 ms (about 5 s). A search is sent at rounds 0, 20, 40, 60
            // and 80, once a second, in case one is missed. The last device in the registry is
            // kept.
            for (int i = 0; i < 100 && found == null; i++) {
                if (i % 20 == 0) upnp.getControlPoint().search();
                Thread.sleep(50);
                for (RemoteDevice d : upnp.getRegistry().getRemoteDevices()) found = d;
            }
            assertNotNull(found);

            Outcome set = new Outcome();
            DeviceControlService.setVolume(57, found, set);
            set.await();
            assertEquals(57, speaker.getVolume());

            Outcome info = new Outcome();
            DeviceControlService.getControlDeviceInfo(found, info);
            // String.valueOf makes the check pass whether CurrentVolume is kept as a number or as
            // text.
            assertEquals("57", String.valueOf(((Map) info.await()).get("CurrentVolume")));
        } finally {
            upnp.shutdown();
            speaker.stop();
            // Clearing the properties keeps later tests in the same JVM from searching at this
            // port.
            System.clearProperty("upnp.ssdp.address");
            System.clearProperty("upnp.ssdp.port");
        }
    }

    /**
     * Turns the asynchronous ResultCallback into a blocking wait. Either callback stores its value
     * and opens the latch once, and await fails on a 5-second timeout or when a Throwable was
     * stored.
     */
    private static class Outcome implements ResultCallback<Object> {
        private final CountDownLatch done = new CountDownLatch(1);
        private final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(Object out) {
            result.set(out);
            done.countDown();
        }

        @Override
        public void onFailure(Throwable error) {
            result.set(error);
            done.countDown();
        }

        Object await() throws InterruptedException {
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertTrue(String.valueOf(result.get()), !(result.get() instanceof Throwable));
            return result.get();
        }
    }
}
