/*
 * Handles the reply to the reboot request sent by RebootListener: failure logs and hides the
 * loading indicator it showed, while success leaves that indicator up and schedules a
 * RebootDelayRunnable on the settings dialog's handler after 5000 ms.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;

import app.net.retry.ResponseCallback;
import logging.Logger2;
import p9.ThreadUtils2;

class RebootCallback extends ResponseCallback {
    final RebootListener listener;

    RebootCallback(RebootListener hearbeatSwitchClosureListener) {
        listener = hearbeatSwitchClosureListener;
    }

    @Override
    public void onFailure(Exception error) {
        Logger2.e("Device-Setting", "showReboot:setReboot failed--");
        ThreadUtils2.hideLoading((Activity) this.listener.settingsDialog.context);
    }

    @Override
    public void onSuccess(Object obj) {
        Logger2.e("Device-Setting", "showReboot:setReboot success--");
        this.listener.settingsDialog.handler.postDelayed(new RebootDelayRunnable(this), 5000);
    }
}
