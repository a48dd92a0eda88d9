/*
 * Runs on the success page's handler with the Alexa status answer. A msg of "login" opens the
 * ready page as logged in and "not login" opens it as logged out; any other msg opens nothing. It
 * then removes itself from the handler.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import com.galsaza.model.amazon.AmazonLoginInfo;

class LoginResultTask implements Runnable {
    final AmazonLoginInfo info;
    final AlexaLoginCallback callback;

    LoginResultTask(AlexaLoginCallback alexaLoginCallback, AmazonLoginInfo ai) {
        callback = alexaLoginCallback;
        info = ai;
    }

    @Override
    public void run() {
        if (info.msg.equals("login"))
            callback.fragment.openAlexaReadyPage(callback.device, true);
        else if (info.msg.equals("not login"))
            callback.fragment.openAlexaReadyPage(callback.device, false);
        callback.fragment.handler.removeCallbacks(this);
    }
}
