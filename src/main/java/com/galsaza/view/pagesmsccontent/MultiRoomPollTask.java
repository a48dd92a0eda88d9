/*
 * Timer task that holds the state of a multi-room join poll: the master, the joining slave, the
 * start time and its own timer. On each tick it only posts a MultiRoomPollRunnable to the
 * fragment's main handler, so the work runs on that handler's thread.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.model.DeviceItem;

import java.util.Timer;
import java.util.TimerTask;

class MultiRoomPollTask extends TimerTask {
    final FragMenuContentRT fragment;
    final long startTime;
    final Timer timer;
    final DeviceItem masterDevice;
    final DeviceItem slaveDevice;

    MultiRoomPollTask(FragMenuContentRT fragment, long startTime, Timer timer, DeviceItem masterDevice, DeviceItem slaveDevice) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.timer = timer;
        this.masterDevice = masterDevice;
        this.slaveDevice = slaveDevice;
    }

    @Override
    public void run() {
        this.fragment.mainHandler.post(new MultiRoomPollRunnable(this));
    }
}
