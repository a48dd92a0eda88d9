/*
 * Hosts a feedback screen that shows a debug-log sending fragment in a frame, choosing the H5 or
 * the native fragment by a config flag and passing the native one a device UUID taken from the
 * launching intent. While the screen is open it holds
 * MusicContentPagersActivity.sUpdateDialogShown at true. On destroy it posts a reset of that flag
 * 5 seconds later on a static main-looper handler. onCreate cancels any pending reset, so
 * reopening the screen within those 5 seconds keeps the flag set.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.local.FragSendDebugLogH5;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;

import java.lang.ref.WeakReference;

import config.AppConfig;
import app.statusbar.StatusBarUtils;

public class FeedbackActivity extends FragmentActivity {
    /**
     * Static and bound to the main looper, so the delayed reset still runs after this activity
     * instance is gone.
     */
    private static final Handler sFlagHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable instance, so removeCallbacks in onCreate matches the one posted by
     * onDestroy.
     */
    private static final Runnable sClearUpdateDialogFlag = new Runnable() {
        @Override
        public void run() {
            MusicContentPagersActivity.sUpdateDialogShown = false;
        }
    };
    Handler handler = new Handler();
    /**
     * Stays empty when the intent carries no UUID extra; only the native fragment receives it.
     */
    String deviceUuid = "";
    boolean feedbackShown = false;

    public void initData() {
    }

    public void initListeners() {
    }

    public void showFeedbackFragment() {
        feedbackShown = true;

        if (AppConfig.useH5Feedback) {
            FragSendDebugLogH5 frag = new FragSendDebugLogH5();
            frag.setFinishOnExit(true);
            com.zentalia.baseui.FragmentNavigator.showFragment(this, R.id.vfeedbackframe, new WeakReference<>(frag).get(), false);
        } else {
            SendDebugLogFragment frag = new SendDebugLogFragment();
            frag.setDeviceId(deviceUuid);
            frag.setFinishOnExit(true);
            com.zentalia.baseui.FragmentNavigator.showFragment(this, R.id.vfeedbackframe, new WeakReference<>(frag).get(), false);
        }
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("HW_Error_Device_UUID")) {
            deviceUuid = intent.getStringExtra("HW_Error_Device_UUID");
        }
        setContentView(R.layout.act_feed_back);

        StatusBarUtils.setupStatusBar(this);

        // Cancels a reset left pending by an earlier instance. For example, a screen closed at t=0
        // and reopened at t=3s would otherwise see the flag cleared at t=5s while still open.
        sFlagHandler.removeCallbacks(sClearUpdateDialogFlag);
        MusicContentPagersActivity.sUpdateDialogShown = true;

        showFeedbackFragment();

        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sFlagHandler.postDelayed(sClearUpdateDialogFlag, 5000L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
