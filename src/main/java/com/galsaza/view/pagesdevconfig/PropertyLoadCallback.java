/*
 * Handles the result of DeviceSettingAction.refreshProperty for AboutDeviceActivity. On failure it
 * marks the property as not loaded, hides loading and builds the rows from the queried item's
 * cached devStatus. On success it hands the new property to PropertyLoadedRunnable on the UI
 * thread.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

import logging.Logger2;

class PropertyLoadCallback implements DeviceSettingAction.PropertyCallback {
    final AboutDeviceActivity activity;
    final DeviceItem item;

    PropertyLoadCallback(AboutDeviceActivity activity, DeviceItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onFailure(Throwable throwable) {
        Logger2.log("MUZO-UI", "get Device Property failed: " + throwable.getLocalizedMessage());
        activity.propertyLoaded = false;
        activity.hideLoading();
        activity.buildInfoList(item.devStatus);
    }

    @Override
    public void onSuccess(String result, DeviceProperty status) {
        activity.runOnUiThread(new PropertyLoadedRunnable(this, status));
    }
}
