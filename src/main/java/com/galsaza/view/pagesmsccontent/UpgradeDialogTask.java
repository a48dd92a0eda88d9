/*
 * Fills and shows the fragment's firmware upgrade dialog for one device. It wires an
 * UpgradeDialogListener that reads this task's version, device and context.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.text.TextUtils;

import com.galsaza.model.DeviceItem;

class UpgradeDialogTask implements Runnable {
    final FragMenuContentRT fragment;
    final String firmwareVersion;
    final DeviceItem device;
    final Context context;
    final String releaseNotes;

    UpgradeDialogTask(FragMenuContentRT fragment, String firmwareVersion, DeviceItem device, Context context, String releaseNotes) {
        this.fragment = fragment;
        this.firmwareVersion = firmwareVersion;
        this.device = device;
        this.context = context;
        this.releaseNotes = releaseNotes;
    }

    @Override
    public void run() {
        // Does nothing when the dialog is missing, already visible or the version is empty. Empty
        // release notes are still allowed, unlike in FirmwareNoticeTask.
        if (this.fragment.firmwareDialog != null && !this.fragment.firmwareDialog.isShowing() && !TextUtils.isEmpty(this.firmwareVersion)) {
            this.fragment.firmwareDialog.setCallback(new UpgradeDialogListener(this));
            this.fragment.firmwareDialog.setContent(this.firmwareVersion, this.releaseNotes, this.device.devStatus.project);
            this.fragment.firmwareDialog.show();
        }
    }
}
