/*
 * Runs on the fragment's handler ten seconds after ApplyWifiConfigRunnable. It removes the loading
 * view and calls onWifiSwitched, which connects to the selected device through WifiConnector.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

class PostConfigRunnable implements Runnable {
    final ApplyWifiConfigRunnable applyRunnable;
    PostConfigRunnable(ApplyWifiConfigRunnable applyRunnable) {
        this.applyRunnable = applyRunnable;
    }

    @Override
    public void run() {
        applyRunnable.task.network.dismissLoadingView();
        applyRunnable.task.network.onWifiSwitched();
    }
}
