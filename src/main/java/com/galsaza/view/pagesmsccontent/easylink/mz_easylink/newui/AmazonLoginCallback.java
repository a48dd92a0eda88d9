/*
 * Receives the result of the Alexa login started by startAlexaLogin and hands it to the fragment's
 * main-looper handler. A failure posts AmazonLoginFailedRunnable. A success posts
 * AmazonLoginResultRunnable with the login info, unless the handler is null, in which case the
 * result is dropped.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AmazonLoginInfo;

import alexa.AlexaAccountApi;

class AmazonLoginCallback implements AlexaAccountApi.AlexaLoginCallback {
    final FragEasyLinkNewConnectNetwork network;
    final DeviceItem item;
    AmazonLoginCallback(FragEasyLinkNewConnectNetwork network,
                               DeviceItem item) {
        this.network = network;
        this.item = item;
    }

    @Override
    public void onLoginFailed(int avsResponseCode, Exception e) {
        network.handler.post(new AmazonLoginFailedRunnable(this));
    }

    @Override
    public void onLoginSuccess(AmazonLoginInfo args) {
        if (network.handler == null)
            return;
        network.handler.post(new AmazonLoginResultRunnable(this, args));
    }
}
