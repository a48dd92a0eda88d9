/*
 * Runs on the UI thread after a failed access-point request; only when
 * AppConfig.showConnectFailedOnError is set does it clear linkInProgress and, if the fragment is
 * still attached, open the connect-failed step.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

class ConnectFailedTask implements Runnable {

    final ApConnectCallback connectCallback;

    ConnectFailedTask(ApConnectCallback connectCallback2) {
        this.connectCallback = connectCallback2;
    }

    @Override
    public void run() {
        if (AppConfig.showConnectFailedOnError) {
	        LinkDeviceAddActivity.linkInProgress = false;
	        LinkDeviceAddActivity activity = (LinkDeviceAddActivity)this.connectCallback.owner.getActivity();
	        if (activity != null) {
	            activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
	        }
        }
    }
}
