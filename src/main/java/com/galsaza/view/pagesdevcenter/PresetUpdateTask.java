/*
 * Runnable posted on the activity's handler that passes the fetched preset list and the callback's
 * refresh flag to updatePresets.
 */
package com.galsaza.view.pagesdevcenter;

import java.util.List;

class PresetUpdateTask implements Runnable {
    final PresetCallback presetCallback;
    final List presets;

    PresetUpdateTask(PresetCallback callback, List presetList) {
        this.presetCallback = callback;
        this.presets = presetList;
    }

    @Override
    public void run() {
        PresetCallback callback = presetCallback;
        callback.activity.updatePresets(callback.refresh, presets);
    }
}
