/*
 * Receives the account-info reply started by loadDeezer. Both outcomes log and dismiss the owner's
 * loading view. On success the result goes to a DeezerInfoTask posted on the owner's handler,
 * which is skipped when that handler is null. On failure an error dialog appears over the owner's
 * activity. index is the menu position the task selects later.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerUserInfoItem;

import account.DeezerAuth;
import logging.Logger2;
import app.resources3.ResourceUtils;

class DeezerInfoCallback implements DeezerAuth.DeezerAuthCallback{
    final FragMenuContentAudioproLT owner;
    final int index;
    DeezerInfoCallback(final FragMenuContentAudioproLT owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onSuccess(DeezerUserInfoItem result) {
        Logger2.e("MUZO-UI","RHAPSODY 从盒子获取用户信息成功！！！");
        this.owner.dismissLoadingView();
        if (this.owner.handler == null)
            return;
        this.owner.handler.post(new DeezerInfoTask(this, result));
    }

    @Override
    public void onFailure(Throwable error) {
        Logger2.e("MUZO-UI","RHAPSODY 从盒子获取用户信息失败！！！");
        this.owner.dismissLoadingView();
        WAApplication.instance.showDialogTip(this.owner.getActivity(), true, ResourceUtils.getString("torraria_Fail"));
    }
}
