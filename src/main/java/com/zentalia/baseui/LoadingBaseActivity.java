/*
 * Activity base that shows and hides a LoadingView over the view returned by getLoadingTarget. The
 * LoadingView is built lazily on first use, by show or by dismiss, and then reused, so it stays
 * bound to the first non-null target. Every call runs its work through ThreadUtils2.runOnUiThread
 * and does nothing while the target is null.
 */
package com.zentalia.baseui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalia.view.loadingview.LoadingView;

import p9.ThreadUtils2;

public abstract class LoadingBaseActivity extends AppCompatActivity {

    private LoadingView loadingView;

    public void dismissLoadingView() {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getLoadingTarget() != null) {
                    if (loadingView == null)
                        loadingView = LoadingView.newBuilder(getLoadingTarget()).build();
                    loadingView.dismiss();
                }
            }
        });

    }
    protected  abstract View getLoadingTarget();

    public void showLoadingView() {
        // Defaults are a timeout of 0L and an empty label, which is still passed to changeLabel.
        showLoadingView(0L, "");
    }

    public void showLoadingView(long timeout) {
        showLoadingView(timeout, "");
    }

    public void showLoadingView(final long timeout, final String loadingText) {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getLoadingTarget() != null) {
                    if (loadingView == null)
                        loadingView = LoadingView.newBuilder(getLoadingTarget()).build();
                    loadingView.changeLabel(loadingText);
                    loadingView.show(timeout);
                }
            }
        });
    }

    public void showLoadingView(final String loadingText) {
        showLoadingView(0,loadingText);
    }
}
