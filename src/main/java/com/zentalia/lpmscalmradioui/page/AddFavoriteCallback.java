/*
 * Finishes an add-favorite request from FragElmeTecDetail. Either outcome dismisses its loading
 * view, and only success marks the item as a favorite through postFavoriteState(true).
 */
package com.zentalia.lpmscalmradioui.page;

import app.callbacks.ListCallback;

import java.util.List;

class AddFavoriteCallback implements ListCallback {
    final FragElmeTecDetail detail;

    AddFavoriteCallback(FragElmeTecDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onError(Exception e) {
        detail.dismissLoadingView();
    }

    @Override
    public void onSuccess(List list) {
        detail.dismissLoadingView();
        detail.postFavoriteState(true);
    }
}
