package com.galsaza.utils;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDeviceHelper;
import com.galsaza.utils.device.FirmwareChecker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import config.AppConfig;

/**
 * Keeps the listed devices whose firmware is legacy (3.4 or lower), which the app updates itself when
 * backup OTA is on, and hands them to the app-side updater.
 */
public class FirmwareUpdateHelper {
    private static final Map<String, DeviceItem> oldDevices = new ConcurrentHashMap<>();

    public static void checkFirmwareVersion(DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.uuid == null || deviceItem.devStatus == null
                || deviceItem.devStatus.firmware == null) {
            return;
        }
        if (FirmwareChecker.isLegacyFirmware(deviceItem)) {
            oldDevices.put(deviceItem.uuid, deviceItem);
        } else {
            oldDevices.remove(deviceItem.uuid);
        }
    }

    public static void updateOldDevices() {
        if (!AppConfig.backupOtaEnabled) {
            return;
        }
        for (DeviceItem item : oldDevices.values()) {
            FirmwareDeviceHelper.handleDevice(item);
        }
    }
}
