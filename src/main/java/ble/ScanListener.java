/*
 * Receives found devices, finish notices and numeric error codes from a scan.
 */
package ble;

import com.lp.ble.entity.BleDevice2;

public interface ScanListener {
    void onScanFinished();
    void onScanError(int error);
    void onDeviceFound(BleDevice2 device);
}
