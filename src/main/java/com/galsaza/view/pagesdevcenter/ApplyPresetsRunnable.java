/*
 * Hands a fetched preset list to the activity on its handler's thread, together with the
 * callback's refresh flag, which picks between a full rebind and a redraw of single rows.
 */
package com.galsaza.view.pagesdevcenter;

import java.util.List;

class ApplyPresetsRunnable implements Runnable {
    final KeyMappingCallback callback;
    final List presets;

    ApplyPresetsRunnable(KeyMappingCallback callback, List presets) {
        this.callback = callback;
        this.presets = presets;
    }

    @Override
    public void run() {
        callback.activity.applyPresetList(callback.refresh, presets);
    }
}
