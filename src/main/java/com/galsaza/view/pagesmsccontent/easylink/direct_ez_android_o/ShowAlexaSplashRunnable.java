/*
 * Posted only with a non-null profile, it opens the fragment's Alexa splash screen for the
 * callback's device, passing the profile captured when the callback fired.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.model.amazon.AlexaProfileInfo;

class ShowAlexaSplashRunnable implements Runnable {
    final AlexaLoginCallback callback;
    final AlexaProfileInfo profileInfo;

    ShowAlexaSplashRunnable(AlexaLoginCallback alexaLoginCallback, AlexaProfileInfo alexaProfileInfo) {
        callback = alexaLoginCallback;
        profileInfo = alexaProfileInfo;
    }

    @Override
    public void run() {
        callback.fragment.showAlexaSplash(callback.deviceItem, profileInfo);
    }
}
