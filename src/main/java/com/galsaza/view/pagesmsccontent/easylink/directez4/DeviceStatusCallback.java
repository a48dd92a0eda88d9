/*
 * Handles the reply to one device-property query that the connecting page's wait loop sends when
 * the phone must change Wi-Fi. A reply with netstat 2 either triggers a single network-setting
 * call, when SSIDStrategy is "2", or checks the reported essid against the selected network. A
 * match shows the success page and clears the page's waiting flag, which ends the poll loop after
 * its current sleep.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.DeviceSettingAction.PropertyCallback;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

import logging.Logger2;

class DeviceStatusCallback implements PropertyCallback {

    final FragDirectEZ4Connecting outer;
    final DeviceItem item;

    DeviceStatusCallback(FragDirectEZ4Connecting connecting, DeviceItem item){
        outer = connecting;

        this.item = item;
    }

    @Override
    public void onFailure(Throwable e) {
        Logger2.error("DirectConnect","FragDirectEZ4Connect:waitDeviceOnline essid:" + (item.devStatus == null ? null : item.devStatus.essid));

        DeviceItem finding = item;
        DeviceProperty devStatus = finding.devStatus;
        // On failure the devStatus already cached on the item is used for the same check, so a
        // device known to be on the target network still counts as connected.
        if (devStatus != null && devStatus.netstat == 2){
            if(outer.isDeviceOnTargetSsid(finding)){

                outer.showSuccessPage();
                outer.waiting = false;
            }
        }
    }

    @Override
    public void onSuccess(String ip, DeviceProperty deviceProperty) {
        int netStat = deviceProperty.netstat;
        Logger2.debug("DirectConnect","FragDirectEZ4Connect:waitDeviceOnline:getStatusEx: response=" + ip);
        if(netStat != 2){
            // device is not on the network yet, nothing to do
        } else if(TextUtils.equals(deviceProperty.SSIDStrategy, "2")){

            Logger2.info("DirectConnect","FragDirectEZ4Connect:setNetWork");
            // The wait loop sets netSetPending to true once, before it starts polling, so clearing
            // it here sends the setting at most once per wait. Resetting startTime gives the
            // device a new full timeout window.
            if(outer.netSetPending) {
                outer.netSetPending = false;
                outer.startTime = SystemClock.elapsedRealtime();
                DeviceSettingAction.setInputMode(item, outer.generateRandomCode(),new SetNetworkCallback(this));
            }
        } else {
            // the reply is fresher than the cached devStatus, so the SSID check reads it
            item.devStatus = deviceProperty;
            if(outer.isDeviceOnTargetSsid(item)){
                outer.showSuccessPage();
                outer.waiting = false;
            }
        }
    }
}
