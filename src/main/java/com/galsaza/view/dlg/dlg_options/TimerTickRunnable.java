/*
 * Updates the shutdown views with the seconds carried by the SetTimerCallback and restarts the
 * dialog's shared countdownTimer. Any existing countdown is cancelled and cleared before a new one
 * is created, so the old timer is not left running beside the new one.
 */
package com.galsaza.view.dlg.dlg_options;

import android.widget.Switch;
import android.widget.TextView;

import com.views.view.seekbar.rbalarm.AlarmRangeBar;

class TimerTickRunnable implements Runnable {
    final RefreshTimerRunnable refresh;
    final TextView textView;
    final AlarmRangeBar rangeBar;
    final Switch toggle;

    TimerTickRunnable(RefreshTimerRunnable callback, TextView textView, AlarmRangeBar rangeBar, Switch toggle) {
        refresh = callback;
        this.textView = textView;
        this.rangeBar = rangeBar;
        this.toggle = toggle;
    }

    public void run() {
        if (textView != null) {
            // Zero or fewer seconds means no timer: the text is cleared, the countdown is stopped,
            // the range bar is reset to index 0, and the return skips starting a new countdown.
            if (this.refresh.callback.seconds <= 0) {
                textView.setText("");
                if (this.refresh.callback.dlgOptions.countDownTimer != null) {
                    this.refresh.callback.dlgOptions.countDownTimer.cancel();
                    this.refresh.callback.dlgOptions.countDownTimer = null;
                }
                if (rangeBar != null) {
                    rangeBar.setThumbIndices(0);
                }
                return;
            }
            if (toggle != null) {
                toggle.setChecked(true);
            }
            textView.setText(this.refresh.callback.dlgOptions.formatDuration(this.refresh.callback.seconds));
        }
        // Also reached when textView is null, in which case the zero check above is skipped.
        if (this.refresh.callback.dlgOptions.countDownTimer != null) {
            this.refresh.callback.dlgOptions.countDownTimer.cancel();
            this.refresh.callback.dlgOptions.countDownTimer = null;
        }
        // Counts down the whole duration in 1000 ms steps; 5400 seconds gives 5,400,000 ms.
        this.refresh.callback.dlgOptions.countDownTimer = this.refresh.callback.dlgOptions.new SleepCountdownTimer((long) (this.refresh.callback.seconds * 1000), 1000);
        this.refresh.callback.dlgOptions.countDownTimer.start();
    }
}
