/*
 * Finishes a single-room operation once SingleRoomPollTask has judged it done and the 10-second
 * delay has passed. It clears the fragment's static group flags, stops the poll timer, refreshes
 * the UI and shows the success tip.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;

import java.util.List;

import logging.Logger2;
import app.resources3.ResourceUtils;

class SingleRoomDoneRunnable implements Runnable {
    final SingleRoomPollTask task;

    SingleRoomDoneRunnable(SingleRoomPollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        FragMenuContentRT.groupOperationInProgress = false;
        FragMenuContentRT.groupSearchInProgress = false;
        this.task.timer.cancel();
        this.task.fragment.refreshUi();
        this.task.fragment.operationPending = false;
        WAApplication.instance.isSetupDone = true;
        Logger2.log("Device-Setting", FragMenuContentRT.TAG + " doCheckingGroup 单独播放成功 size:" + UpnpDeviceManager.getInstance().getDeviceItems().size());
        this.task.fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(this.task.fragment.getActivity(), true, ResourceUtils.getString("devicelist_Single_room_mode_successful"));
        // Applies only when not waiting for slaves and a master is known. If the master now has no
        // related devices in WASlaveListDeviceManager, its device config is requested; a null list
        // counts as empty.
        if (!this.task.waitSlaves && this.task.masterDevice != null) {
            List relateDevices = WASlaveListDeviceManager.getInstance().getRelatedDevices(this.task.masterDevice.uuid);
            if (relateDevices == null || relateDevices.size() == 0) {
                DeviceSettingAction.getDeviceConfig(this.task.masterDevice, null);
                Logger2.log("Device-Setting", FragMenuContentRT.TAG + " doCheckingGroup ,发送DeviceDebugAction.setUnGroup");
            }
        }
    }
}
