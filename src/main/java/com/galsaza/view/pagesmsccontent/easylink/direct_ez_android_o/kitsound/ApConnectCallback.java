/*
 * Carries the fragment, the target access point and the password through the result of
 * ApConnectAction.connectAp. A failure runs ConnectFailedTask on the host activity's UI thread,
 * and success posts RouterConnectTask to the fragment's main-looper handler after 3000 ms.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import com.galsaza.model.ApScanItem;

import app.net.retry.ResponseCallback;

import logging.Logger2;

class ApConnectCallback extends ResponseCallback {

    final FragDirectAlmostDone owner;
    final ApScanItem item;
    final String password;

    ApConnectCallback(FragDirectAlmostDone fragment,ApScanItem apItem,String pwd) {
        super();
        this.owner = fragment;
        this.item = apItem;
        this.password = pwd;
    }

    @Override
    public void onFailure(Exception ex) {
        super.onFailure(ex);
        Logger2.e("DIRECT-LINK",  "FragDirectAlmostDone  ApcliConfigAction.connectAp onFailure");
        // owner.hostActivity is already set, because onCreateView captures it before the request
        // starts.
        this.owner.hostActivity.runOnUiThread(new ConnectFailedTask(this));
    }

    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
        Logger2.e("DIRECT-LINK",  "FragDirectAlmostDone  ApcliConfigAction.connectAp onSuccess");
        owner.handler.postDelayed(new RouterConnectTask(ApConnectCallback.this), 3000);
    }

}
