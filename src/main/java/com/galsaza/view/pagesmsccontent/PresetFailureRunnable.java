/*
 * Runs after a failed Spotify preset. It redraws the slot at callback.position, which
 * PresetMusicsCallback has already cleared, in the owner's preset dialog.
 */
package com.galsaza.view.pagesmsccontent;

import presets.PresetItem;

class PresetFailureRunnable implements Runnable {
    final PresetMusicsCallback callback;

    PresetFailureRunnable(PresetMusicsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.handler.owner.dlgPreset.updatePresetAt(
                (PresetItem) callback.presets.get(callback.position), callback.position);
    }
}
