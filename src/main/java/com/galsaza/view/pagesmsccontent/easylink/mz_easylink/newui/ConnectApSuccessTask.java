/*
 * Runs 3 s after a successful router request. It passes the selected device's uuid, with the kept
 * scan item and password, to connectWifiAfterScan, and does nothing when no device is selected.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

class ConnectApSuccessTask implements Runnable {
    final ConnectApCallback callback;

    ConnectApSuccessTask(ConnectApCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        DeviceItem device = WAApplication.instance.selectedDevice;

        if (device != null) {
            callback.fragment.connectWifiAfterScan(device.uuid, callback.item, callback.password);
        }
    }
}
