/*
 * Posted after a failed login check, it opens the fragment's Alexa ready screen for the callback's
 * device, marked as not logged in.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

class ShowAlexaReadyOnErrorRunnable implements Runnable {
    final AlexaLoginCallback callback;

    ShowAlexaReadyOnErrorRunnable(AlexaLoginCallback alexaLoginCallback) {
        callback = alexaLoginCallback;
    }

    @Override
    public void run() {
        callback.fragment.showAlexaReady(callback.deviceItem, false);
    }
}
