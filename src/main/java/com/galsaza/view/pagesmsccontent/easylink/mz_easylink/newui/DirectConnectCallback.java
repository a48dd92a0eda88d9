/*
 * Receives the device's reply to the connect-to-router request sent by connectDirectAp. On error
 * it shows the rollback-failure text both as the loading message and as a tip, then runs
 * DirectFailedRunnable on the UI thread. On success it shows a wait message naming the chosen
 * network. Three seconds later, RetryConnectRunnable starts waiting for the Wi-Fi switch.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;

import app.net.retry.ResponseCallback;

import app.resources3.ResourceUtils;

import logging.Logger2;

class DirectConnectCallback extends ResponseCallback {
    final FragEasyLinkNewConnectNetwork network;
    final ApScanItem item;
    final String password;
    DirectConnectCallback(FragEasyLinkNewConnectNetwork network, ApScanItem item, String password) {
        this.network = network;
        this.item = item;
        this.password = password;
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        Logger2.log("EZLINK","FragEasyLinkNewConnectNetwork direct connectAp 设备连接路由器失败: " + e.getLocalizedMessage());
        network.showLoadingView(ResourceUtils.getString("ezlink_config_wifi_rollback_failure"));
        WAApplication.instance.showDialogTip(
                network.activity, true, ResourceUtils.getString("ezlink_config_wifi_rollback_failure"));

        network.activity.runOnUiThread(new DirectFailedRunnable(this));
    }

    @Override
    public void onSuccess(Object json) {
        super.onSuccess(json);
        Logger2.log("EZLINK","FragEasyLinkNewConnectNetwork direct connectAp 设备连接路由器成功");

        // The access point's SSID is hex-encoded, so it is decoded before it goes into the wait
        // message.
        String ssid = ByteStringUtils.decodeHexString(item.SSID);
        String text = ResourceUtils.getString("wifi_switch_to_start")
                + "\n" + ssid + ", " + ResourceUtils.getString("adddevice_Please_wait") + "...";
        network.showLoadingView(text);
        network.handler.postDelayed(new RetryConnectRunnable(this), 3000L);
    }
}
