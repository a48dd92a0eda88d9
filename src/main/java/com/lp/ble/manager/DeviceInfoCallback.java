package com.lp.ble.manager;

/** Answer of the device to one BLE command. */
public interface DeviceInfoCallback {

    void onSuccess(String responseValue);

    void onFailure(Exception e);
}
