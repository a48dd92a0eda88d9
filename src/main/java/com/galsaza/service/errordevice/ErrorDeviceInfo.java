package com.galsaza.service.errordevice;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceReportNetStatus;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.presenter.autotrack.CustomDeviceInfo;

/**
 * A speaker that stopped answering, as ErrorDeviceManager keeps it: execute() checks its network
 * state (control request, port 8819, cloud state); once that is in, the device carries the cloud
 * state and is shown in the list as an error device. stop() drops a result still on its way.
 */
class ErrorDeviceInfo {
    DeviceItem mDeviceItem;
    volatile boolean isShowErrorDev = false;
    private volatile boolean stopped = false;

    void execute() {
        DeviceReportNetStatus check = new DeviceReportNetStatus();
        check.setCallback(this::onDeviceInfo);
        check.checkNetStatus(mDeviceItem.uuid, mDeviceItem.IP);
    }

    private void onDeviceInfo(CustomDeviceInfo info) {
        if (stopped) return;
        mDeviceItem.cloudDeviceStates = info.getCloudInfo();
        isShowErrorDev = true;
        RightFragObservable.getInstance().notifyDeviceUpdated(mDeviceItem.uuid);
    }

    void stop() {
        stopped = true;
    }
}
