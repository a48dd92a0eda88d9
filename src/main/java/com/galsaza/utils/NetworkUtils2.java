package com.galsaza.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.blankj.utilcode.util.NetworkUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * The phone's own Wi-Fi addresses: its IP, the gateway (a device's own access point answers at
 * the gateway address while the phone is joined to it), its MAC and the SSID.
 */
public abstract class NetworkUtils2 {

    private static WifiManager wifiManager(Context context) {
        return context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** An address as WifiManager gives it (little-endian int) in dotted form. */
    private static String toDotted(int ip) {
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /** The phone's IP on Wi-Fi, or "" when it has none. */
    public static String getDeviceIpAddress(Context context) {
        WifiManager wm = wifiManager(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getIpAddress() == 0) {
            return "";
        }
        return toDotted(info.getIpAddress());
    }

    /** The Wi-Fi gateway's IP, or "" when there is none. */
    public static String getGatewayIp(Context context) {
        WifiManager wm = wifiManager(context);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return "";
        }
        return toDotted(dhcp.gateway);
    }

    /** The MAC of the phone's wlan0 interface, "aa:bb:..."; "" when it cannot be read. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The SSID of the Wi-Fi the phone is on, without quotes; "" when unknown. */
    public static String getCurrentSsid(Context context) {
        WifiManager wm = wifiManager(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /** The subnet mask of the Wi-Fi network, e.g. "255.255.255.0"; "" when not on Wi-Fi. */
    public static String getLocalSubnetMask() {
        return NetworkUtils.getNetMaskByWifi();
    }
}
