package com.galsaza.utils.wificonfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WifiConfigUtils.connectNetwork joins a network by disabling every other saved network. Once
 * the Wi-Fi state has settled (connected or disconnected), this enables them all again, so the
 * phone can later roam back to its usual networks. One receiver at a time, removed after it ran.
 */
public class ReenableAllApsWhenNetworkStateChanged extends BroadcastReceiver {

    private static ReenableAllApsWhenNetworkStateChanged pending;

    public static synchronized void schedule(Context context) {
        Context app = context.getApplicationContext();
        if (pending != null) {
            return;
        }
        pending = new ReenableAllApsWhenNetworkStateChanged();
        app.registerReceiver(pending, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        NetworkInfo.DetailedState state = info == null ? null : info.getDetailedState();
        if (state != NetworkInfo.DetailedState.CONNECTED && state != NetworkInfo.DetailedState.DISCONNECTED
                && state != NetworkInfo.DetailedState.FAILED) {
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                wifiManager.enableNetwork(config.networkId, false);
            }
        }
        synchronized (ReenableAllApsWhenNetworkStateChanged.class) {
            context.getApplicationContext().unregisterReceiver(this);
            pending = null;
        }
    }
}
