package com.galsaza.view.pagesdevcenter;

/** Asks for the preset list again after a failed query, with the same refresh flag. */
class PresetRetryTask implements Runnable {
    final PresetCallback callback;

    PresetRetryTask(PresetCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.loadPresets(callback.refresh);
    }
}
