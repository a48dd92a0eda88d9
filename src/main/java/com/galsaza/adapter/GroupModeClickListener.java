package com.galsaza.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The mode icon of a group row: toggles the master's mValue like ModeClickListener and sends the
 * same value to every member of the group that has an MCU port, so the whole group follows.
 */
class GroupModeClickListener extends ModeClickListener {

    GroupModeClickListener(DeviceListAdapter adapter, DeviceItem device, DeviceListAdapter.ViewHolder holder, Drawable on, Drawable off) {
        super(adapter, device, holder, on, off);
    }

    @Override
    public void onClick(View v) {
        device.mValue = device.mValue == 1 ? 0 : 1;
        String strCmd = String.format(Locale.ROOT, "MCU+PAS+M%02d", device.mValue) + "&";
        List members = new ArrayList();
        members.add(device);
        List related = WASlaveListDeviceManager.getInstance().getRelatedDevices(device.uuid);
        if (related != null) {
            members.addAll(related);
        }
        for (Object member : members) {
            DeviceItem item = (DeviceItem) member;
            item.mValue = device.mValue;
            DeviceService helper = DlnaServiceProviderPool.getInstance().getDlnaHelper(item.uuid);
            if (helper != null && helper.getMcuPort() != null) {
                helper.getMcuPort().send(strCmd);
            }
        }
        DeviceListAdapter.mainHandler.post(new ModeUpdateRunnable(this));
    }
}
