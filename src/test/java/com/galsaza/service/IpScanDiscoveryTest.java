package com.galsaza.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.service.ipscan.IPScanService;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// A speaker that answers no SSDP search is found by the scan of the addresses near the phone's own, which the
// application starts with its discovery: the add-device search closes itself and the device list shows the speaker.
@RunWith(RobolectricTestRunner.class)
public class IpScanDiscoveryTest {

    @Test
    public void theIpScanFindsASpeakerThatSsdpDoesNot() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn(80, 0);
        speaker.setFoundByIpScan(true);
        speaker.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        try {
            // the phone's Wi-Fi address is the one after the speaker's
            byte[] ip = InetAddress.getByName(speaker.address()).getAddress();
            ip[3]++;
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByAddress(ip));
            shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

            // the add-device search finds no speaker by SSDP; meanwhile Android creates the scan the app started
            LinkDeviceAddActivity wizard = StartApp.startTo(LinkDeviceAddActivity.class, false);
            Intent started;
            do {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (started != null && !IPScanService.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull(started);
            Robolectric.buildService(IPScanService.class, started).create();
            // the search closes itself once the scan has found the speaker
            for (int n = 0; n < 30 && StartApp.top() == wizard; n++) {
                StartApp.idle(1000);
                StartApp.follow(false);
            }

            MusicContentPagersActivity shell = (MusicContentPagersActivity) StartApp.top();
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            StartApp.idle(2000);
            String list = texts(shell.findViewById(R.id.vdevice_list));
            assertTrue(list, list.contains(speaker.getName()));
        } finally {
            speaker.stop();
        }
    }

    static String texts(View v) {
        if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText() + "\n" : "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
