/*
 * Declares a BLE listener type that adds nothing to the GATT callback it extends.
 */
package com.lp.ble.manager;

import ble.BleGattCallback;

public interface BleListener extends BleGattCallback {
}
