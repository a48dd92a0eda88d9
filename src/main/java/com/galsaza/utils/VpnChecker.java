/*
 * Reports whether the active network uses the VPN transport, read from ConnectivityManager's
 * NetworkCapabilities. It returns false when no active network is connected or its capabilities
 * can't be read.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.galsaza.app.WAApplication;

public abstract class VpnChecker {

    public static boolean isVpnActive() {
        boolean isVpnUsed = false;
        // 判断网络的连接状态
        ConnectivityManager cm = (ConnectivityManager) WAApplication.instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // 判断是否连接
        if (ni != null && ni.isConnected()) {
            // 获取ActivityNetwork
            Network network = cm.getActiveNetwork();
            // 获取连接情况
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                return isVpnUsed;
            }
            // Both branches test the same flag, so the result is the VPN transport flag whether or
            // not the network is Wi-Fi.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // 判断是否为VPN
                isVpnUsed = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

            } else {
                isVpnUsed = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }
        return isVpnUsed;
    }
}
