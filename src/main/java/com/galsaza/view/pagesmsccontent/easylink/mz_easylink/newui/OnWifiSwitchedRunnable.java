/*
 * Runs on the fragment's handler one second after WifiSwitchTask finds the device on the target
 * network, and decides where setup goes next. It removes the loading view and hands the task's
 * password and the device to the setup activity. It stops the switch timer, then either opens the
 * alias screen, starts an Alexa or EVNONEX login, or closes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import logging.Logger2;

class OnWifiSwitchedRunnable implements Runnable {
    final WifiSwitchTask task;
    final DeviceItem item;
    OnWifiSwitchedRunnable(WifiSwitchTask task, DeviceItem item) {
        this.task = task;
        this.item = item;
    }

    @Override
    public void run() {
        Logger2.log("EZLINK","FragEasyLinkNewConnectNetwork direct FragEasySpeakerWirelesses device = " + item.ssidName);
        task.network.dismissLoadingView();
        if (task.network.getActivity() == null) {
            return;
        }

        if (task.network.getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) task.network.getActivity()).setCurrentSsid(task.password);
            ((LinkDeviceAddActivity) task.network.getActivity()).setSelectedDevice(item);
            // Cancelling here stops further WifiSwitchTask runs. It only happens when the host is
            // a LinkDeviceAddActivity.
            task.timer.cancel();

            // WifiSwitchTask set selectedDevice to this same device just before posting, so
            // newDevice and item match unless the selection changed in the meantime.
            final DeviceItem newDevice = WAApplication.instance.selectedDevice;
            // Alexa-capable devices take precedence; EvnoNex is checked only when the device does
            // not support Alexa.
            if (newDevice.devStatus.isSupportAmazonAlexa()) {
                // A name equal to the SSID name, or a blank name, opens AliasSettingActivity with
                // request code 1 and the fromWPS extra. The fragment's onActivityResult continues
                // with the Alexa or EVNONEX step when result code 2 comes back.
                if (newDevice.ssidName.equals(newDevice.Name) || newDevice.Name.trim().length() == 0) {
                    Intent intent = new Intent(task.network.getActivity(), AliasSettingActivity.class);
                    intent.putExtra("fromWPS", "fromWPS");
                    task.network.startActivityForResult(intent, 1);
                } else {
                    task.network.startAlexaLogin(newDevice);
                }
            } else if (AppConfig.evnonexEnabled && !TextUtils.isEmpty(newDevice.devStatus.evnonex_ver)){
                task.network.startEvnonexLogin(newDevice);
            } else {

                // Same name test as above, but the alias screen is started without a result and
                // the activity closes straight away.
                if (newDevice.ssidName.equals(newDevice.Name) || newDevice.Name.trim().length() == 0) {
                    task.network.startActivity(new Intent(task.network.getActivity(), AliasSettingActivity.class));
                    task.network.getActivity().finish();
                } else {
                    // Devices with no voice-service step refresh RightFragObservable before the
                    // activity closes. The alias branch just above closes without that refresh.
                    RightFragObservable.getInstance().refresh();
                    task.network.getActivity().finish();
                }
            }
        }
    }
}
