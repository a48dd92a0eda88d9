/*
 * Receives the result of an Alexa login-status check for one device. Each result first hides the
 * fragment's loading view, then usually posts a runnable to the fragment's handler that swaps in
 * the Alexa ready or splash screen.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;

import alexa.AlexaAccountCallback;

import app.resources3.ResourceUtils;

class AlexaLoginCallback implements AlexaAccountCallback {
    final FragDirectConnectSuccess fragment;
    final DeviceItem deviceItem;

    AlexaLoginCallback(FragDirectConnectSuccess fragDirectConnectSuccess, DeviceItem deviceItem) {
        fragment = fragDirectConnectSuccess;
        this.deviceItem = deviceItem;
    }

    @Override
    public void onFailure(Exception e) {
        fragment.dismissLoadingView();
        // A failure shows the failure tip at once, then still moves on to the ready screen, marked
        // as not logged in.
        WAApplication.instance.showDialogTip(fragment.getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
        fragment.handler.post(new ShowAlexaReadyOnErrorRunnable(this));
    }

    @Override
    public void onLoggedIn() {
        fragment.dismissLoadingView();
        fragment.handler.post(new ShowAlexaLoggedInRunnable(this));
    }

    @Override
    public void onNotLoggedIn() {
        fragment.dismissLoadingView();
        fragment.handler.post(new ShowAlexaReadyRunnable(this));
    }

    @Override
    public void onProfileInfo(AlexaProfileInfo alexaProfileInfo) {
        fragment.dismissLoadingView();
        // With no profile nothing is posted, so the success screen stays in place.
        if (alexaProfileInfo == null) {
            return;
        }
        fragment.handler.post(new ShowAlexaSplashRunnable(this, alexaProfileInfo));
    }

}
