/*
 * Runs on uihd after a successful Spotify preset. It gives the dialog the slot's previous name and
 * image, then redraws the slot at callback.position with its new values.
 */
package com.galsaza.view.pagesmsccontent;

import presets.PresetItem;

class PresetSuccessRunnable implements Runnable {
    final PresetMusicsCallback callback;

    PresetSuccessRunnable(PresetMusicsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.handler.owner.dlgPreset.resolveSourceName(callback.previousName, callback.previousImageUrl);
        callback.handler.owner.dlgPreset.updatePreset(
                (PresetItem) callback.presets.get(callback.position));
    }
}
