package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.UpnpDeviceUtils;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.protocol.SsdpDeviceInfo;

import standin.speaker.SpeakerStandIn;

// SSDP goes to the stand-in speaker through the settings upnp.ssdp.address/port, never to the network.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakerDiscoveryTest {

    @Test
    public void aFoundSpeakerTakesVolumeAndMuteAndReportsThemInItsStatus() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn(0, 0);
        speaker.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        UpnpService upnp = new UpnpService(0);
        upnp.start();
        try {
            RemoteDevice found = null;
            // Runs up to 100 rounds of 50 ms, about 5 s in all. The search is re-sent at rounds 0,
            // 20, 40, 60 and 80, once a second.
            for (int i = 0; i < 100 && found == null; i++) {
                if (i % 20 == 0) upnp.getControlPoint().search();
                Thread.sleep(50);
                // Keeps the last device in the registry; only one speaker runs here.
                for (RemoteDevice d : upnp.getRegistry().getRemoteDevices()) found = d;
            }
            assertNotNull(found);
            assertTrue(UpnpDeviceUtils.isMediaRenderer(SsdpDeviceInfo.getInstance().get(speaker.uuid).getType()));
            assertEquals("127.0.0.1", DeviceHostUtils.getHostFromDevice(found));

            // Registered so that the DeviceService below, given only the UDN, can reach the found
            // device.
            DeviceManager.getInstance().addDevice(found);
            DeviceItem item = new DeviceItem();
            item.uuid = found.getIdentity().getUdn().toString();
            DeviceService service = new DeviceService(item);
            service.setVolume(55);
            service.setMute(true);
            // Polls up to 50 times at 100 ms until volume is 55 and mute reads as the string "1".
            // Each round's updatePlayStatus refreshes devInfoExt.
            for (int i = 0; i < 50 && !(item.devInfoExt.getDlnaCurrentVolume() == 55 && "1".equals(item.devInfoExt.getDlnaDesireMute())); i++) {
                service.updatePlayStatus();
                Thread.sleep(100);
            }
            assertEquals(55, item.devInfoExt.getDlnaCurrentVolume());
            assertEquals("1", item.devInfoExt.getDlnaDesireMute());
        } finally {
            // Shuts the control point down before stopping the speaker.
            upnp.shutdown();
            speaker.stop();
            System.clearProperty("upnp.ssdp.address");
            System.clearProperty("upnp.ssdp.port");
        }
    }
}
