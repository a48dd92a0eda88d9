/*
 * Main-thread step of the multi-room join poll. After 35 seconds it cancels the timer and reports
 * a multi-room timeout. Before that, it asks the master for its slave list unless an earlier
 * request is still pending.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;

import app.resources3.ResourceUtils;

class MultiRoomPollRunnable implements Runnable {
    final MultiRoomPollTask task;

    MultiRoomPollRunnable(MultiRoomPollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The limit is 35 seconds here, against 15 for mask polls. Example: a start of 0 times out
        // on the first tick at or after 35000 ms.
        if (System.currentTimeMillis() - this.task.startTime >= 35000) {
            this.task.timer.cancel();
            this.task.fragment.pollInProgress = false;
            this.task.fragment.refreshUi();
            this.task.fragment.dismissLoadingView();
            WAApplication.instance.showDialogTip(this.task.fragment.getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
            this.task.fragment.operationPending = false;
            WAApplication.instance.isSetupDone = true;
            return;
        }
        FragMenuContentRT fragMenuContentRT = this.task.fragment;
        if (fragMenuContentRT.pollInProgress) {
            return;
        }
        fragMenuContentRT.pollInProgress = true;
        DeviceGroupActions.getSlaveList(this.task.masterDevice, new MultiRoomPollCallback(this));
    }
}
