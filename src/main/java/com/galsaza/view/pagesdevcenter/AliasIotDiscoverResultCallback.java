package com.galsaza.view.pagesdevcenter;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import logging.Logger2;

/**
 * Final step of the auto-enable path: a successful skill-event report completes the rename. An
 * error completes it as well.
 */
class AliasIotDiscoverResultCallback extends HttpApiBase.ResultCallback {
    private final AliasIotRegisterCallback registerCallback;

    AliasIotDiscoverResultCallback(AliasIotRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    @Override
    public void onSuccess(Object response) {
        ApiResponse result = (ApiResponse) response;
        // Completes before logging, so the rename finishes even if reading the body fails.
        registerCallback.activity.completeRename();
        Logger2.e("IOT_SERVICE", " iotDiscoverReoprtEvent, result: " + result.body);
    }

    @Override
    public void onError(Exception error) {
        registerCallback.activity.completeRename();
    }
}
