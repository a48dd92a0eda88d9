/*
 * Delayed step posted by ConnectApCallback 3 s after success; it starts waitForConnection with the
 * selected device's uuid and the sent network and password.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import com.galsaza.app.WAApplication;

class WaitForConnectionRunnable implements Runnable {

    final ConnectApCallback callback;

    WaitForConnectionRunnable(ConnectApCallback connectApCallback) {
        this.callback = connectApCallback;
    }

    @Override
    public void run() {
        callback.outer.waitForConnection(WAApplication.instance.selectedDevice.uuid,
                callback.item, callback.password);
    }

}
