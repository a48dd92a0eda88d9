/*
 * Handles the device's reply to the network name and password sent by
 * FragFabriqEasyLinkConnWiFi.connectAp. On failure it only removes the loading view. On success it
 * shows a wait message naming the decoded SSID, and 3 s later WaitForConnectionRunnable starts
 * polling until the phone and device rejoin that network.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;

import app.net.retry.ResponseCallback;

import logging.Logger2;

import app.resources3.ResourceUtils;

class ConnectApCallback extends ResponseCallback {
    final FragFabriqEasyLinkConnWiFi outer;

    final ApScanItem item;
    final String password;

    ConnectApCallback(FragFabriqEasyLinkConnWiFi outer
            , ApScanItem item
            , String password) {
        this.outer = outer;
        this.item = item;
        this.password = password;
    }

    @Override
    public void onFailure(Exception error) {
        super.onFailure(error);
        Logger2.log("EZLINK", "connectAp 路由器名称和密码发送失败");
        outer.dismissLoadingView();
    }

    @Override
    public void onSuccess(Object response) {
        super.onSuccess(response);
        Logger2.log("EZLINK", "connectAp 路由器名称和密码发送成功");

        final String ssid = ByteStringUtils.decodeHexString(item.SSID);
        String message = ResourceUtils.getString("Going on making Wi-Fi switched to ") + "\n" + ssid + ", " + ResourceUtils.getString("adddevice_Please_wait");
        outer.showLoadingView(message);

        // The runnable reads item and password back from this callback, so they stay the values
        // that were sent.
        outer.uiHandler.postDelayed(new WaitForConnectionRunnable(this), 3000);
    }
}
