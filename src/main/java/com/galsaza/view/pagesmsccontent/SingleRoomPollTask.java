/*
 * Polls on the timer thread for a single-room operation to finish. After 50 seconds a tick stops
 * the timer and reports a timeout. Before that, a tick counts as done when any given device
 * reappears in UpnpDeviceManager (waitSlaves), or when the local cache updates driven by the
 * fragment's static flags allow it. A done tick posts one SingleRoomDoneRunnable to the main
 * handler 10 seconds later. Every tick that does not time out also starts a UPnP search.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;
import app.resources3.ResourceUtils;

class SingleRoomPollTask extends TimerTask {
    final FragMenuContentRT fragment;
    final long startTime;
    final Timer timer;
    final boolean waitSlaves;
    final List devices;
    final DeviceItem masterDevice;

    SingleRoomPollTask(FragMenuContentRT fragment, long startTime, Timer timer, boolean waitSlaves, List devices, DeviceItem masterDevice) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.timer = timer;
        this.waitSlaves = waitSlaves;
        this.devices = devices;
        this.masterDevice = masterDevice;
    }

    @Override
    public void run() {
        long runStart = System.currentTimeMillis();
        long elapsed = runStart - this.startTime;
        boolean done = false;
        if (elapsed >= 50000) {
            this.timer.cancel();
            FragMenuContentRT.groupOperationInProgress = false;
            FragMenuContentRT.groupSearchInProgress = false;
            this.fragment.refreshUi();
            this.fragment.dismissLoadingView();
            WAApplication.instance.showDialogTip(this.fragment.getActivity(), true, ResourceUtils.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
            this.fragment.operationPending = false;
            WAApplication.instance.isSetupDone = true;
            Logger2.log("Device-Setting", FragMenuContentRT.TAG + " doCheckingGroup 等待已超时");
            return;
        }
        if (this.waitSlaves) {
            // done as soon as any of the devices shows up in the cache
            Iterator iterator = this.devices.iterator();
            while (iterator.hasNext()) {
                DeviceItem device = (DeviceItem) iterator.next();
                if (UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.uuid) != null) {
                    done = true;
                    break;
                }
            }
        } else {
            Logger2.log("Device-Setting", FragMenuContentRT.TAG + " doCheckingGroup removeFromSlaveList:" + FragMenuContentRT.removeFromSlaveList + ", onlineFromUPNP:" + FragMenuContentRT.groupSearchInProgress);
            // The local path runs unless removeFromSlaveList and groupSearchInProgress are both
            // set. With both set, the else branch restores the device from its offline copy when
            // the slave is no longer seen by UPnP.
            if (!FragMenuContentRT.removeFromSlaveList || !FragMenuContentRT.groupSearchInProgress) {
                // Here done depends on time alone, so ticks in the first 5 seconds still edit the
                // cache but do not finish. Example: a tick 4000 ms after start is not done, while
                // one at 5001 ms is.
                if (System.currentTimeMillis() - this.startTime > 5000) {
                    done = true;
                }
                DeviceItem slave = WASlaveListDeviceManager.getInstance().getDeviceByUuid(FragMenuContentRT.slaveGroupUUID);
                // While the slave is still in the slave list, it is turned into a standalone
                // master locally and removed from that list. Later ticks then find nothing left to
                // change.
                if (slave != null) {
                    Logger2.log("Device-Setting", "本地解组，找到子设备，本地更改为主设备");
                    slave.pendSlave = "master";
                    slave.Router = "";
                    slave.RouterAlias = "";
                    slave.devStatus.setInternet(1);
                    slave.devStatus.ssid = slave.ssidName;
                    WAApplication.deviceManager.updateDevice(slave);
                    WASlaveListDeviceManager.getInstance().removeDeviceItemByUuid(FragMenuContentRT.slaveGroupUUID);
                }
            } else {
                WASlaveListDeviceManager.getInstance().removeDeviceItemByUuid(FragMenuContentRT.slaveGroupUUID);
                // lockDevices and unlockDevices bracket the cache lookup and the device update;
                // keep any new cache work between them.
                UpnpDeviceManager.getInstance().lockDevices();
                if (UpnpDeviceManager.getInstance().getDeviceItemByUuid(FragMenuContentRT.slaveGroupUUID) == null) {
                    // Only the first entry of devices is used, so the list must not be empty on
                    // this path.
                    DeviceItem device = (DeviceItem) this.devices.get(0);
                    DeviceItem offlineDevice = (DeviceItem) UpnpDeviceManager.offlineDevices.get(device.uuid);
                    if (offlineDevice != null) {
                        device.IP = offlineDevice.IP;
                        device.pendSlave = "master";
                        device.Router = "";
                        device.RouterAlias = "";
                        device.devStatus.setInternet(1);
                        // IP is set twice; the later value, the offline copy's apcli0, is the one
                        // kept.
                        device.IP = offlineDevice.devStatus.apcli0;
                        device.devStatus.ssid = device.ssidName;
                        WAApplication.deviceManager.updateDevice(device);
                    }
                }
                UpnpDeviceManager.getInstance().unlockDevices();
                done = true;
            }
        }
        if (done) {
            // Set here so that later done ticks, which continue until the runnable cancels the
            // timer, do not post a second SingleRoomDoneRunnable.
            if (!this.fragment.delayedCheckScheduled) {
                this.fragment.delayedCheckScheduled = true;
                this.fragment.mainHandler.postDelayed(new SingleRoomDoneRunnable(this), 10000);
            }
        }
        WAApplication.instance.upnpManager.executeUpnpSearch();
        long runEnd = System.currentTimeMillis();
        System.out.println("实际耗时(ms) " + (runEnd - runStart));
    }
}
