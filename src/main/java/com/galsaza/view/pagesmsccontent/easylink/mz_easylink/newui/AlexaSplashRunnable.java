/*
 * Posted when the Alexa check returns a non-null profile; it opens the splash page for the
 * handler's device and hands it the stored profile.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.amazon.AlexaProfileInfo;

class AlexaSplashRunnable implements Runnable {
    final AlexaAccountHandler owner;
    final AlexaProfileInfo profile;

    AlexaSplashRunnable(AlexaAccountHandler owner, AlexaProfileInfo profile) {
        this.owner = owner;
        this.profile = profile;
    }
    @Override
    public void run() {
        owner.owner.openAlexaSplash(owner.deviceItem, profile);
    }
}
