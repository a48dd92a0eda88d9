/*
 * Handles each slave-list reply during a mask or unmask poll. It looks in the router's slave list
 * for the target device, matched by device name, whose pending mask state is the one requested. On
 * a match it ends the poll and records the device under the router. It then refreshes the fragment
 * and shows the success tip. On success and failure alike it clears the fragment's pollInProgress
 * flag, so the next MaskPollRunnable tick may send another request.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;

import java.util.List;

import app.device.DeviceHelper;
import app.resources3.ResourceUtils;

class MaskPollCallback implements DeviceGroupActions.SlaveListCallback {
    final MaskPollRunnable runnable;

    MaskPollCallback(MaskPollRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(List foundsubDevices) {
        DeviceItem subDevice = null;
        boolean found = false;
        int i = 0;
        while (i < foundsubDevices.size()) {
            DeviceItem device = (DeviceItem) foundsubDevices.get(i);
            boolean match;
            // The two branches differ only in the pendMask value they look for: "mask" when isMask
            // is true, "unmask" otherwise. A name match with the other value is skipped and the
            // scan goes on, so an empty or unmatched list leaves found false.
            if (this.runnable.task.isMask) {
                match = DeviceHelper.getInstance().isSameDeviceName(device.uuid, this.runnable.task.targetDevice.uuid) && device.pendMask.equals("mask");
                if (match) {
                    subDevice = device;
                    found = true;
                    break;
                }
                i++;
            } else {
                match = DeviceHelper.getInstance().isSameDeviceName(device.uuid, this.runnable.task.targetDevice.uuid) && device.pendMask.equals("unmask");
                if (match) {
                    subDevice = device;
                    found = true;
                    break;
                }
                i++;
            }
        }
        if (found) {
            MaskPollTask task = this.runnable.task;
            // The router's uuid and name are set on the list entry before it is stored in
            // WASlaveListDeviceManager.
            subDevice.Router = task.routerDevice.uuid;
            subDevice.RouterAlias = task.routerDevice.Name;
            task.timer.cancel();
            WASlaveListDeviceManager.getInstance().addDeviceItemByUuid(subDevice.uuid, subDevice);
            // The same uuid may also be cached in UpnpDeviceManager. That copy only gets the new
            // pendMask, so both caches agree on the mask state.
            DeviceItem slaveDeviceDev = UpnpDeviceManager.getInstance().getDeviceItemByUuid(subDevice.uuid);
            if (slaveDeviceDev != null) {
                slaveDeviceDev.pendMask = subDevice.pendMask;
            }
            WAApplication.instance.currentDevice = null;
            task.fragment.refreshUi();
            task.fragment.dismissLoadingView();
            if (task.isMask) {
                WAApplication.instance.showDialogTip(task.fragment.getActivity(), true, ResourceUtils.getString("devicelist_Single_room_mode_successful"));
            } else {
                WAApplication.instance.showDialogTip(task.fragment.getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_successful"));
            }
            task.fragment.operationPending = false;
            WAApplication.instance.isSetupDone = true;
        }
        // Runs whether or not a match was found, so a miss leaves the timer running and lets the
        // next tick poll again.
        this.runnable.task.fragment.pollInProgress = false;
    }

    @Override
    public void onFailure(Throwable error) {
        this.runnable.task.fragment.pollInProgress = false;
    }
}
