/*
 * Posted after a logged-in result; opens the fragment's Alexa ready-info screen for the device
 * with login set to true.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

class AlexaLoginReadyRunnable implements Runnable {
    final AlexaLoginCallback loginCallback;

    AlexaLoginReadyRunnable(AlexaLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void run() {
        this.loginCallback.fragment.showAlexaReadyInfo(this.loginCallback.deviceItem, true);
    }
}
