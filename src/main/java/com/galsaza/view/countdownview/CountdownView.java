/*
 * start cancels any running timer, shows the starting time at once, and then lets a CountDownTimer
 * rewrite the text and notify the listener every interval. When the timer finishes, the view shows
 * 00:00:00 and reports 0. The interval is read only when start creates the timer.
 */
package com.galsaza.view.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows the time left as hh:mm:ss and counts it down; the interval listener is told the time left
 * (in milliseconds) every interval.
 */
public class CountdownView extends AppCompatTextView {
    public interface CountdownIntervalListener {
        void onInterval(CountdownView view, long leftTime);
    }

    private CountDownTimer timer;
    private long interval = 1000;
    private CountdownIntervalListener intervalListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownIntervalListener(long interval, CountdownIntervalListener listener) {
        // A new interval applies from the next start call; a timer that is already running is not
        // affected.
        this.interval = interval;
        this.intervalListener = listener;
    }

    public void start(long millis) {
        // Cancels the previous timer first so that two timers never write to the same text.
        stop();
        showTime(millis);
        // Zero or a negative time shows 00:00:00 without a timer and without calling the listener.
        if (millis <= 0) {
            return;
        }
        timer = new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
                if (intervalListener != null) {
                    intervalListener.onInterval(CountdownView.this, millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                showTime(0);
                if (intervalListener != null) {
                    intervalListener.onInterval(CountdownView.this, 0);
                }
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // Cleared so that calling stop again does nothing.
            timer = null;
        }
    }

    private void showTime(long millis) {
        // Rounds up to whole seconds: 1500 ms shows 00:00:02 and 3661000 ms shows 01:01:01. Hours
        // are not wrapped, so 100 hours shows 100:00:00.
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
