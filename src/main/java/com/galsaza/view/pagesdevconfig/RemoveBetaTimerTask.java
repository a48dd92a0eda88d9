/*
 * Runs on the RemoveBetaListener Timer thread 3 s after leaving beta. It hides loading, opens the
 * update-check page and finishes AboutDeviceActivity with a right slide-out.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.AudioPro.R;

import java.util.TimerTask;

class RemoveBetaTimerTask extends TimerTask {
    final RemoveBetaListener listener;

    RemoveBetaTimerTask(RemoveBetaListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.hideLoading();
        listener.activity.openUpdateCheck();
        listener.activity.finish();
        listener.activity.overridePendingTransition(0, R.anim.push_right_out);
    }
}
