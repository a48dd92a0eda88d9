/*
 * Runs after a sleep timer is set successfully: it hides the loading indicator, finds the shutdown
 * text, switch and range bar in the options adapter, and posts a TimerTickRunnable carrying them
 * to the dialog's handler.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;
import android.widget.Switch;
import android.widget.TextView;

import com.views.view.seekbar.rbalarm.AlarmRangeBar;

import p9.ThreadUtils2;

class RefreshTimerRunnable implements Runnable {
    final SetTimerCallback callback;

    RefreshTimerRunnable(SetTimerCallback callback) {
        this.callback = callback;
    }

    public void run() {
        ThreadUtils2.hideLoading((Activity) this.callback.dlgOptions.context);
        DeviceOptionsAdapter adapter = callback.dlgOptions.getOptionsAdapter();
        // Without an adapter no views are updated and no countdown starts.
        if (adapter == null) return;

        TextView textView = adapter.findShutdownDisplayer();
        Switch toggle = adapter.findShutdownSwitch();
        AlarmRangeBar rangeBar = adapter.findShutdownRangeBar();


        callback.dlgOptions.handler.post(new TimerTickRunnable(this, textView, rangeBar, toggle));
    }
}
