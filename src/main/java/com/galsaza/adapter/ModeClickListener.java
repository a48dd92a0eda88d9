/*
 * Toggles a device's mode flag when its row control is tapped, then sends the new value to the
 * device over the MCU port. After that it posts a ModeUpdateRunnable to the adapter's main
 * handler, which swaps the row icon to match. The flag lives in device.mValue, which the runnable
 * reads when it runs.
 */
package com.galsaza.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;

import java.util.Locale;

class ModeClickListener implements View.OnClickListener {
    final DeviceListAdapter adapter;
    final DeviceItem device;
    final Drawable onDrawable;
    final Drawable offDrawable;
    final DeviceListAdapter.ViewHolder holder;


    ModeClickListener(DeviceListAdapter adapter, DeviceItem device, DeviceListAdapter.ViewHolder holder, Drawable on, Drawable off){
        this.adapter = adapter;
        this.device = device;
        this.onDrawable = on;
        this.offDrawable = off;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Without a DLNA helper or an MCU port the tap does nothing, and mValue is left unchanged.
        DeviceService helper = DlnaServiceProviderPool.getInstance().getDlnaHelper(device.uuid);
        if (helper == null) {
            return;
        }
        if(helper.getMcuPort() == null){
            return;
        }
        // Only 1 turns into 0; any other value, including 0, becomes 1.
        if (device.mValue == 1) {
            device.mValue = 0;
        } else {
            device.mValue = 1;
        }
        // The value is padded to two digits, so mValue 1 gives MCU+PAS+M01& and 0 gives
        // MCU+PAS+M00&.
        String strCmd = String.format(Locale.ROOT, "MCU+PAS+M%02d", device.mValue)+"&";
        helper.getMcuPort().send(strCmd);
        DeviceListAdapter.mainHandler.post(new ModeUpdateRunnable(this));
    }
}
