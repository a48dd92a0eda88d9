/*
 * Runs on the main thread after a failed Alexa login. It opens the Alexa ready page in the
 * not-logged-in state, then shows the failure tip over the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.app.WAApplication;

import app.resources3.ResourceUtils;

class AmazonLoginFailedRunnable implements Runnable {
    final AmazonLoginCallback callback;

    AmazonLoginFailedRunnable(AmazonLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.network.showAmazonReadyInfo(callback.item, false);
        WAApplication.instance.showDialogTip(
                callback.network.getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
    }
}
