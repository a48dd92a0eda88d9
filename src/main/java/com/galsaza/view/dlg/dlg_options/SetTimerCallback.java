/*
 * Receives the device's answer to a shutdown-timer request and keeps the requested seconds for the
 * later display. Both outcomes refresh alarm state where they reach that step and move the
 * follow-up UI work onto the dialog's handler through ShowFailureRunnable or RefreshTimerRunnable.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;

import com.galsaza.action.DeviceSettingAction;

import logging.Logger2;
import p9.ThreadUtils2;
import alarm.AlarmContextManager;

class SetTimerCallback implements DeviceSettingAction.StringCallback {
    final DlgDevSettingOptions.DlgOptions dlgOptions;
    final int seconds;

    SetTimerCallback(DlgDevSettingOptions.DlgOptions dlgOptions, int seconds) {
        this.dlgOptions = dlgOptions;
        this.seconds = seconds;
    }

    public void onFailure(Throwable error) {
        Logger2.e("MUZO-UI", "set timer makeDeviceShutdownAt failure = " + this.seconds);
        AlarmContextManager.getInstance().refresh();
        if (this.dlgOptions.handler == null) return;
        this.dlgOptions.handler.post(new ShowFailureRunnable(this));
    }

    public void onSuccess(String string) {
        // the response is checked for "ok" but the result is not used
        string.toLowerCase().contains("ok");
        // With no handler there is nowhere to post the refresh, so only the loading indicator is
        // hidden and alarm state is not refreshed on this path.
        if (this.dlgOptions.handler == null) {
            ThreadUtils2.hideLoading((Activity) this.dlgOptions.context);
            return;
        }
        AlarmContextManager.getInstance().refresh();
        this.dlgOptions.handler.post(new RefreshTimerRunnable(this));
    }
}
