/*
 * Handles the reboot dialog's buttons. Confirm shows the rebooting loading view and sends the
 * reboot through DeviceSettingAction.startRebootTimer for the device captured when the dialog
 * opened, and RebootResultCallback handles the reply. Cancel does nothing.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.dlg.RebootDialog;

import app.resources3.ResourceUtils;

import logging.Logger2;

class RebootConfirmListener implements RebootDialog.RebootListener {
    final AboutDeviceActivity activity;
    final DeviceItem item;
    final String uuid;

    RebootConfirmListener(AboutDeviceActivity activity, DeviceItem item, String uuid) {
        this.activity = activity;
        this.item = item;
        this.uuid = uuid;
    }

    @Override
    public void onConfirm() {
        activity.showLoading(ResourceUtils.getString("devicelist_Rebooting____"));
        Logger2.log("Device-Setting", "showReboot:setReboot++");
        DeviceSettingAction.startRebootTimer(item, new RebootResultCallback(this));
    }

    @Override
    public void onCancel() {

    }
}
