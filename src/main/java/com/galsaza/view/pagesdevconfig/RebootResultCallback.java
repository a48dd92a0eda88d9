/*
 * Handles the reboot reply. Failure is logged and the activity is passed to
 * ThreadUtils2.showFailure. Success forgets the device's cached IP and starts a RebootPollTimer on
 * the captured uuid, which refreshes the device twice and closes the screen about 6 s later.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.device.IPCacheUtil;

import p9.ThreadUtils2;
import app.net.retry.ResponseCallback;

import logging.Logger2;

class RebootResultCallback extends ResponseCallback {
    final RebootConfirmListener confirm;

    RebootResultCallback(RebootConfirmListener confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onFailure(Exception e) {
        Logger2.log("Device-Setting", "showReboot:setReboot failed--");
        ThreadUtils2.showFailure(confirm.activity);
    }

    @Override
    public void onSuccess(Object result) {
        Logger2.log("Device-Setting", "showReboot:setReboot success--");
        DeviceItem item = confirm.item;
        if (item != null) {
            IPCacheUtil.INSTANCE.remove(item.uuid);
        }
        confirm.activity.onDeviceRestarted();
        // The activity.new form is needed because RebootPollTimer is an inner class of
        // AboutDeviceActivity.
        confirm.activity.new RebootPollTimer(confirm.uuid).start();
    }
}
