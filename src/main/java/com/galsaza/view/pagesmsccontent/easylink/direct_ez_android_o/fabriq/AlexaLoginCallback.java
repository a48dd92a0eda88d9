/*
 * Receives the result of the Alexa account check started by
 * FragFabriqDirectConnectSuccess.startAlexaLogin. For each of the four outcomes it closes the
 * fragment's loading view and posts a runnable to the fragment's uiHandler to switch screens. An
 * error or no login opens the ready-info screen with login false, and a login opens it with true.
 * A loaded profile opens the splash screen with that profile.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;

import alexa.AlexaAccountCallback;

class AlexaLoginCallback implements AlexaAccountCallback {
    final FragFabriqDirectConnectSuccess fragment;
    final DeviceItem deviceItem;

    AlexaLoginCallback(FragFabriqDirectConnectSuccess fragment, DeviceItem deviceItem) {
        this.fragment = fragment;
        this.deviceItem = deviceItem;
    }

    @Override
    public void onError(Exception exception) {
        this.fragment.dismissLoadingView();
        this.fragment.uiHandler.post(new AlexaReadyRetryRunnable(this));
    }

    @Override
    public void onLoggedIn() {
        this.fragment.dismissLoadingView();
        this.fragment.uiHandler.post(new AlexaLoginReadyRunnable(this));
    }

    @Override
    public void onNotLoggedIn() {
        this.fragment.dismissLoadingView();
        this.fragment.uiHandler.post(new AlexaReadyRunnable(this));
    }

    @Override
    public void onProfileLoaded(AlexaProfileInfo info) {
        this.fragment.dismissLoadingView();
        this.fragment.uiHandler.post(new AlexaSplashRunnable(this, info));
    }
}
