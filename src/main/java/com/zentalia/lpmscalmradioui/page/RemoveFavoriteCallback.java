/*
 * Finishes a remove-favorite request from FragElmeTecDetail. Either outcome dismisses its loading
 * view, and only success clears the favorite state through postFavoriteState(false).
 */
package com.zentalia.lpmscalmradioui.page;

import app.callbacks.ListCallback;

import java.util.List;

class RemoveFavoriteCallback implements ListCallback {

    final FragElmeTecDetail detail;

    RemoveFavoriteCallback(FragElmeTecDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onError(Exception e) {
        detail.dismissLoadingView();
    }

    @Override
    public void onSuccess(List list) {
        detail.dismissLoadingView();
        detail.postFavoriteState(false);
    }
}
