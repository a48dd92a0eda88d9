/*
 * Receives the reply to the VOL_LED_SWITCH_SET command sent by
 * DeviceOptionsAdapter.sendLedCommand. On success it stores the volume indicator light as on only
 * when the sent value was "1"; a failure stores nothing.
 */
package com.galsaza.view.dlg.dlg_options;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;

class LedCallback implements DeviceSettingAction.StringResultCallback {
    final DeviceOptionsAdapter adapter;
    final String value;

    LedCallback(DeviceOptionsAdapter adapter, String value) {
        this.adapter = adapter;
        this.value = value;
    }

    @Override
    public void onSuccess(String response) {
        boolean on = value.equals("1");
        Util.setVolumeIndicatorLight(adapter.context, on);
    }

    @Override
    public void onFailure(Throwable t) {

    }
}
