/*
 * Sets the phone's own Wi-Fi address and router, then opens a speaker's Wi-Fi Strength and Wi-Fi
 * Status pages from its device options. Each page must show the network name and the signal it
 * reports. From the status page the test opens the static IP page and enters 300 as the last
 * address part, which must be refused with a message. It then enters 40, which must reach the
 * speaker as 192.168.1.40. Opening the page again must read 40 back.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' Wi-Fi rows show the link the speaker reports; the status page leads to the static IP page,
// where an address the code refuses shows its message and a good one is sent and read back.
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    @Test
    public void theLinkShowsAndAStaticAddressIsCheckedSentAndReadBack() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            // Set before any page opens, so anything the pages read from the phone's Wi-Fi state
            // is already there; the address sent later starts with the same 192.168.1 prefix.
            phoneOn("192.168.1.23", "192.168.1.1");
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            OptionsPath.tap(options, "Wi Fi Strength");
            // The two pages format the same link differently: Strength puts no space after the
            // colon and shows only a percent, while Status adds a space and the dBm reading, with
            // different percentages, 55 and 81.
            assertTrue(OptionsPath.screen(), OptionsPath.screen().contains("WiFi network:Home Network\nStrength:55%"));
            StartApp.top().finish();
            StartApp.follow(false);

            OptionsPath.tap(options, "Wi Fi Status");
            assertTrue(OptionsPath.screen(), OptionsPath.screen().contains("WiFi network: Home Network\nStrength: 81% (-58 dBm)"));
            View page = configureIp();
            page.findViewById(R.id.vlayout_manual).performClick();
            EditText address = page.findViewById(R.id.vet_ip_addr);
            // 300 is above 255, the largest value one part of an IPv4 address can hold, so the
            // page must refuse it.
            address.setText("300");
            // The save button acts on touches, not clicks, so it is pressed with a down event and
            // an up event.
            OptionsPath.touch(page.findViewById(R.id.vmore));
            assertEquals("Please input valid Address.", OptionsPath.tip());
            address.setText("40");
            OptionsPath.touch(page.findViewById(R.id.vmore));
            StartApp.idle(1000);
            // Only the last part was typed; the speaker's value must start with the full address
            // built from it, followed by a slash and what comes after.
            assertTrue(speaker.getStaticIp(), speaker.getStaticIp().startsWith("192.168.1.40/"));

            page.findViewById(R.id.vback).performClick();
            StartApp.idle(500);
            // A fresh Configure IP page must fill the field with 40, read back after the earlier
            // send.
            assertEquals("40", ((EditText) configureIp().findViewById(R.id.vet_ip_addr)).getText().toString());
        } finally {
            speaker.stop();
        }
    }

    /** The Configure IP button of the Wi-Fi status page, and the page it opens. */
    static View configureIp() throws Exception {
        View status = StartApp.top().getWindow().getDecorView();
        status.findViewById(R.id.btn_first).performClick();
        StartApp.idle(1500);
        // getRootView of a view on the new page gives that page's whole view tree, wherever its
        // window sits.
        return StartApp.top().getWindow().getDecorView().findViewById(R.id.vet_ip_addr).getRootView();
    }

    /** The phone's own Wi-Fi address and its router, as the host gives them. */
    static void phoneOn(String ip, String gateway) throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo takes addresses as ints with the first address byte in the lowest bits, so the
        // dotted strings are packed that way.
        dhcp.gateway = littleEndian(gateway);
        dhcp.netmask = littleEndian("255.255.255.0");
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    static int littleEndian(String dotted) throws Exception {
        byte[] b = InetAddress.getByName(dotted).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
