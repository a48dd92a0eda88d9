/*
 * Receives the result of the Alexa login-state check started by FragEasyLinkNewSuccess.loginAlexa.
 * Each outcome first dismisses the page's loading view, then posts a runnable on the page's
 * handler: the splash page for a profile, the voice or ready page after login, or the logged-out
 * ready page after logout or failure. A null profile opens nothing and leaves the user on the
 * success page.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;

import alexa.AlexaAccountCallback;
import app.resources3.ResourceUtils;

class AlexaAccountHandler implements AlexaAccountCallback {
    final FragEasyLinkNewSuccess owner;
    final DeviceItem deviceItem;

    AlexaAccountHandler(FragEasyLinkNewSuccess owner, DeviceItem deviceItem) {
        this.owner = owner;
        this.deviceItem = deviceItem;
    }
    @Override
    public void onProfileInfo(AlexaProfileInfo info) {
        owner.dismissLoadingView();
        if (info == null) return;
        owner.handler.post(new AlexaSplashRunnable(this, info));
    }

    @Override
    public void onLoggedIn() {
        owner.dismissLoadingView();
        owner.handler.post(new AlexaVoiceRunnable(this));
    }

    @Override
    public void onFailure(Exception e) {
        owner.dismissLoadingView();
        WAApplication.instance.showDialogTip(owner.getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
        owner.handler.post(new AlexaReadyFailRunnable(this));
    }

    @Override
    public void onLoggedOut() {
        owner.dismissLoadingView();
        owner.handler.post(new AlexaReadyRunnable(this));
    }
}
