/*
 * Base fragment for device-center pages that keeps a root view and gives subclasses empty
 * bindSlots and initView hooks. initUtils applies status bar padding and a dark background to that
 * root view, so setRootView must be called before it.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.view.View;

import app.statusbar.StatusBarUtils;
import com.zentalia.baseui.LoadingBaseFragment;
import com.galsaza.utils.ViewHelper;

public class FragDevCenterBase extends LoadingBaseFragment {
    protected View rootView;

    public final View getRootView() {
        return this.rootView;
    }

    public final void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void bindSlots() {
    }

    public void initView() {
    }

    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(this.rootView, true);
        ViewHelper.INSTANCE.applyDarkBackground(this.rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
