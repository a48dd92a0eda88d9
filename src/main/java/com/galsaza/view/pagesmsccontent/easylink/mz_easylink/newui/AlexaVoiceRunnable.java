/*
 * Posted after the Alexa check reports logged in. It makes the same project split as the new-flow
 * branch in onActivityResult, so both paths agree on where a device goes.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

class AlexaVoiceRunnable implements Runnable {
    final AlexaAccountHandler owner;

    AlexaVoiceRunnable(AlexaAccountHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Example: a project of "AudioPro_C5_Alexa" followed by any suffix goes to the ready page
        // marked logged in, and every other project goes to the voice page.
        if (!owner.deviceItem.project.startsWith("AudioPro_C5_Alexa")) {
            owner.owner.openAlexaVoice(owner.deviceItem);
        } else {
            owner.owner.openAlexaReady(owner.deviceItem, true);
        }
    }
}
