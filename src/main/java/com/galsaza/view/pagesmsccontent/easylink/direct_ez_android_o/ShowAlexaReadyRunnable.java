/*
 * Posted when the device is not logged in, it opens the fragment's Alexa ready screen for the
 * callback's device with login set to false.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

class ShowAlexaReadyRunnable implements Runnable {
    final AlexaLoginCallback callback;

    ShowAlexaReadyRunnable(AlexaLoginCallback alexaLoginCallback) {
        callback = alexaLoginCallback;
    }

    @Override
    public void run() {
        callback.fragment.showAlexaReady(callback.deviceItem, false);
    }
}
