/*
 * Runs as a sticky service that nothing binds to and that listens for two broadcasts: when the
 * screen turns off it adds a full-screen black TextClock window over the lock screen, and when the
 * user unlocks, or taps the clock, the window is removed. The overlay field is the only shared
 * state and marks whether the window is attached, so showing twice or hiding twice does nothing.
 * The receiver is registered in onCreate and unregistered in onDestroy, which also removes any
 * clock still shown.
 */
package com.galsaza.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextClock;

/**
 * The lock screen widget: while the service runs, turning the screen off puts a full-screen clock
 * overlay over the lock screen (when the widget is on and overlays are allowed); unlocking removes it.
 */
public class LockService extends Service {

    private WindowManager windowManager;
    private TextClock overlay;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showOverlay();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                hideOverlay();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receiver again.
        return START_STICKY;
    }

    private void showOverlay() {
        // Nothing is shown when a clock is already attached, when the widget is switched off, or
        // when the system has not granted the draw-over-apps permission; this reads the system
        // setting, not the stored overlay_granted flag.
        if (overlay != null || !LockManager.getInstance().isLockEnabled() || !Settings.canDrawOverlays(this)) {
            return;
        }
        overlay = new TextClock(this);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(64);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(Color.BLACK);
        overlay.setOnClickListener(v -> hideOverlay());
        // FLAG_SHOW_WHEN_LOCKED lets the window appear above the keyguard, and the
        // TYPE_APPLICATION_OVERLAY window type needs the permission checked above.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.OPAQUE);
        windowManager.addView(overlay, params);
    }

    private void hideOverlay() {
        if (overlay != null) {
            windowManager.removeView(overlay);
            // Clearing the field lets the next screen-off add a fresh clock.
            overlay = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        hideOverlay();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
