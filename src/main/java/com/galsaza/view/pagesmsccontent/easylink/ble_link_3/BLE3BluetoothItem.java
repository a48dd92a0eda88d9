package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import com.lp.ble.entity.BleDevice2;

/** A speaker found by the BLE scan and when it was last seen (System.currentTimeMillis()). */
public class BLE3BluetoothItem {
    public BleDevice2 bluetoothDevice;
    public long time;
}
