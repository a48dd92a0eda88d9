/*
 * Handles the result of the connect-to-router request sent by FragEasyLinkNetWorkConfig.connectAp.
 * It keeps the fragment, scan item and password for the follow-up step. On failure it runs
 * ConnectApFailureTask on the UI thread; on success it waits 3 s on the fragment's handler and
 * then runs ConnectApSuccessTask.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.ApScanItem;

import app.net.retry.ResponseCallback;

import logging.Logger2;

class ConnectApCallback extends ResponseCallback {
    final FragEasyLinkNetWorkConfig fragment;
    final ApScanItem item;
    final String password;

    ConnectApCallback(FragEasyLinkNetWorkConfig fragment, ApScanItem item, String password) {
        this.fragment = fragment;
        this.item = item;
        this.password = password;
    }

    @Override
    public void onFailure(Exception error) {
        super.onFailure(error);
        fragment.setConnectingState(false);
        Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器失败");
        fragment.activity.runOnUiThread(new ConnectApFailureTask(this));
    }

    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
        Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器成功");
        fragment.handler.postDelayed(new ConnectApSuccessTask(this), 3000);
    }
}
