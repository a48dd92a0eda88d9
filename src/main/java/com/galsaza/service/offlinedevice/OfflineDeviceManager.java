package com.galsaza.service.offlinedevice;

import com.galsaza.model.DeviceItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The last known item of each speaker seen, by uuid, recorded when it registers and again when it
 * goes offline, so an offline speaker's last state stays known.
 */
public class OfflineDeviceManager {
    public static final OfflineDeviceManager INSTANCE = new OfflineDeviceManager();

    private final Map<String, DeviceItem> devices = new LinkedHashMap<>();

    public synchronized void recordDevice(DeviceItem item) {
        if (item != null && item.uuid != null) devices.put(item.uuid, item);
    }
}
