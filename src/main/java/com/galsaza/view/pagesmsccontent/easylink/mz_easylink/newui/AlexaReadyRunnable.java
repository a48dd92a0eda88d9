/*
 * Posted after the Alexa check reports logged out; it opens the handler device's ready page with
 * the login flag false.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

class AlexaReadyRunnable implements Runnable {
    final AlexaAccountHandler owner;

    AlexaReadyRunnable(AlexaAccountHandler owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.owner.openAlexaReady(owner.deviceItem, false);
    }
}
