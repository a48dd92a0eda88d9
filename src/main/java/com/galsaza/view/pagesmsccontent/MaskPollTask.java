/*
 * Timer task for the mask/unmask poll that holds the poll's state: fragment, start time, its own
 * timer, the requested mode, the router and the target device. On each tick it only posts a
 * MaskPollRunnable to the fragment's main handler, so the checks and UI work run on that handler's
 * thread.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.model.DeviceItem;

import java.util.Timer;
import java.util.TimerTask;

class MaskPollTask extends TimerTask {
    final FragMenuContentRT fragment;
    final long startTime;
    final Timer timer;
    final boolean isMask;
    final DeviceItem routerDevice;
    final DeviceItem targetDevice;

    MaskPollTask(FragMenuContentRT fragment, long startTime, Timer timer, boolean isMask, DeviceItem routerDevice, DeviceItem targetDevice) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.timer = timer;
        this.isMask = isMask;
        this.routerDevice = routerDevice;
        this.targetDevice = targetDevice;
    }

    @Override
    public void run() {
        this.fragment.mainHandler.post(new MaskPollRunnable(this));
    }
}
