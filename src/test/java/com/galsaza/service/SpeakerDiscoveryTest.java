package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.UpnpDeviceUtils;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.protocol.l_2;

import standin.speaker.SpeakerStandIn;

// SSDP goes to the stand-in speaker through the settings upnp.ssdp.address/port, never to the network.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakerDiscoveryTest {

    @Test
    public void aSpeakerAnsweringTheSearchIsARendererKnownByItsHost() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn(0, 0);
        speaker.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        UpnpService upnp = new UpnpService(0);
        upnp.start();
        try {
            RemoteDevice found = null;
            for (int i = 0; i < 100 && found == null; i++) {
                if (i % 20 == 0) upnp.getControlPoint().search();
                Thread.sleep(50);
                for (RemoteDevice d : upnp.getRegistry().getRemoteDevices()) found = d;
            }
            assertNotNull(found);
            assertEquals(speaker.uuid, found.getIdentity().getUdn().toString());
            assertTrue(UpnpDeviceUtils.isMediaRenderer(l_2.f().l(speaker.uuid).e()));
            assertEquals("127.0.0.1", DeviceHostUtils.getHostFromDevice(found));
        } finally {
            upnp.shutdown();
            speaker.stop();
            System.clearProperty("upnp.ssdp.address");
            System.clearProperty("upnp.ssdp.port");
        }
    }
}
