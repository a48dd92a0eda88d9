/*
 * Runnable that, when run, calls the firmware-based update check on the activity passed to its
 * constructor.
 */
package com.galsaza.view.pagesmsccontent;

final class CheckUpdateTask implements Runnable {
    private final MusicContentPagersActivity activity;

    CheckUpdateTask(MusicContentPagersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkDeviceFirmwareUpdate();
    }
}
