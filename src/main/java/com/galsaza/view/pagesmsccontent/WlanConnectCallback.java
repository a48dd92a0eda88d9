/*
 * Receives the network settings fetched while adding a slave to a master's group. It copies psk
 * and securemode to the master, then connects the slave to the master and links it into the group.
 * When the slave's WifiChannel reads "0", it first refreshes the slave's properties through
 * WlanConnectFailureCallback. A failed fetch ends the operation with a multi-room timeout tip and
 * clears pollInProgress and operationPending.
 */
package com.galsaza.view.pagesmsccontent;

import android.text.TextUtils;

import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.GetNetWorkItems;

import logging.Logger2;
import app.resources3.ResourceUtils;

class WlanConnectCallback implements DeviceGroupActions.PasswordCallback {
    final FragMenuContentRT fragment;
    final DeviceItem slaveDevice;
    final DeviceItem masterDevice;

    WlanConnectCallback(FragMenuContentRT fragment, DeviceItem slaveDevice, DeviceItem masterDevice) {
        this.fragment = fragment;
        this.slaveDevice = slaveDevice;
        this.masterDevice = masterDevice;
    }

    @Override
    public void onNetworkItems(GetNetWorkItems items) {
        // The master keeps its own psk and securemode only when both come back empty. If either one
        // is set, both are copied, even an empty one, to the master's status that the connect reads.
        if (!(TextUtils.isEmpty(items.secureMode) && TextUtils.isEmpty(items.pwd))) {
            this.masterDevice.devStatus.psk = items.pwd;
            this.masterDevice.devStatus.securemode = items.secureMode;
        }
        Logger2.log("APP-UI", "wlanConnectAp WifiChannel: " + this.slaveDevice.devStatus.WifiChannel);
        // With a channel of "0", the connect waits for a property refresh whose result replaces
        // the slave's devStatus. Any other value connects at once with the status already held.
        // WifiChannel must not be null here.
        if (this.slaveDevice.devStatus.WifiChannel.equals("0")) {
            DeviceSettingAction.refreshDeviceProperty(this.slaveDevice, new WlanConnectFailureCallback(this));
        } else {
            Logger2.log("APP-UI", "主音箱加组2");
            ApConnectAction.connectAp(this.masterDevice, this.slaveDevice);
            this.fragment.linkSlaveToGroup(this.masterDevice, this.slaveDevice);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        this.fragment.pollInProgress = false;
        this.fragment.refreshUi();
        this.fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(this.fragment.getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
        this.fragment.operationPending = false;
        WAApplication.instance.isSetupDone = true;
    }
}
