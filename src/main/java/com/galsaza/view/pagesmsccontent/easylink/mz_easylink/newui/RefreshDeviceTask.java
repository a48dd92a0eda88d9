/*
 * Runs on the fragment's main handler 10 s after WifiConfigTask and retries the device connection
 * through connectToSelectedDevice.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

class RefreshDeviceTask implements Runnable {
    final WifiConfigTask configTask;

    RefreshDeviceTask(WifiConfigTask configTask) {
        this.configTask = configTask;
    }

    @Override
    public void run() {
        configTask.scanTask.fragment.connectToSelectedDevice();
    }
}
