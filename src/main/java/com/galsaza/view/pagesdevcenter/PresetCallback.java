/*
 * Receives the result of a preset list query for DeviceContentActivity and shares its handler and
 * retryCount. On failure it hides loading, clears all pending handler work and, while retryCount
 * is below 8, posts a PresetRetryTask after 800 ms; with a count of 8 or more it resets the count
 * to 0 and stops. On success it resets the count, hides loading, clears pending work and posts a
 * PresetUpdateTask carrying the list.
 */
package com.galsaza.view.pagesdevcenter;

import com.galsaza.service.PlaybackQueueHelper;

import java.util.List;

import logging.Logger2;

class PresetCallback implements PlaybackQueueHelper.QueueListCallback {
    final DeviceContentActivity activity;
    final boolean refresh;

    PresetCallback(DeviceContentActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void onFailure(Throwable e) {
        activity.hideLoading();
        this.activity.handler.removeCallbacksAndMessages(null);
        Logger2.error("Device-Setting", "Device Content getKeyMapping error: " + e.getMessage() + "& retry index = " + this.activity.retryCount);
        if (this.activity.retryCount < 8) {
            this.activity.handler.postDelayed(new PresetRetryTask(this), 800L);
        } else {
            this.activity.retryCount = 0;
        }
    }

    @Override
    public void onSuccess(List presets) {
        this.activity.retryCount = 0;
        this.activity.hideLoading();
        if (this.activity.handler == null) {
            return;
        }

        this.activity.handler.removeCallbacksAndMessages(null);
        this.activity.handler.post(new PresetUpdateTask(this, presets));
    }
}
