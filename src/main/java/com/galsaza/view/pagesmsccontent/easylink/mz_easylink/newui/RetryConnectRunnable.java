/*
 * Runs three seconds after the device accepted the connect request. It starts waitForWifiSwitch
 * with the current device's uuid and the access point and password held by the callback.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.app.WAApplication;

class RetryConnectRunnable implements Runnable {
    final DirectConnectCallback callback;

    RetryConnectRunnable(DirectConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.network.waitForWifiSwitch(
                WAApplication.instance.selectedDevice.uuid, callback.item, callback.password);
    }
}
