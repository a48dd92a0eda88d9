/*
 * Runs on the thread that DeviceOptionsAdapter.handlePowerToggle starts. It sends setLedSwitch
 * with "1" for on or "0" for off and gives PowerToggleCallback the same string to store on
 * success.
 */
package com.galsaza.view.dlg.dlg_options;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;

class PowerRunnable implements Runnable {

    final DeviceOptionsAdapter adapter;
    final boolean on;
    final DeviceItem item;

    PowerRunnable(DeviceOptionsAdapter adapter, boolean on, DeviceItem item) {
        this.adapter = adapter;
        this.on = on;
        this.item = item;
    }

    @Override
    public void run() {
        String value = on ? "1" : "0";
        DeviceSettingAction.setLedSwitch(item, value, new PowerToggleCallback(this, value));
    }
}
