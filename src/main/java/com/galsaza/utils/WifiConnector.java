package com.galsaza.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.wificonfig.WifiConfigUtils;

import java.util.List;

import logging.Logger2;

/**
 * Moves the phone onto the Wi-Fi network named by a device's ssidName (the router after setup, or
 * the speaker's own access point) and waits up to 45 s for it. A saved or open network is joined
 * directly; a secured network the phone does not know is left to the user in the Wi-Fi settings
 * when password prompting is on, and rejected otherwise. The outcome goes to the ConnectCallback
 * on the main thread.
 */
public class WifiConnector {
    private static final String TAG = "WifiConnector";
    private static final long TIMEOUT_MS = 45000;
    private static final long POLL_MS = 2000;

    /** Marker for the setup pages' listeners. */
    public interface SetupListener {
    }

    /**
     * The outcome of connect: connected, failed (the network could not be joined) or timed out
     * (not joined within the wait, or rejected). Each outcome is offered under the names the pages
     * override.
     */
    public abstract static class ConnectCallback {
        public void onConnected(DeviceItem device) {
        }

        public void onDisconnected(DeviceItem device) {
        }

        public void onConnectFailed(DeviceItem device) {
        }

        public void onConnectFailure(DeviceItem device) {
        }

        public void onTimeout(DeviceItem device) {
        }

        public void onConnectTimeout(DeviceItem device) {
        }

        public void onConnectCancelled(DeviceItem device) {
        }

        public void onConnectRejected(DeviceItem device) {
        }

        void failed(DeviceItem device) {
            onDisconnected(device);
            onConnectFailed(device);
            onConnectFailure(device);
        }

        void timedOut(DeviceItem device) {
            onTimeout(device);
            onConnectTimeout(device);
            onConnectCancelled(device);
            onConnectRejected(device);
        }
    }

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean promptForPassword;
    private ConnectCallback callback;
    private Runnable poll;

    public WifiConnector(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /** Whether the phone's Wi-Fi is now the network named ssid (quotes ignored). */
    public static boolean isConnectedToSsid(Context context, String ssid) {
        if (context == null || ssid == null) {
            return false;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info != null && info.getSSID() != null
                && WifiConfigUtils.normalizeSsid(info.getSSID()).equals(WifiConfigUtils.normalizeSsid(ssid));
    }

    /** The last scan's entry for ssid, or null; a new scan is requested for next time. */
    public ScanResult findScanResult(String ssid) {
        if (wifiManager == null || ssid == null) {
            return null;
        }
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (WifiConfigUtils.normalizeSsid(result.SSID).equals(WifiConfigUtils.normalizeSsid(ssid))) {
                    return result;
                }
            }
        }
        return null;
    }

    public void setPromptForPassword(boolean promptForPassword) {
        this.promptForPassword = promptForPassword;
    }

    public void setCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    public void connect(final DeviceItem device) {
        if (poll != null) {
            handler.removeCallbacks(poll);
        }
        final String ssid = device == null ? null : device.ssidName;
        if (ssid == null || ssid.isEmpty()) {
            notifyFailed(device);
            return;
        }
        if (!isConnectedToSsid(context, ssid) && !startJoin(ssid)) {
            Logger2.info(TAG, "connect: cannot join " + ssid);
            if (!promptForPassword) {
                notifyTimedOut(device);
                return;
            }
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        final long start = System.currentTimeMillis();
        poll = new Runnable() {
            @Override
            public void run() {
                if (isConnectedToSsid(context, ssid)) {
                    poll = null;
                    if (callback != null) {
                        callback.onConnected(device);
                    }
                } else if (System.currentTimeMillis() - start > TIMEOUT_MS) {
                    poll = null;
                    notifyTimedOut(device);
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        };
        handler.post(poll);
    }

    /** Joins a saved network, or an open one from the scan; false when neither applies. */
    private boolean startJoin(String ssid) {
        WifiConfigApplier applier = new WifiConfigApplier(context);
        WifiConfiguration saved = WifiConfigUtils.findConfiguredNetwork(context, ssid);
        if (saved != null) {
            return applier.connectNetwork(saved);
        }
        ScanResult result = findScanResult(ssid);
        if (result != null && WifiConfigUtils.getSecurityType(result) == 0) {
            return applier.addNetwork(applier.createConfig(result.SSID, "", 0));
        }
        return false;
    }

    private void notifyFailed(DeviceItem device) {
        if (callback != null) {
            handler.post(() -> callback.failed(device));
        }
    }

    private void notifyTimedOut(DeviceItem device) {
        if (callback != null) {
            handler.post(() -> callback.timedOut(device));
        }
    }
}
