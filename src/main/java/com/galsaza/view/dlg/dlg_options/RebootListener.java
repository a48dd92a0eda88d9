/*
 * Reacts to the reboot confirmation dialog for a settings dialog: confirming shows a loading
 * indicator with the rebooting text and requests a reboot of the dialog's device, with
 * RebootCallback handling the reply; cancelling does nothing.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.view.dlg.RebootDialog;

import app.resources3.ResourceUtils;
import logging.Logger2;
import p9.ThreadUtils2;

class RebootListener implements RebootDialog.RebootListener {
    final String text;
    final DlgDevSettingOptions settingsDialog;

    RebootListener(DlgDevSettingOptions settingsDialog, String text) {
        this.settingsDialog = settingsDialog;
        this.text = text;
    }

    @Override
    public void onConfirm() {
        // The cast requires the settings dialog's context to be an Activity, or a
        // ClassCastException is thrown.
        ThreadUtils2.showLoading((Activity) this.settingsDialog.context, true, 15000, ResourceUtils.getString("devicelist_Rebooting____"));
        Logger2.e("Device-Setting", "showReboot:setReboot++");
        DeviceSettingAction.startRebootTimer(this.settingsDialog.deviceItem, new RebootCallback(this));
    }

    public void onCancel() {
    }
}
