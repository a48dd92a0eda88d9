package com.lp.ble.manager;

/** Progress and outcome of sending Wi-Fi credentials to a device over BLE. */
public interface ConnectCallback {

    void onResult(BLEConnectApResult result, String msg);

    void onFailure(Exception e);
}
