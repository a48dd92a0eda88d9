/*
 * Posted after an account-check error; opens the fragment's Alexa ready-info screen for the device
 * with login set to false.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

class AlexaReadyRetryRunnable implements Runnable {
    final AlexaLoginCallback loginCallback;

    AlexaReadyRetryRunnable(AlexaLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void run() {
        this.loginCallback.fragment.showAlexaReadyInfo(this.loginCallback.deviceItem, false);
    }
}
