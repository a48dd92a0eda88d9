package com.galsaza.view.pagesmsccontent;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;

import app.evnonex.EvnonexAccount;
import app.resources3.ResourceUtils;

/**
 * Evnonex login callback for one menu row. index is the row that gets selected once login succeeds.
 */
class FragMenuContentLT$EvnonexLoginCallback implements EvnonexAccount.LoginCallback {
    final FragMenuContentLT menu;
    final int index;

    FragMenuContentLT$EvnonexLoginCallback(FragMenuContentLT fragMenuContentLT, int i) {
        this.menu = fragMenuContentLT;
        this.index = i;
    }

    @Override
    public void onLoginSuccess(EvnonexLoginInfo evnonexLoginInfo) {
        // The loading view is dismissed on both success and failure before anything else happens.
        this.menu.dismissLoadingView();
        this.menu.getMainHandler().post(new FragMenuContentLT$EvnonexLoginCallback$EvnonexReadyRunnable(this, evnonexLoginInfo));
    }

    @Override
    public void onLoginFailed(int i, Exception exc) {
        this.menu.dismissLoadingView();
        // The error code and exception are not used. Only a tip dialog is shown.
        WAApplication.instance.showDialogTip(this.menu.getActivity(), true, ResourceUtils.getString("evnonex_Fail"));
    }
}
