/*
 * Opens a device repair dialog for one device when its row control is tapped. The listener tracks
 * one dialog at a time: a click cancels a previous dialog that is still showing.
 * RepairDialogListener clears the reference once the dialog reports a result or a cancel.
 */
package com.galsaza.adapter;

import android.view.View;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.devicerepair.DeviceRepairDialog;

class RepairClickListener implements View.OnClickListener{

    final DeviceListAdapter adapter;
    final DeviceItem item;
    DeviceRepairDialog repairDialog;

    RepairClickListener(DeviceListAdapter adapter, DeviceItem device){
        this.adapter = adapter;
        this.item = device;

        repairDialog = null;
    }

    @Override
    public void onClick(View v) {
        if (repairDialog != null) {
            if (repairDialog.isDialogShowing())
                repairDialog.cancelAll();
            repairDialog = null;
        }

        // The adapter's context must be a MusicContentPagersActivity for this cast.
        repairDialog = new DeviceRepairDialog((MusicContentPagersActivity) adapter.context);
        repairDialog.setDeviceItem(item);
        repairDialog.setCancelable(false);
        repairDialog.setSecondCallback(new RepairDialogListener(this));
        repairDialog.dismissDialog();
    }
}
