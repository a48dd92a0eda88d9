package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;

import app.evnonex.EvnonexAccount;

import app.resources3.ResourceUtils;

/**
 * Both results remove the loading view shown by startEvnonexLogin. A failure only shows a tip and
 * leaves the page as it is.
 */
class EvnonexLoginCallback implements EvnonexAccount.LoginCallback {
    final FragEasyLinkNewConnectNetwork network;
    final DeviceItem item;
    EvnonexLoginCallback(FragEasyLinkNewConnectNetwork network, DeviceItem item) {
        this.network = network;
        this.item = item;
    }

    @Override
    public void onLoginFailed(int code, Exception e) {
        network.dismissLoadingView();
        WAApplication.instance.showDialogTip(
                network.getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
    }

    @Override
    public void onLoginSuccess(EvnonexLoginInfo args) {
        network.dismissLoadingView();
        if (network.handler == null)
            return;

        // The ready page is shown through the main-looper handler.
        network.handler.post(new EvnonexLoginResultRunnable(this, args));
    }
}
