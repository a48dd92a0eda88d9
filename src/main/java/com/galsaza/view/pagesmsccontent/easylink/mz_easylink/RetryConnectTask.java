/*
 * Starts the fragment's waitForDeviceConnect polling with the selected device's uuid, read when
 * this runs, plus the item and password held by the given DirectConnectCheck.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.app.WAApplication;

class RetryConnectTask implements Runnable {
    final DirectConnectCheck check;

    RetryConnectTask(DirectConnectCheck check) {
        this.check = check;
    }

    @Override
    public void run() {
        check.network.waitForDeviceConnect(
                WAApplication.instance.selectedDevice.uuid
                , check.item
                , check.password
        );
    }
}
