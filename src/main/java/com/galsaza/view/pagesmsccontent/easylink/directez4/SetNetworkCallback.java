/*
 * Receives the result of the one network-setting call sent from DeviceStatusCallback and only logs
 * success or failure. The wait loop never reads it and keeps polling until the device reports the
 * target network or the wait times out.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import app.net.retry.ResponseCallback;

import logging.Logger2;

class SetNetworkCallback extends ResponseCallback {

    final DeviceStatusCallback owner;

    SetNetworkCallback(DeviceStatusCallback statusCallback){

        this.owner = statusCallback;
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        Logger2.info("DirectConnect","FragDirectEZ4Connect:setNetWork failed");
    }

    @Override
    public void onSuccess(Object o) {
        super.onSuccess(o);
        Logger2.info("DirectConnect","FragDirectEZ4Connect:setNetWork success");

    }
}
