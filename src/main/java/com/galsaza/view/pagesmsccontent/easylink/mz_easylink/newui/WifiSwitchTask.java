/*
 * Polls, on the Timer created by waitForWifiSwitch, whether the phone has joined the network the
 * device was told to use. Each run first checks the time limit. Once the phone is connected, the
 * task looks the device up by uuid and hands it to OnWifiSwitchedRunnable; until then it keeps
 * steering the phone toward the target SSID through the WifiConfigApplier. The fragment's handler
 * carries every UI step back to the main thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.WifiConfigApplier;
import com.galsaza.utils.WifiConnector;

import app.resources3.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

class WifiSwitchTask extends TimerTask {
    final FragEasyLinkNewConnectNetwork network;
    final long startTime;
    final Timer timer;
    final String ssid;
    final WifiConfigApplier configApplier;
    final String password;
    final String uuid;

    WifiSwitchTask(FragEasyLinkNewConnectNetwork network, long startTime, Timer timer, String ssid,final WifiConfigApplier wifiConfigApplier,String password,String deviceUuid) {
        this.network = network;
        this.startTime = startTime;
        this.timer = timer;
        this.ssid = ssid;
        configApplier = wifiConfigApplier;
        this.password = password;
        this.uuid = deviceUuid;
    }

    @Override
    public void run() {
        // give up after 45 seconds
        boolean expired = (System.currentTimeMillis() - startTime > 45 * 1000L);
        if (expired) {
            timer.cancel();
            network.dismissLoadingView();

            WAApplication.instance.showDialogTip(
                    network.getActivity(), true, ResourceUtils.getString("wifi_switch_forbidden"));

            // With runs every 3 s from 3 s after creation, the limit is passed around the
            // sixteenth run, at about 48 s. The follow-up ApplyWifiConfigRunnable runs on the
            // handler, not on this timer thread.
            network.handler.post(new ApplyWifiConfigRunnable(this));

            return;
        }

        if (WifiConnector.isConnectedToSsid(WAApplication.instance, ssid)) {
            final DeviceItem device
                    = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
            if (device != null) {
                WAApplication.instance.selectedDevice = device;
                // The timer is not cancelled here; OnWifiSwitchedRunnable cancels it one second
                // later, by which time selectedDevice already points to the found device. If the
                // device is not listed yet, the next run tries again.
                network.handler.postDelayed(new OnWifiSwitchedRunnable(this, device), 1000L);
            }
        } else {
            // A saved configuration is connected to directly. Otherwise one is built from the scan
            // result's security type and added. Nothing happens when the SSID is missing from the
            // scan results. This repeats on every run until the switch succeeds or the limit
            // passes.
            WifiConfiguration wconfig = WifiConfigUtils.findConfiguredNetwork(WAApplication.instance, ssid);

            if (wconfig == null) {
                ScanResult scanResult = network.wifiManager.findScanResult(ssid);
                if (scanResult != null) {
                    int security = WifiConfigUtils.getSecurityType(scanResult);
                    Logger2.log("EZLINK","FragEasyLinkNewConnectNetwork direct wconfig == null security: " + security);
                    wconfig = configApplier.buildConfig(ssid, password, security);
                    configApplier.addNetwork(wconfig);
                }
            } else {
                configApplier.connectNetwork(wconfig);
            }
        }
    }
}
