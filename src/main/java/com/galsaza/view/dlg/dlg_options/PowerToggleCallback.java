/*
 * Handles the reply to PowerRunnable's setLedSwitch request. On success it stores the LED state
 * through the adapter's context, as on only when the sent value was "1"; errors store nothing.
 */
package com.galsaza.view.dlg.dlg_options;

import com.galsaza.view.pagesmsccontent.radionet.control.Util;

import app.net.retry.ResponseCallback;

class PowerToggleCallback extends ResponseCallback {

    final PowerRunnable runnable;
    final String value;

    PowerToggleCallback(PowerRunnable runnable, String value) {
        this.runnable = runnable;
        this.value = value;
    }

    @Override
    public void onSuccess(Object response) {
        boolean on = value.equals("1");
        Util.setLedStatus(runnable.adapter.context, on);
    }

    @Override
    public void onError(Exception error) {

    }
}
