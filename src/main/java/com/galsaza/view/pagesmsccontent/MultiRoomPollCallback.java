/*
 * Handles each slave-list reply while waiting for a device to join a master. It finds the slave by
 * device name and fills its status fields from the list entry. On a match it ends the poll and
 * stores and refreshes the slave. Per AppConfig, it may also copy the master's volume and offer to
 * rename the group. pollInProgress is cleared after every success and failure so
 * MultiRoomPollRunnable can send the next request.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;

import java.util.List;

import config.AppConfig;
import app.device.DeviceHelper;
import app.resources3.ResourceUtils;

class MultiRoomPollCallback implements DeviceGroupActions.SlaveListCallback {
    final MultiRoomPollRunnable runnable;

    MultiRoomPollCallback(MultiRoomPollRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(List foundSlaves) {
        DeviceItem newSlave = null;
        boolean found = false;
        int i = 0;
        while (i < foundSlaves.size()) {
            DeviceItem device = (DeviceItem) foundSlaves.get(i);
            if (DeviceHelper.getInstance().isSameDeviceName(device.uuid, this.runnable.task.slaveDevice.uuid)) {
                // Only essid comes from the slave the task started with; the other fields come
                // from the list entry itself. For example, upnp_uuid and then devStatus.uuid both
                // end up as the entry's uuid.
                device.devStatus.essid = this.runnable.task.slaveDevice.devStatus.essid;
                device.devStatus.upnp_uuid = device.uuid;
                device.devStatus.firmware = device.Version;
                device.devStatus.mcu_ver = device.devStatus.mcu_ver;
                device.devStatus.uuid = device.devStatus.upnp_uuid;
                device.devStatus.build = device.devStatus.release;
                newSlave = device;
                found = true;
                break;
            }
            i++;
        }
        if (found) {
            MultiRoomPollTask task = this.runnable.task;
            task.timer.cancel();
            // The flag is read once, so the volume copy before updateDevice and the volume
            // adjustment after refreshDevice use the same setting.
            boolean copyVolume = AppConfig.copyVolumeOnJoin;
            WASlaveListDeviceManager.getInstance().addDeviceItemByUuid(newSlave.uuid, newSlave);
            if (copyVolume) {
                newSlave.devInfoExt.setDlnaCurrentVolume(task.masterDevice.devInfoExt.getDlnaCurrentVolume());
            }
            WAApplication.deviceManager.updateDevice(newSlave);
            WAApplication.deviceManager.refreshDevice(newSlave.uuid);
            if (copyVolume) {
                task.fragment.adjustmentMultiroomVolume(task.masterDevice, newSlave);
            }
            task.fragment.refreshUi();
            task.fragment.dismissLoadingView();
            WAApplication.instance.showDialogTip(task.fragment.getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_successful"));
            task.fragment.operationPending = false;
            WAApplication.instance.isSetupDone = true;
            if (AppConfig.renameGroupOnJoin) {
                task.fragment.showRenameGroupDialog(task.masterDevice);
            }
        }
        this.runnable.task.fragment.pollInProgress = false;
    }

    @Override
    public void onFailure(Throwable error) {
        // A failed request also refreshes the UI here, and the timer is left running so later
        // ticks retry until the 35-second limit.
        this.runnable.task.fragment.refreshUi();
        this.runnable.task.fragment.pollInProgress = false;
    }
}
