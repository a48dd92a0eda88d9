/*
 * Receives one device row's firmware update callbacks, logs each status and percent, and posts
 * them to the UI thread as an UpgradeStatusTask. It keeps the list, the row index and the manager
 * so the task can change that row and stop the update.
 */
package com.galsaza.view.pagesdevconfig;

import app.deviceupdate.FirmwareUpdateManager;
import app.deviceupdate.OnUpdateProgressListener;

import java.util.List;

import logging.Logger2;

class UpgradeProgressListener implements OnUpdateProgressListener {
    final DeviceFabriqUpgradeActivity activity;
    final List items;
    final int position;
    final FirmwareUpdateManager updateManager;

    UpgradeProgressListener(DeviceFabriqUpgradeActivity activity, List items, int position, FirmwareUpdateManager updateManager) {
        this.activity = activity;
        this.items = items;
        this.position = position;
        this.updateManager = updateManager;
    }

    @Override
    public void onProgress(final int status, final int progress) {
        Logger2.e("FIRMWARE-UPDATE", "status=" + status + "||progress=" + progress);

        // Each callback becomes a separate task, so rows are changed only on the UI thread and in
        // the order the reports arrive.
        activity.runOnUiThread(new UpgradeStatusTask(this, status, progress));

    }
}
