package com.galsaza.view;

import android.view.View;

import com.zentalia.baseui.LoadingBaseActivity;

/**
 * Activity base with a loading overlay. The overlay covers the view returned by getContentView()
 * (the whole window unless a subclass names a part of it); LoadingBaseActivity draws it.
 */
public class LoadingActivity extends LoadingBaseActivity {

    protected View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    protected View getLoadingTarget() {
        return getContentView();
    }

    public void showLoading() {
        showLoadingView();
    }

    public void showLoading(String text) {
        showLoadingView(text);
    }

    public void showLoading(long timeout) {
        showLoadingView(timeout);
    }

    public void hideLoading() {
        dismissLoadingView();
    }
}
