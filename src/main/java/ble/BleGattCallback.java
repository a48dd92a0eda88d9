/*
 * Callback contract for GATT progress: start, connection, status messages, connection changes and
 * exceptions.
 */
package ble;

import android.bluetooth.BluetoothGatt;

public interface BleGattCallback {

    void onStart();
    void onConnected(BluetoothGatt gatt, int status);
    void onMessage(int code, String msg);
    void onConnectionChanged(boolean connected, BluetoothGatt gatt, int status);
    void onException(Exception exception);

}
