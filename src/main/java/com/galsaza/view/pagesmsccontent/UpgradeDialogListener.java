/*
 * Reacts to the user's choice in the firmware upgrade dialog that UpgradeDialogTask opens. Both
 * choices clear the fragment's firmwareDialog reference and turn off the automatic upgrade prompt.
 * Confirm also selects and marks the device, blocks multicast and opens DeviceUpgradeActivity.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;

import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DevicePrefs;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDeviceHelper;
import com.galsaza.view.dlg.UpgradeDialog;

import logging.Logger2;

class UpgradeDialogListener implements UpgradeDialog.UpgradeDialogCallback {
    final UpgradeDialogTask task;

    UpgradeDialogListener(UpgradeDialogTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        this.task.fragment.firmwareDialog = null;
        Logger2.log("FIRMWARE-UPDATE", "showUpgradeCustomDlg cancel");
        AppFirstTimeSessions.saveAutoShowUpgradeDlg(false);
    }

    @Override
    public void onConfirm() {
        this.task.fragment.firmwareDialog = null;
        WAApplication.instance.selectedDevice = this.task.device;
        Logger2.log("FIRMWARE-UPDATE", "showUpgradeCustomDlg confirm");
        this.task.device.devStatus.setCancelClick(true);
        FirmwareDeviceHelper.handleDevice(this.task.device);
        WAApplication.isMulticastBlocked = true;
        Intent intent = new Intent(this.task.context, DeviceUpgradeActivity.class);
        this.task.context.startActivity(intent);
        AppFirstTimeSessions.saveAutoShowUpgradeDlg(false);
        // Stores the offered firmware version for the device. Cancel stores no version.
        DevicePrefs.Companion.saveVersion(this.task.device.uuid, this.task.firmwareVersion);
    }
}
