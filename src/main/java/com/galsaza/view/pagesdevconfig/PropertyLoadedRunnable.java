/*
 * Runs on the UI thread after a successful property query. It marks the property as loaded, stores
 * it, and installs it as the selected device's devStatus, with ssidName taken from its ssid. With
 * AppConfig.fetchSilenceUpgradeTime it first fetches the silent-upgrade window through
 * SilenceTimeCallback; otherwise it hides loading and builds the rows at once.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

import config.AppConfig;

class PropertyLoadedRunnable implements Runnable {
    final PropertyLoadCallback outer;
    final DeviceProperty property;

    PropertyLoadedRunnable(PropertyLoadCallback outer, DeviceProperty property) {
        this.outer = outer;
        this.property = property;
    }

    @Override
    public void run() {
        outer.activity.propertyLoaded = true;
        outer.activity.deviceProperty = property;
        DeviceItem dev = WAApplication.instance.selectedDevice;
        DeviceProperty ds = property;
        dev.devStatus = ds;
        dev.ssidName = ds.ssid;
        if (AppConfig.fetchSilenceUpgradeTime) {
            DeviceSettingAction.getSilenceUpgradeTime(outer.item, new SilenceTimeCallback(this));
        } else {
            outer.activity.hideLoading();
            outer.activity.buildInfoList(property);
        }
    }
}
