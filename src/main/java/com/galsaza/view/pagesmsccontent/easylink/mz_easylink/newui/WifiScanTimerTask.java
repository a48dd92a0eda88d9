/*
 * Polling task built by FragEasyLinkNetWorkConfig.startWifiScanTimer. Its start time, decoded
 * SSID, password and device uuid stay fixed for every run. It works through the fragment's shared
 * state: it cancels the fragment's scanTimer to stop itself, posts to the fragment's handler, and
 * uses the fragment's wifiConnector to look up scan results. WifiConfigTask reads ssid, password
 * and applier back from this task after the handoff.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.WifiConfigApplier;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.TimerTask;

import logging.Logger2;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

/**
 * Runs every 3 s on the Timer thread while waiting for the phone to reach the router. After 45 s
 * it stops and hands over to WifiConfigTask on the main handler. If the phone is already on the
 * SSID and the uuid is known, it selects that device and goes to the success step on the main
 * handler. Otherwise it pushes Wi-Fi toward the SSID.
 */
class WifiScanTimerTask extends TimerTask {
    final FragEasyLinkNetWorkConfig fragment;
    final long startTime;
    final String ssid;
    final WifiConfigApplier applier;
    final String password;
    final String uuid;

    WifiScanTimerTask(FragEasyLinkNetWorkConfig fragment, long startTime, String ssid, WifiConfigApplier applier, String password, String uuid) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.ssid = ssid;
        this.applier = applier;
        this.password = password;
        this.uuid = uuid;
    }

    @Override
    public void run() {
        // The time check comes first, so once 45 s have passed the task hands off even if the
        // phone has joined the SSID meanwhile. With the first run at 3 s and one every 3 s, that
        // is roughly the fifteenth or sixteenth run.
        if (System.currentTimeMillis() - startTime > 45000L && fragment.isAdded()) {
            // Cancelling the Timer prevents further runs; the handoff is posted to the main
            // handler because WifiConfigTask works with the activity and its UI.
            fragment.scanTimer.cancel();
            fragment.handler.post(new WifiConfigTask(this));
        } else if (fragment.getActivity() != null && fragment.isAdded() && WifiConnector.isConnectedToSsid(WAApplication.instance, ssid)) {
            // The device must already be known to UpnpDeviceManager under this uuid; if it is not,
            // this run does nothing and the next run tries again.
            DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);

            if (device != null) {
                WAApplication.instance.selectedDevice = device;
                Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasySpeakerWirelesses device = " + device.ssidName);
                if (fragment.getActivity() != null && fragment.getActivity() instanceof LinkDeviceAddActivity) {
                    ((LinkDeviceAddActivity) fragment.getActivity()).setCurrentSsid(password);
                    ((LinkDeviceAddActivity) fragment.getActivity()).setSelectedDevice(device);

                    // Polling stops before the step change so that no later run repeats this
                    // success path.
                    if (fragment.scanTimer != null) {
                        fragment.scanTimer.cancel();
                    }

                    LinkDeviceAddActivity.linkInProgress = true;
                    Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---setup");
                    final LinkDeviceAddActivity activity = (LinkDeviceAddActivity) fragment.getActivity();
                    // The activity is captured before posting, so the step change still has it if
                    // the fragment detaches before the runnable runs on the main thread.
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                        }
                    });
                }
            }
        } else if (fragment.getActivity() != null && fragment.isAdded()) {
            // Not on the SSID yet: a saved configuration is reconnected. When none exists and the
            // SSID appears in a scan, a new one is added with the scan's security type. If neither
            // is found, this run changes nothing.
            WifiConfiguration config = WifiConfigUtils.findConfiguration(WAApplication.instance, ssid);

            if (config == null) {
                ScanResult scanResult = fragment.wifiConnector.findScanResult(ssid);

                if (scanResult != null) {
                    int security = WifiConfigUtils.getSecurityType(scanResult);

                    Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink wconfig == null security: " + security);
                    WifiConfiguration newConfig = applier.buildWifiConfiguration(ssid, password, security);
                    applier.addConfiguration(newConfig);
                }
            } else {
                applier.reconnectConfiguration(config);
            }
        }
    }
}
