/*
 * Routes the reply of TidalHelper.getUserInfo started by loadTidal. Each outcome dismisses the
 * owner's loading view. onSuccess posts TidalIndexTask and onProgress posts TidalLoginTask on the
 * owner's handler, both skipped when that handler is null. onFailure only logs the error and
 * leaves the menu unchanged.
 */
package com.galsaza.view.pagesmsccontent;

import lp.callback.StringCallback;

import logging.Logger2;

class TidalUserInfoCallback implements StringCallback{
    final FragMenuContentAudioproLT owner;
    final int index;
    TidalUserInfoCallback(FragMenuContentAudioproLT owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onSuccess(String s) {
        this.owner.dismissLoadingView();
        if (this.owner.handler == null)
            return;

        this.owner.handler.post(new TidalIndexTask(this));
    }

    @Override
    public void onFailure(Exception error) {
        error.printStackTrace();
        Logger2.e("MUZO-UI", "get user info error = " + error.getMessage());
        this.owner.dismissLoadingView();
    }

    @Override
    public void onProgress(String str) {
        this.owner.dismissLoadingView();
        if (this.owner.handler == null)
            return;

        this.owner.handler.post(new TidalLoginTask(this));
    }
}
