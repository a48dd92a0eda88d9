/*
 * Receives the device's preset list for the activity. On success it resets the retry count, hides
 * loading, clears pending handler work and posts an ApplyPresetsRunnable with its refresh flag. On
 * failure it schedules a full status refresh after 800 ms while retryCount is below 8, which
 * allows eight fetch attempts after onResume before giving up.
 */
package com.galsaza.view.pagesdevcenter;

import com.galsaza.service.PlaybackQueueHelper;

import java.util.List;

import logging.Logger2;

class KeyMappingCallback implements PlaybackQueueHelper.QueueListCallback {
    final DeviceMuzo2PresetContentActivity activity;
    final boolean refresh;

    KeyMappingCallback(DeviceMuzo2PresetContentActivity activity, boolean afterChanged) {
        this.activity = activity;
        this.refresh = afterChanged;
    }

    @Override
    public void onSuccess(List ctx) {
        activity.retryCount = 0;
        activity.hideLoading();

        if (activity.handler == null) {
            return;
        }
        // Clears pending posts, such as a queued retry, before posting the new list.
        activity.handler.removeCallbacksAndMessages(null);
        activity.handler.post(new ApplyPresetsRunnable(this, ctx));
    }

    @Override
    public void onFailure(Throwable e) {
        activity.hideLoading();
        activity.handler.removeCallbacksAndMessages(null);
        Logger2.e("Device-Setting", "Device Content getKeyMapping error: " + e.getMessage() + "& retry index = " + activity.retryCount);

        if (activity.retryCount < 8) {
            activity.handler.postDelayed(new RetryStatusRunnable(this), 800);
        } else {
            activity.retryCount = 0;
        }


    }

}
