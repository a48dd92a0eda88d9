/*
 * Runnable that fills and shows the fragment's progress dialog with a firmware check result for
 * one device. It does nothing unless the dialog exists and is hidden.
 */
package com.galsaza.view.pagesmsccontent;

import android.text.TextUtils;

import com.galsaza.action.DevicePrefs;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.cloudRequest.model.CheckFWResp;

class FirmwareNoticeTask implements Runnable {
    final FragMenuContentRT fragment;
    final CheckFWResp.Result result;
    final String checkKey;
    final DeviceItem device;

    FirmwareNoticeTask(FragMenuContentRT fragment, CheckFWResp.Result result, String checkKey, DeviceItem device) {
        this.fragment = fragment;
        this.result = result;
        this.checkKey = checkKey;
        this.device = device;
    }

    @Override
    public void run() {
        // Version and release notes must both be non-empty. If either is empty, the check key is
        // not recorded and no version is saved.
        if (this.fragment.progressDialog != null && !this.fragment.progressDialog.isShowing() && !TextUtils.isEmpty(this.result.getVersion()) && !TextUtils.isEmpty(this.result.getReleaseNotes())) {
            this.fragment.isNetworkChecked.add(this.checkKey);
            this.fragment.progressDialog.setContent(this.result.getVersion(), this.result.getReleaseNotes(), this.device.devStatus.project);
            // Saves the firmware the device reports now (devStatus.firmware), not the version
            // offered in the check result.
            DevicePrefs.Companion.saveVersion(this.device.uuid, this.device.devStatus.firmware);
            this.fragment.progressDialog.show();
        }
    }
}
