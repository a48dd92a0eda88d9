/*
 * Joins a given Wi-Fi network and then waits for a given device to appear. start() sends the first
 * connect request, registers a receiver that records connect and disconnect events in connected,
 * and starts a 3 s timer that retries until the current SSID equals ssid. That timer then
 * unregisters the receiver and hands over to a 2 s timer that polls UpnpDeviceManager, using
 * deviceName as a UUID. Each phase gives up after 45 s with onTimeout, and listener callbacks run
 * on java.util.Timer background threads.
 */
package com.galsaza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;

import logging.Logger2;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConnector2 {
    private String deviceName;
    private String ssid;
    private String password;
    private WifiManager wifiManager;
    private Context context;
    private ConnectionListener listener;
    private final String logTag = "WiFiSwitch";
    /**
     * Written by the receiver: true on CONNECTED, false on DISCONNECTED, unchanged for other
     * states. Read by the startTimer task, which only retries a connect request until this turns true.
     */
    private volatile boolean connected = false;
    /**
     * Set true once connectWiFi has sent a request for an existing or a new configuration; nothing
     * here resets it, so the not-connected branch of startTimer stops retrying after the first
     * request goes out.
     */
    private volatile boolean requested = false;

    public interface ConnectionListener {
        void onDeviceOnline(DeviceItem deviceItem);
        void onTimeout();
    }

    public WifiConnector2(Context context, String deviceName, String ssid, String password, ConnectionListener listener) {
        this.context = context;
        this.deviceName = deviceName;
        this.ssid = ssid;
        this.password = password;
        this.listener = listener;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Prefers a saved configuration for ssid; otherwise it builds one from a matching scan result,
     * using that result's security type and the password. If neither exists, no request is made
     * and requested stays false, so the timer calls this again.
     */
    private void connectWiFi() {
        WifiConfigApplier localWifiConfigApplier = new WifiConfigApplier(context);
        WifiConfiguration wconfig = WifiConfigUtils.findConfiguredNetwork(context, this.ssid);
        if (wconfig == null) {
            Logger2.e("DIRECT-LINK", "WiFiSwitch connectWiFi--- wconfig == null");
            ScanResult scanResult = findScanResult(this.ssid);
            if (scanResult != null) {
                Logger2.e("DIRECT-LINK", "WiFiSwitch connectWiFi---  scanResult != null");
                int securityType = WifiConfigUtils.getSecurityType(scanResult);
                WifiConfiguration newConfig = localWifiConfigApplier.createConfig(scanResult.SSID, this.password, securityType);
                localWifiConfigApplier.connectNew(newConfig);
                requested = true;
            } else {
                Logger2.e("DIRECT-LINK", "WiFiSwitch connectWiFi---  scanResult == null");
            }
        } else {
            Logger2.e("DIRECT-LINK", "WiFiSwitch connectWiFi--- wconfig != null");
            localWifiConfigApplier.connectExisting(wconfig);
            requested = true;
        }
    }

    private ScanResult findScanResult(String ssid) {
        // startScan only asks for a scan, so getScanResults called right after returns the results
        // already held; a network that has just come into range may be missing until a later tick.
        this.wifiManager.startScan();
        List<ScanResult> localList = this.wifiManager.getScanResults();
        if (localList != null)
            for (ScanResult res : localList) {
                // Quotes are stripped on both sides because an SSID may be reported wrapped in
                // double quotes.
                if (WAApplication.stripQuotes(res.SSID).equals(WAApplication.stripQuotes(ssid))) {
                    return res;
                }
            }
        // Also returns null when the list is missing or empty.
        return null;
    }

    private void registerReceiver(Context context) {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
        localIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // With a null context nothing is registered.
        if (context != null) {
            // From Android 14 on, a receiver flag must be passed, and here it marks the receiver
            // as exported.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                context.registerReceiver(this.receiver, localIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this.receiver, localIntentFilter);
            }
        }
    }

    private void startDevTimer() {
        // Fires at once and then every 2000 ms until cancelled.
        final long timerstart_dt = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                long timerend_dt = System.currentTimeMillis();
                long timespan = timerend_dt - timerstart_dt;
                // After more than 45000 ms the timer is cancelled, so onTimeout is reported once
                // and no later tick runs.
                if (timespan > 1000 * 45) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    Logger2.e("DIRECT-LINK", "WiFiSwitch startDevTimer--- device online timeout");
                    return;
                }
                // deviceName is used as the UUID key for the device lookup.
                DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceName);
                if (device != null) {
                    timer.cancel();
                    Logger2.e("DIRECT-LINK", "WiFiSwitch startDevTimer--- device online success: " + device.ssidName);
                    // The found device is stored as the application's selected device before the
                    // listener hears of it.
                    WAApplication.instance.selectedDevice = device;
                    if (listener != null) {
                        listener.onDeviceOnline(device);
                    }
                } else {
                    Logger2.e("DIRECT-LINK", "WiFiSwitch startDevTimer--- device not online, go on...");
                }
            }
        }, 0, 2000);
    }

    /**
     * Ticks every 3000 ms, starting immediately, for at most 45 s. While connected is false a tick
     * retries connectWiFi until a connect request has gone out. Once it is true, the current SSID is compared with ssid, and any other network
     * triggers a new connect attempt on each tick.
     */
    private void startTimer() {
        final long timerstart_dt = System.currentTimeMillis();
        final Timer timer = new Timer();
        final Context copyContext = this.context;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                long timerend_dt = System.currentTimeMillis();
                long timespan = timerend_dt - timerstart_dt;
                // On timeout the receiver is unregistered and the timer cancelled before
                // onTimeout, so no later tick reaches connectWiFi.
                if (timespan > 1000 * 45) {
                    unregisterReceiver(copyContext);
                    if (timer != null) {
                        timer.cancel();
                    }
                    Logger2.e("DIRECT-LINK", "WiFiSwitch startTimer--- wifi connect timeout!");
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    return;
                }
                if (connected) {
                    Logger2.e("DIRECT-LINK", "WiFiSwitch startTimer--- wifi is connected");
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo wi = wifiManager.getConnectionInfo();
                        // Quotes are stripped from the current SSID but not from ssid: with a
                        // reported SSID of "Home" in quotes, an ssid of Home matches, while an
                        // ssid that includes the quotes never does.
                        String connSSID = wi.getSSID().replaceAll("\"", "");
                        Logger2.e("DIRECT-LINK", "WiFiSwitch startTimer--- want to connect to " + ssid + " current wifi is " + connSSID);
                        if (ssid.equals(connSSID)) {
                            Logger2.e("DIRECT-LINK", "WiFiSwitch startTimer--- wifi connect successfully");
                            // On success the receiver is unregistered and this timer cancelled
                            // before the device timer starts, so the two timers never poll at
                            // once.
                            unregisterReceiver(copyContext);
                            timer.cancel();
                            startDevTimer();
                        } else {
                            Logger2.e("DIRECT-LINK", "WiFiSwitch startTimer--- not connected to correct wifi, go on...");
                            // When a different network is current, a new connect request goes out
                            // on every 3 s tick until ssid is current or 45 s have passed.
                            connectWiFi();
                        }
                    }
                } else if (!requested) {
                    connectWiFi();
                }
            }
        }, 0, 3000);
    }

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only STATE_CHANGE with a NetworkInfo extra changes connected.
            if (intent == null || intent.getAction() == null) return;
            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                int wifiState = intent.getIntExtra("wifi_state", 0);
            }
            if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        Logger2.e("DIRECT-LINK", "WiFiSwitch BroadcastReceiver WIFI CONNECTED");
                        connected = true;
                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        connected = false;
                        Logger2.e("DIRECT-LINK", "WiFiSwitch BroadcastReceiver WIFI DISCONNECTED");
                    }
                }
            }
        }
    };

    private void unregisterReceiver(Context context) {
        // Called on the success path and on timeout, and each path also ends the timer, so this
        // runs at most once per startTimer.
        context.unregisterReceiver(receiver);
    }

    public void start() {
        // The first request goes out before the receiver is registered and the timer started; the
        // timer's first tick, at 0 ms, skips connectWiFi if this call already set requested.
        connectWiFi();
        registerReceiver(this.context);
        startTimer();
    }
}
