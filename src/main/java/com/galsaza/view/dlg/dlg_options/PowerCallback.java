/*
 * Receives the reply to the setButtonEnable request from DeviceOptionsAdapter.sendPowerCommand;
 * value is the "1" or "0" that was sent. Only "1" is stored as on, and onError does nothing, so a
 * failed request leaves the stored state untouched.
 */
package com.galsaza.view.dlg.dlg_options;

import com.galsaza.view.pagesmsccontent.radionet.control.Util;

import app.net.retry.ResponseCallback;

/**
 * Stores the touch control state once the device accepts setButtonEnable.
 */
class PowerCallback extends ResponseCallback {

    final DeviceOptionsAdapter adapter;
    final String value;

    PowerCallback(DeviceOptionsAdapter adapter, String value) {
        this.adapter = adapter;
        this.value = value;
    }

    @Override
    public void onSuccess(Object response) {
        boolean on = value.equals("1");
        Util.setTouchControlStatus(adapter.context, on);
    }

    @Override
    public void onError(Exception error) {

    }
}
