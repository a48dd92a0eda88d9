/*
 * Runs on the fragment's main handler for each MaskPollTask tick. Once 15 seconds have passed
 * since the task started, it stops the timer and reports a timeout for the requested mode. Before
 * that, it sends one slave-list request to the router unless an earlier one is still waiting for
 * its MaskPollCallback.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;

import app.resources3.ResourceUtils;

class MaskPollRunnable implements Runnable {
    final MaskPollTask task;

    MaskPollRunnable(MaskPollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Example: for a start time of 1000 ms, a tick at 16000 ms gives 15000 and takes the
        // timeout path.
        if (System.currentTimeMillis() - this.task.startTime >= 15000) {
            this.task.timer.cancel();
            this.task.fragment.pollInProgress = false;
            this.task.fragment.refreshUi();
            this.task.fragment.dismissLoadingView();
            if (this.task.isMask) {
                WAApplication.instance.showDialogTip(this.task.fragment.getActivity(), true, ResourceUtils.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
            } else {
                WAApplication.instance.showDialogTip(this.task.fragment.getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
            }
            this.task.fragment.operationPending = false;
            WAApplication.instance.isSetupDone = true;
            return;
        }
        FragMenuContentRT fragMenuContentRT = this.task.fragment;
        // The callback clears this shared flag, so a slow reply makes later ticks skip instead of
        // stacking requests.
        if (fragMenuContentRT.pollInProgress) {
            return;
        }
        fragMenuContentRT.pollInProgress = true;
        DeviceGroupActions.getSlaveList(this.task.routerDevice, new MaskPollCallback(this));
    }
}
