/*
 * Reports the result of the Alexa login-status query started from the success page. Each outcome
 * is handed to the fragment's main-thread handler: a failure as a LoginFailTask, a result as a
 * LoginResultTask. Nothing is posted when the handler is null.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AmazonLoginInfo;

import alexa.AlexaAccountApi;

class AlexaLoginCallback implements AlexaAccountApi.AlexaLoginCallback {
    final DeviceItem device;
    final FragEasyNewLinkSuccess fragment;

    AlexaLoginCallback(FragEasyNewLinkSuccess fragment, DeviceItem deviceItem) {

        this.fragment = fragment;
        this.device = deviceItem;
    }

    @Override
    public void onFailure(int code, Exception exception) {
        if (fragment.handler == null)
            return;
        fragment.handler.post(new LoginFailTask(this));
    }

    @Override
    public void onResult(AmazonLoginInfo ai) {
        // Both callbacks check the handler before posting.
        if (fragment.handler == null)
            return;
        fragment.handler.post(new LoginResultTask(this, ai));
    }
}
