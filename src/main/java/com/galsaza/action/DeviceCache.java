package com.galsaza.action;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;

/**
 * Puts a changed device (e.g. renamed) back into the device lists, so every page shows the new
 * state: a master into UpnpDeviceManager, any other device into WASlaveListDeviceManager.
 */
public class DeviceCache {

    public void put(String uuid, DeviceItem device) {
        if (device == null) {
            return;
        }
        if (device.pendSlave != null && device.pendSlave.contains("master")) {
            UpnpDeviceManager.getInstance().putDeviceItem(device);
        } else {
            WASlaveListDeviceManager.getInstance().addDeviceItemByUuid(uuid, device);
        }
    }

    public void updateDevice(String uuid, DeviceItem device) {
        put(uuid, device);
    }
}
