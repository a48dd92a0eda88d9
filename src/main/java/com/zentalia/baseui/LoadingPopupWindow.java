/*
 * Popup window base with a loading indicator anchored on getLoadingAnchor(). The LoadingView is
 * created on the first show or dismiss and then reused, and all work runs through
 * ThreadUtils2.runOnUiThread.
 */
package com.zentalia.baseui;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.zentalia.view.loadingview.LoadingView;

import p9.ThreadUtils2;

public abstract class LoadingPopupWindow extends PopupWindow {

    private LoadingView loadingView;

    public LoadingPopupWindow(Context context) {
        super(context);
    }

    public void dismissLoading() {
        ThreadUtils2.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null anchor makes the call do nothing; once built, the view stays tied to the
                // first anchor seen.
                if (getLoadingAnchor() != null) {
                    if (loadingView == null)
                        loadingView = LoadingView.newBuilder(getLoadingAnchor()).build();
                    loadingView.dismiss();
                }
            }
        });
    }

    protected abstract View getLoadingAnchor();

    public void showLoading() {
        // Defaults to a timeout of 0L and an empty label.
        showLoading(0L,"");
    }

    public void showLoading(long timeout,String loadingText) {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getLoadingAnchor() != null) {
                    if (loadingView == null)
                        loadingView = LoadingView.newBuilder(getLoadingAnchor()).build();
                    loadingView.changeLabel(loadingText);
                    loadingView.show(timeout);
                }
            }
        });
    }
}
