package com.galsaza.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.ViewGroup;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// mDNS: a speaker that answers no SSDP search is found by its Spotify Connect service, which the app browses
// (spotifySearch) through the phone's NSD service (Robolectric's shadow, answered here as the network's mDNS would):
// the service named by the speaker's id is resolved to its address, announced to the UPnP stack and listed.
@RunWith(RobolectricTestRunner.class)
public class MdnsDiscoveryTest {

    @Test
    public void theSpeakersSpotifyConnectServiceFindsIt() throws Exception {
        AppConfig.spotifySearch = true; // a product that looks for speakers by their Spotify Connect service
        SpeakerStandIn speaker = new SpeakerStandIn(80, 0);
        speaker.setFoundByIpScan(true); // no SSDP answers, its description where the code looks for it
        speaker.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        try {
            LinkDeviceAddActivity wizard = StartApp.startTo(LinkDeviceAddActivity.class, false);
            ShadowNsdManager nsd =
                shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
            NsdServiceInfo service = new NsdServiceInfo();
            service.setServiceName(statusId(speaker));
            service.setServiceType("_spotify-connect._tcp");
            for (NsdManager.DiscoveryListener l : nsd.getDiscoveryListeners("_spotify-connect._tcp")) {
                l.onServiceFound(service);
            }
            for (int n = 0; n < 20 && nsd.getResolveListeners(service).isEmpty(); n++) StartApp.idle(250);
            NsdServiceInfo resolved = new NsdServiceInfo();
            resolved.setServiceName(service.getServiceName());
            resolved.setServiceType(service.getServiceType());
            resolved.setHost(InetAddress.getByName(speaker.address()));
            resolved.setPort(speaker.httpPort());
            for (NsdManager.ResolveListener l : nsd.getResolveListeners(service)) l.onServiceResolved(resolved);
            // the search closes itself once the speaker is found
            for (int n = 0; n < 30 && StartApp.top() == wizard; n++) {
                StartApp.idle(1000);
                StartApp.follow(false);
            }

            MusicContentPagersActivity shell = (MusicContentPagersActivity) StartApp.top();
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            StartApp.idle(2000);
            String list = IpScanDiscoveryTest.texts(shell.findViewById(R.id.vdevice_list));
            assertTrue(list, list.contains(speaker.getName()));
        } finally {
            speaker.stop();
        }
    }

    /** The speaker's id as its services are named: its UDN's first 24 hex digits. */
    private static String statusId(SpeakerStandIn speaker) {
        return speaker.uuid.substring(5).replace("-", "").substring(0, 24);
    }
}
