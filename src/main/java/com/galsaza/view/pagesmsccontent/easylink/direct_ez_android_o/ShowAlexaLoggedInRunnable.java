/*
 * Posted after a logged-in result, it opens the fragment's Alexa ready screen for the callback's
 * device with login set to true.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

class ShowAlexaLoggedInRunnable implements Runnable {
    final AlexaLoginCallback callback;

    ShowAlexaLoggedInRunnable(AlexaLoginCallback alexaLoginCallback) {
        callback = alexaLoginCallback;
    }

    @Override
    public void run() {
        callback.fragment.showAlexaReady(callback.deviceItem, true);
    }
}
