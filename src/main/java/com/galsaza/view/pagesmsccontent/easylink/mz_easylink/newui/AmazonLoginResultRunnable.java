/*
 * Opens the Alexa ready page in the logged-in state when the info message is "login", and in the
 * not-logged-in state when it is "not login". Any other message leaves the current page as it is.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.amazon.AmazonLoginInfo;

class AmazonLoginResultRunnable implements Runnable {
    final AmazonLoginCallback callback;
    final AmazonLoginInfo info;
    AmazonLoginResultRunnable(AmazonLoginCallback callback,
                              AmazonLoginInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        if (info.msg.equals("login")) {
            callback.network.showAmazonReadyInfo(callback.item, true);
        } else if (info.msg.equals("not login")) {
            callback.network.showAmazonReadyInfo(callback.item, false);
        }
    }
}
