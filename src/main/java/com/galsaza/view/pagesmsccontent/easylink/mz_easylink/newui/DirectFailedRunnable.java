/*
 * Runs on the UI thread after a failed direct connect and hides the link animation. When Wi-Fi
 * switching is enabled and the fragment is still attached, it also moves the setup activity to the
 * direct-failed step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.view.View;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

class DirectFailedRunnable implements Runnable {
    final DirectConnectCallback callback;
    DirectFailedRunnable(DirectConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.network.linkImage.setVisibility(View.INVISIBLE);
        if (AppConfig.wifiSwitchEnabled && callback.network.getActivity() != null) {
            ((LinkDeviceAddActivity)callback.network.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }
    }
}
