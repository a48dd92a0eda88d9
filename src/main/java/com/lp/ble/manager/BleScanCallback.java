package com.lp.ble.manager;

import com.lp.ble.entity.BleDevice2;

/** Receives the devices a BLE scan finds, and the end or failure of the scan. */
public interface BleScanCallback {

    void onDeviceFound(BleDevice2 device);

    void onScanFinished();

    default void onScanFailed(int errorCode) {
    }
}
