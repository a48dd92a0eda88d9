package com.galsaza.view.pagesmsccontent;

import com.galsaza.model.MenuSlideItem;

import lp.callback.StringCallback;
import logging.Logger2;

/**
 * onProgress leads to the login page and onSuccess to the index page. Neither callback reads its
 * string argument.
 */
class FragMenuContentLT$TidalUserInfoCallback implements StringCallback {
    final FragMenuContentLT menu;
    final int index;
    final MenuSlideItem menuItem;

    FragMenuContentLT$TidalUserInfoCallback(FragMenuContentLT fragMenuContentLT, int i, MenuSlideItem menuSlideItem) {
        this.menu = fragMenuContentLT;
        this.index = i;
        this.menuItem = menuSlideItem;
    }

    @Override
    public void onProgress(String str) {
        this.menu.dismissLoadingView();
        this.menu.getMainHandler().post(new FragMenuContentLT$TidalUserInfoCallback$TidalLoginRunnable(this));
    }

    @Override
    public void onSuccess(String str) {
        this.menu.dismissLoadingView();
        this.menu.getMainHandler().post(new FragMenuContentLT$TidalUserInfoCallback$TidalIndexRunnable(this));
    }

    @Override
    public void onFailure(Exception exc) {
        // A failure only logs and dismisses the loading view, with no page change and no message
        // to the user. exc must not be null.
        exc.printStackTrace();
        Logger2.e("MUZO-UI", "get user info error = " + exc.getMessage());
        this.menu.dismissLoadingView();
    }
}
