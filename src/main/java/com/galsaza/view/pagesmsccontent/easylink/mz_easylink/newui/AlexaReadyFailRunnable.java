/*
 * Posted after a failed Alexa login check; it opens the handler device's Alexa ready page in the
 * logged-out state.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

class AlexaReadyFailRunnable implements Runnable {
    final AlexaAccountHandler owner;

    AlexaReadyFailRunnable(AlexaAccountHandler owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.owner.openAlexaReady(owner.deviceItem, false);
    }
}
