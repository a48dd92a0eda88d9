/*
 * Answers connectivity questions for speaker set-up through WAApplication.instance's Wi-Fi and
 * ConnectivityManager services. It compares the phone's SSID or BSSID with speakers listed by
 * UpnpDeviceManager and reads the kernel ARP table. It also turns RSSI values into percentages or
 * into coloured, localised strength labels on TextViews. Every method is static and keeps no state
 * between calls.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.arp.ARPHotSpotItem;
import com.galsaza.service.UpnpDeviceManager;

import config.AppConfig;
import logging.Logger2;
import app.resources3.ResourceUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class NetworkUtils3 {

    /**
     * The speaker's address on its own access point in set-up mode (10.10.10.254); the setting "setup.ap.address"
     * (a system property) points it elsewhere, e.g. at a stand-in speaker on this machine.
     */
    public static String deviceApIp() {
        // The system property wins when set; otherwise the fixed default address is returned.
        return System.getProperty("setup.ap.address", "10.10.10.254");
    }

    public static WifiInfo getWifiInfo() {
        // The Wi-Fi service is looked up from the application instance on every call, so the info
        // reflects the connection at that moment.
        WifiManager wifiManager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * Maps an RSSI value in dBm to a percentage; an empty string counts as full strength.
     * @param rssi
     * @return
     */
    public static int rssiToPercent(String rssi) {
        // rssi must be non-null and numeric, or parseInt throws NumberFormatException.
        if (rssi.isEmpty())
            return 100;
        int rssiNum = Integer.parseInt(rssi);
        int percent = 100;
        // At -50 dBm or above the result is 100, and below -90 it is 0. From -90 to -81 it rises
        // from 0 to 23, so -85 gives 5*26/10 = 13. From -80 to -51 it runs 24 to 99, so -65 gives
        // 15*26/10 + 24 = 63.
        if (rssiNum >= -50) {
            percent = 100;
        } else if (rssiNum < -90) {
            percent = 0;
        } else if (rssiNum < -80) {
            percent = (90 +rssiNum)*26/10;
        } else {
            percent = (80 +rssiNum)*26/10+24;
        }

        return percent;
    }

    public static String getSsid() {
        WifiInfo wifiInfo = getWifiInfo();
        String s = "";

        // The SSID is reported inside double quotes, so the quotes are stripped before it is
        // returned.
        if (wifiInfo != null)
            s = wifiInfo.getSSID();

        // A null SSID gives an empty string.
        return s != null ? WAApplication.stripQuotes(s) : "";
    }

    public static boolean isEthernetConnected() {
        ConnectivityManager mCM = (ConnectivityManager) WAApplication.instance.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mCM == null) {
            return false;
        }
        // Only the Ethernet network being in the CONNECTED state counts.
        NetworkInfo mNI = mCM.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        boolean isEthernetConnected = false;
        if (mNI != null && mNI.getState() == NetworkInfo.State.CONNECTED) {
            isEthernetConnected = true;
        }

        return isEthernetConnected;
    }

    public static boolean isWifiOrEthernetConnected() {
        ConnectivityManager mCM = (ConnectivityManager) WAApplication.instance.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mCM == null) {
            return false;
        }
        // A connected Wi-Fi network is enough. Ethernet is checked only when
        // AppConfig.ethernetSupported is set; otherwise the result is false.
        NetworkInfo mWifiNetworkInfo = mCM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mWifiState = mWifiNetworkInfo != null
                ? mWifiNetworkInfo.getState() : null;
        if (mWifiState == NetworkInfo.State.CONNECTED) {
            return true;
        }

        if (AppConfig.ethernetSupported) {
            boolean isEthernetConnected = false;
            NetworkInfo mEthernetNetworkInfo = mCM.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (mEthernetNetworkInfo != null &&
                    mEthernetNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                isEthernetConnected = true;
            }
            return isEthernetConnected;
        }

        return false;

    }


    /**
     * 断开了连接
     *
     * @return
     */
    public static boolean isNetworkDisconnected() {

        // Any Wi-Fi state other than DISCONNECTED, including missing Wi-Fi info, counts as
        // connected. With Wi-Fi disconnected and Ethernet not supported, the result is true. With
        // Ethernet supported, the result is true only if the Ethernet info exists and is
        // DISCONNECTED.
        boolean isDisconnected = true;
        ConnectivityManager mCM = (ConnectivityManager) WAApplication.instance.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mCM
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo.State mWifiState = mNetworkInfo != null ? mNetworkInfo.getState() : null;
        if (mWifiState == NetworkInfo.State.DISCONNECTED) {
            if (AppConfig.ethernetSupported) {
                isDisconnected = false;
                NetworkInfo mEthernetNetworkInfo = mCM.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

                if (mEthernetNetworkInfo != null) {
                    if (mEthernetNetworkInfo.getState() ==
                            NetworkInfo.State.DISCONNECTED) {
                        isDisconnected = true;
                    }
                }
            }
        } else {
            isDisconnected = false;
        }

        return isDisconnected;
    }

    /**
     * Only the case of exactly one known device is checked; two or more devices give false.
     */
    public static boolean isConnectedToDeviceSsid() {
        List<DeviceItem> items = UpnpDeviceManager.getInstance().getDeviceItems();
        if (items != null && items.size() > 0) {
            if (items.size() > 1) return false;
            DeviceItem deviceItem = items.get(0);
            WifiInfo wifiInfo = getWifiInfo();

            String currentSsidName = wifiInfo.getSSID();

            // Quotes are stripped from both names so the quoted Wi-Fi SSID can equal the device's
            // stored name.
            String currentSSID = WAApplication.stripQuotes(currentSsidName);
            String deviceSSID = WAApplication.stripQuotes(deviceItem.ssidName);

            if (deviceSSID.equals(currentSSID)) {
                Logger2.e("APP-UI", "deviceItem ssidName= " + deviceItem.ssidName);
                return true;
            }
        }
        return false;
    }

    public static boolean isDeviceOnline() {
        // Only the first master device decides the result: it is online when its netstat equals 2.
        List<DeviceItem> items = UpnpDeviceManager.getInstance().getMasterDeviceItems();
        if (items == null || items.size() == 0) return false;
        String ssids = "";

        DeviceItem item = items.get(0);
        if (item == null) return false;
        for (DeviceItem deviceItem : items) {
            ssids += deviceItem.ssidName + ":" + deviceItem.devStatus.netstat +  ",    ";
        }

        return item.devStatus.netstat == 2;
    }

    public static boolean isMobileDataConnected() {
        // Checks only the mobile data network.
        NetworkInfo network = ((ConnectivityManager)
                WAApplication.instance.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return network != null && network.isConnected();
    }

    public static boolean isAnyNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager)
                WAApplication.instance.getApplicationContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Returns true as soon as any network is CONNECTED, and logs before returning false.
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    //只要有一个网络是网络连接的状态则可判断 网络已连接
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        Logger2.e("APP-UI", "移动网络未开启++");
        return false;
    }

    public static boolean isDeviceMac(String bssid) {
        // Matches the BSSID against a fixed list of prefixes, each given with and without a
        // leading zero in the first octet. Matching is case-sensitive, so uppercase BSSIDs don't
        // match.
        return bssid != null && (bssid.startsWith("00:22:6c") || bssid.startsWith("00:25:92")
                || bssid.startsWith("0:22:6c") || bssid.startsWith("0:25:92") ||
                bssid.startsWith("02:22:6c"));
    }

    /**
     * Only the BSSID prefix decides the result; the SSID read here plays no part.
     */
    public static boolean isConnectedToDeviceAp() {
        boolean isDevice = false;
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            isDevice = isDeviceMac(wifiInfo.getBSSID());
            String currentSSID = wifiInfo.getSSID();
            String s1 = WAApplication.stripQuotes(currentSSID);
        }

        return isDevice;
    }

    public static List<ARPHotSpotItem> readArpHotSpots() {

        List<ARPHotSpotItem> arpHotSpotItems = new ArrayList<>();
        BufferedReader br = null;
        try {

            // The ARP table columns are IP address, HW type, Flags, HW address, Mask and Device.
            // The header line is skipped, and lines with fewer than six fields are ignored.
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line = br.readLine(); // first line is headings
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split("[ ]+");
                if (splitted.length < 6)
                    continue;
                String ip = splitted[0];
                String macAddr = splitted[3];
                String flag = splitted[2];

                Logger2.e("APP-UI", "移动网络热点信息: ip=" + ip + ", mac=" + macAddr + ", flag=" + flag);

                ARPHotSpotItem item = new ARPHotSpotItem();
                item.ip = ip;
                item.mac = macAddr;
                item.flag = flag;

                arpHotSpotItems.add(item);
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException unused) {
                /* ignore close exceptions */
            }
        }
        return arpHotSpotItems;
    }


    public static void setSignalText(String hint, String signal, TextView target) {
        if (target == null) return;
        // An unparsable signal leaves sig at 0, which falls into the Excellent band.
        int sig = 0;
        try {
            sig = Integer.parseInt(signal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String value = "";
        int color = Color.parseColor("#01B28E");
        String Excellent = ResourceUtils.getString("Excellent");
        // Bands: above -30 is Excellent, above -67 is Very Good, above -70 is Okay, and anything
        // else is Weak. So -68 gives Okay and -70 gives Weak.
        if (sig > -30) {
            value = ResourceUtils.getString("devicelist_Excellent");
            color = Color.parseColor("#01B28E");
        } else if (sig > -67) {
            value = ResourceUtils.getString("devicelist_Very_Good");
            color = Color.parseColor("#5CFF89");
        } else if (sig > -70) {
            value = ResourceUtils.getString("devicelist_Okay");
            color = Color.parseColor("#F3A021");
        } else {
            value = ResourceUtils.getString("devicelist_Weak");
            color = Color.parseColor("#FF3B30");
        }

        CharSequence text = hint;
        // With no hint only the coloured label is shown. Otherwise the hint is a format string
        // whose %s receives the label's font markup.
        if (TextUtils.isEmpty(hint)) {
            text = Html.fromHtml("<font color=" + color + ">" + value + "</font>");
        } else {
            String str = "<font color=" + color + ">" + value + "</font>";
            text = Html.fromHtml(String.format(hint, str));
        }

        target.setText(text);
    }

    public static void setSignalTextWithHint(String rssi, String format, TextView textView, TextView hintTip) {

        if (textView == null || hintTip == null)
            return;

        int color = Color.parseColor("#01B28E");

        // Unlike setSignalText, a non-numeric rssi throws here instead of defaulting to 0.
        int rssiValue = Integer.parseInt(rssi);
        String strength = ResourceUtils.getString("Excellent");

        if (rssiValue > -30) {
            strength = ResourceUtils.getString("devicelist_Excellent");
            color = Color.parseColor("#01B28E");
        } else if (rssiValue > -67) {
            strength = ResourceUtils.getString("devicelist_Very_Good");
            color = Color.parseColor("#5CFF89");
        } else if (rssiValue > -70) {
            strength = ResourceUtils.getString("devicelist_Okay");
            color = Color.parseColor("#F3A021");
        } else {
            strength = ResourceUtils.getString("devicelist_Weak");
            color = Color.parseColor("#FF3B30");
        }

        String signalStrength = String.format(format,
                "<font color=" + color + ">" + strength + "</font>");
        Spanned spanned = Html.fromHtml(signalStrength);
        textView.setText(spanned);

        String rssiTip = ResourceUtils.getString("devicelist_Please_keep_it_close_to_router");
        hintTip.setText(rssiTip);

        // The "keep it close to the router" tip is shown at -70 and below, the same range as the
        // Weak label.
        if (rssiValue <= -70) {
            hintTip.setVisibility(View.VISIBLE);
        } else {
            hintTip.setVisibility(View.GONE);
        }

    }

    /**
     * 去除引号
     */
    public static String stripQuotes(String s) {
        // Removes at most one leading and one trailing quote, each on its own, so "\"abc" gives
        // "abc".
        if (s == null)
            return null;
        if (s.startsWith("\""))
            s = s.substring(1);
        if (s.endsWith("\""))
            s = s.substring(0, s.length() - 1);
        return s;
    }
}
