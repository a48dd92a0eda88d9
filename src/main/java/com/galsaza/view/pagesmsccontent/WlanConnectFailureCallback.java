/*
 * Handles both outcomes of the slave property refresh that WlanConnectCallback starts. On success
 * it replaces the slave's whole devStatus with the fetched one and runs the same connect and link
 * steps as the direct path. On failure it ends the operation the same way
 * WlanConnectCallback.onFailure does.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;

import logging.Logger2;
import app.resources3.ResourceUtils;

class WlanConnectFailureCallback implements DeviceSettingAction.PropertyCallback {
    final WlanConnectCallback callback;

    WlanConnectFailureCallback(WlanConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String rawResponse, DeviceProperty status) {
        // Replacing the whole status object means connectAp and linkSlaveToGroup see only the
        // fetched values for the slave.
        this.callback.slaveDevice.devStatus = status;
        Logger2.log("APP-UI", "主音箱加组1");
        ApConnectAction.connectAp(this.callback.masterDevice, this.callback.slaveDevice);
        this.callback.fragment.linkSlaveToGroup(this.callback.masterDevice, this.callback.slaveDevice);
    }

    @Override
    public void onFailure(Throwable throwable) {
        this.callback.fragment.pollInProgress = false;
        this.callback.fragment.refreshUi();
        this.callback.fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(this.callback.fragment.getActivity(), true,  ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
        this.callback.fragment.operationPending = false;
        WAApplication.instance.isSetupDone = true;
    }
}
