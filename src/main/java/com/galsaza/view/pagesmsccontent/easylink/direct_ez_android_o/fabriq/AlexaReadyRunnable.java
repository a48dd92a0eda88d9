/*
 * Posted when no account is logged in; opens the Alexa ready-info screen for the device with login
 * false.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

class AlexaReadyRunnable implements Runnable {
    final AlexaLoginCallback loginCallback;

    AlexaReadyRunnable(AlexaLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void run() {
        this.loginCallback.fragment.showAlexaReadyInfo(this.loginCallback.deviceItem, false);
    }
}
