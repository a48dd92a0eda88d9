package com.galsaza.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;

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

// Now playing: transport commands through DeviceService to the stand-in speaker found by SSDP
// (settings upnp.ssdp.address/port), and the state the play views read back.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakerTransportTest {

    @Test
    public void aPlayedUriSeeksPausesAndReportsPositionAndStateBack() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn(0, 0);
        speaker.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        UpnpService upnp = new UpnpService(0);
        upnp.start();
        try {
            RemoteDevice found = null;
            // Runs up to 5 s of 50 ms waits, re-searching once a second and keeping the last
            // registered device.
            for (int i = 0; i < 100 && found == null; i++) {
                if (i % 20 == 0) upnp.getControlPoint().search();
                Thread.sleep(50);
                for (RemoteDevice d : upnp.getRegistry().getRemoteDevices()) found = d;
            }
            assertNotNull(found);
            DeviceManager.getInstance().addDevice(found);
            DeviceItem item = new DeviceItem();
            item.uuid = found.getIdentity().getUdn().toString();
            DeviceService service = new DeviceService(item);

            // nothing loaded yet: the speaker refuses Play, and the caller hears of it
            AtomicReference<Throwable> refused = new AtomicReference<>();
            // The latch waits for either callback; if neither comes within 5 s, the assertion
            // fails instead of the test hanging.
            CountDownLatch done = new CountDownLatch(1);
            DeviceService.invoke(found, DeviceService.AVT, "Play", new ResultCallback<Map>() {
                @Override
                public void onSuccess(Map out) {
                    done.countDown();
                }

                @Override
                public void onFailure(Throwable error) {
                    refused.set(error);
                    done.countDown();
                }
            }, "Speed", "1");
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertNotNull(refused.get());

            // No callback is passed, so nothing reports completion; the half-second sleep gives
            // the speaker time to take the URI before Play.
            DeviceService.invoke(found, DeviceService.AVT, "SetAVTransportURI", null, "CurrentURI", "http://127.0.0.1/song.mp3",
                "CurrentURIMetaData", "");
            Thread.sleep(500);
            service.play();
            waitFor(() -> { service.updatePlayStatus(); return "PLAYING".equals(item.devInfoExt.getDlnaPlayStatus()); });
            // The check needs the tick time read back to equal the 3725 sought exactly, so seek
            // and tick time use the same unit.
            service.seek(3725);
            waitFor(() -> { service.updateTickTime(); return item.devInfoExt.getDlnaTickTime() == 3725; });
            service.pause();
            waitFor(() -> { service.updatePlayStatus(); return "PAUSED_PLAYBACK".equals(item.devInfoExt.getDlnaPlayStatus()); });
        } finally {
            // Clears the SSDP settings after shutdown so later tests in the same JVM start without
            // them.
            upnp.shutdown();
            speaker.stop();
            System.clearProperty("upnp.ssdp.address");
            System.clearProperty("upnp.ssdp.port");
        }
    }

    /**
     * Unlike BooleanSupplier, ok may throw, so checks can call methods with checked exceptions.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 50; i++) {
            if (check.ok()) return;
            Thread.sleep(100);
        }
        // After 50 tries 100 ms apart, about 5 s, one final check is asserted, so a success that
        // arrives late still passes.
        assertTrue(check.ok());
    }
}
