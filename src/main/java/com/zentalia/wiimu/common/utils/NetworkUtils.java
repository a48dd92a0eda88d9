package com.zentalia.wiimu.common.utils;

/**
 * The network state the device searches need, over utilcode's NetworkUtils: a local network
 * (Wi-Fi or ethernet) for SSDP, any connection, the current network's name (its SSID).
 */
public abstract class NetworkUtils {

    public static boolean isNetworkConnected() {
        return com.blankj.utilcode.util.NetworkUtils.isConnected();
    }

    /** Wi-Fi or ethernet: a network where devices can be searched for. */
    public static boolean isNetworkAvailable() {
        return com.blankj.utilcode.util.NetworkUtils.isWifiConnected()
            || getNetworkType() == com.blankj.utilcode.util.NetworkUtils.NetworkType.NETWORK_ETHERNET;
    }

    public static com.blankj.utilcode.util.NetworkUtils.NetworkType getNetworkType() {
        return com.blankj.utilcode.util.NetworkUtils.getNetworkType();
    }

    public static String getSSID() {
        return com.blankj.utilcode.util.NetworkUtils.getSSID();
    }

    /** The SSID; "<unknown ssid>" when it can't be read. */
    public static String getNetworkName() {
        return getSSID();
    }
}
