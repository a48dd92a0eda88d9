// Stand-in for the FastBle library, which no registry serves: a Bluetooth LE device as seen in a scan, with the
// code's (minified) getter names: c the device, m its address, n the signal strength, o the scan record.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device) {
        this(device, 0, null);
    }

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice c() {
        return device;
    }

    public String m() {
        return device == null ? null : device.getAddress();
    }

    public int n() {
        return rssi;
    }

    public byte[] o() {
        return scanRecord;
    }
}
