package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;

import p9.ThreadUtils2;

/** Runs 5 s after the device accepted the reboot: the loading view goes and the settings popup closes. */
class RebootDelayRunnable implements Runnable {
    final RebootCallback callback;

    RebootDelayRunnable(RebootCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        DlgDevSettingOptions settingsDialog = callback.listener.settingsDialog;
        ThreadUtils2.hideLoading((Activity) settingsDialog.context);
        if (settingsDialog.optionsPopup != null) {
            settingsDialog.optionsPopup.dismiss();
        }
    }
}
