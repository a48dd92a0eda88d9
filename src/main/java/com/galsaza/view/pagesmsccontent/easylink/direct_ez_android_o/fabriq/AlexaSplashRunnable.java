/*
 * Posted once the Alexa profile loads; carries that profile with the callback's device and hands
 * both to the fragment's showAlexaSplash to open the splash.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import com.galsaza.model.amazon.AlexaProfileInfo;

class AlexaSplashRunnable implements Runnable {
    final AlexaLoginCallback loginCallback;
    final AlexaProfileInfo info;

    AlexaSplashRunnable(AlexaLoginCallback loginCallback, AlexaProfileInfo info) {
        this.loginCallback = loginCallback;
        this.info = info;
    }

    public void run() {
        this.loginCallback.fragment.showAlexaSplash(this.loginCallback.deviceItem, this.info);
    }
}
