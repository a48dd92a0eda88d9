/*
 * Adapts the AlexaAccountApi login callback for FragEasyConnSuccess. Each result is posted to the
 * fragment's handler as a Runnable, and that Runnable reads this callback's fragment and
 * deviceItem fields. Failure goes to LoginFailRunnable and success to LoginResultRunnable.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AmazonLoginInfo;

import alexa.AlexaAccountApi;

class AlexaLoginCallback implements AlexaAccountApi.AlexaLoginCallback {
    final FragEasyConnSuccess fragment;
    final DeviceItem deviceItem;

    AlexaLoginCallback(FragEasyConnSuccess fragment, DeviceItem deviceItem) {
        this.fragment = fragment;
        this.deviceItem = deviceItem;
    }

    @Override
    public void onFailure(int statusCode, Exception error) {
        fragment.handler.post(new LoginFailRunnable(this));
    }

    @Override
    public void onSuccess(AmazonLoginInfo loginInfo) {
        // On success the loading view closes here, before the handler runs LoginResultRunnable; on
        // failure LoginFailRunnable closes it after showing its fallback page.
        fragment.dismissLoadingView();
        if (fragment.handler == null) {
            return;
        }
        fragment.handler.post(new LoginResultRunnable(this, loginInfo));
    }
}
