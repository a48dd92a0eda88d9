/*
 * Runs on the fragment's handler after a successful request and picks the next page from
 * loginInfo.msg.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.model.amazon.AmazonLoginInfo;

class LoginResultRunnable implements Runnable {
    final AlexaLoginCallback callback;
    final AmazonLoginInfo loginInfo;

    LoginResultRunnable(AlexaLoginCallback callback, AmazonLoginInfo loginInfo) {
        this.callback = callback;
        this.loginInfo = loginInfo;
    }

    @Override
    public void run() {
        // A msg of "login" opens the voice page and "not login" opens the ready page as logged
        // out; any other value leaves the current page in place.
        if (loginInfo.msg.equals("login")) {
            callback.fragment.showAmazonVoicePage(callback.deviceItem);
        } else if (loginInfo.msg.equals("not login")) {
            callback.fragment.showAlexaReadyPage(callback.deviceItem, false);
        }
    }
}
