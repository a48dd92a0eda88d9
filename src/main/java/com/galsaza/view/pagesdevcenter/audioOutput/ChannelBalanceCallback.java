/*
 * Handles the reply to a channel-balance request. On success it checks for an ApiResponse and logs
 * the balance it was built with. Any other result is routed through onError, which logs it as an
 * error.
 */
package com.galsaza.view.pagesdevcenter.audioOutput;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import logging.Logger2;

public final class ChannelBalanceCallback extends ResponseCallback {
    /**
     * Used only in the success log.
     */
    final String balanceValue;

    ChannelBalanceCallback(String str) {
        this.balanceValue = str;
    }

    @Override
    public void onError(Exception exc) {
        super.onError(exc);
        Logger2.e("MUZO-UI", "setChannelBalance error e=" + exc);
    }

    @Override
    public void onSuccess(Object obj) {
        if (obj == null || !(obj instanceof ApiResponse)) {
            onError(new Exception("fail"));
            return;
        }
        Logger2.e("MUZO-UI", "setChannelBalance success value=" + this.balanceValue);
    }
}
