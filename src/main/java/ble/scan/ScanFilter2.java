/*
 * Decides for each scanned device whether it should be kept.
 */
package ble.scan;

import com.lp.ble.entity.BleDevice2;

public interface ScanFilter2 {
    
    boolean accept(BleDevice2 device);
}
