/*
 * Runs on the fragment's handler after WifiSwitchTask gives up. When Wi-Fi switching is enabled,
 * it makes one more attempt at the target network, shows the loading view and hands over to
 * PostConfigRunnable ten seconds later. Otherwise it moves the setup activity to its
 * device-settings step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

class ApplyWifiConfigRunnable implements Runnable {
    final WifiSwitchTask task;
    ApplyWifiConfigRunnable(WifiSwitchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (AppConfig.wifiSwitchEnabled) {
            WifiConfiguration wconfig = WifiConfigUtils.findConfiguredNetwork(WAApplication.instance, task.ssid);

            // A saved configuration is only enabled here. Without one, a configuration is built
            // from the scan result's security type and added. Nothing is added when the SSID is
            // not among the scan results.
            if (wconfig != null) {
                task.configApplier.enableNetwork(wconfig);
            } else {
                ScanResult scanResult = task.network.wifiManager.findScanResult(task.ssid);
                if (scanResult != null) {
                    int security = WifiConfigUtils.getSecurityType(scanResult);
                    wconfig = task.configApplier.buildConfig(task.ssid, task.password, security);
                    task.configApplier.addNetwork(wconfig);
                }
            }
            task.network.showLoadingView();
            // PostConfigRunnable runs 10000 ms (10 s) later on the same handler. A
            // removeCallbacksAndMessages(null) in onResume or onWifiSwitched before then drops it.
            task.network.handler.postDelayed(new PostConfigRunnable(this), 10000L);
        } else {
            ((LinkDeviceAddActivity)task.network.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
        }
    }
}
