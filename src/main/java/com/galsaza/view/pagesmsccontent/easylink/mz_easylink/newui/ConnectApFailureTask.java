/*
 * Runs on the UI thread after ConnectApCallback reports a failure. Only in the new setup flow, and
 * only while the fragment is still attached, does it clear linkInProgress and send
 * LinkDeviceAddActivity to the direct-failed step; otherwise it does nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import logging.Logger2;

class ConnectApFailureTask implements Runnable {
    final ConnectApCallback callback;

    ConnectApFailureTask(ConnectApCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (AppConfig.isNewSetupFlow && callback.fragment.getActivity() != null && callback.fragment.isAdded()) {
            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig setupIsFailed ---onFailure");
            LinkDeviceAddActivity.linkInProgress = false;
            ((LinkDeviceAddActivity) callback.fragment.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }
    }
}
