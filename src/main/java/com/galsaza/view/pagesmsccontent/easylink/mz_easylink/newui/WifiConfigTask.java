/*
 * Handoff step posted to the main handler by WifiScanTimerTask after its 45 s polling window. It
 * reads ssid, password and applier back from that task. In the new setup flow it gives Wi-Fi one
 * more push toward the SSID and schedules RefreshDeviceTask 10 s later; otherwise it sends the
 * flow to the device-settings step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

class WifiConfigTask implements Runnable {
    final WifiScanTimerTask scanTask;

    WifiConfigTask(WifiScanTimerTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void run() {
        if (AppConfig.isNewSetupFlow) {
            WifiConfiguration config = WifiConfigUtils.findConfiguration(WAApplication.instance, scanTask.ssid);

            // An existing saved configuration is enabled. Failing that, a new one is built from
            // the scan's security type. If the SSID is not in the scan at all, nothing is added,
            // but the retry is still scheduled.
            if (config != null) {
                scanTask.applier.enableNetwork(config);
            } else {
                ScanResult scanResult = scanTask.fragment.wifiConnector.findScanResult(scanTask.ssid);

                if (scanResult != null) {
                    int security = WifiConfigUtils.getSecurityType(scanResult);
                    config = scanTask.applier.buildWifiConfiguration(scanTask.ssid, scanTask.password, security);
                    scanTask.applier.addConfiguration(config);
                }
            }

            scanTask.fragment.handler.postDelayed(new RefreshDeviceTask(this), 10000);
        } else {
            ((LinkDeviceAddActivity) scanTask.fragment.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
        }
    }
}
