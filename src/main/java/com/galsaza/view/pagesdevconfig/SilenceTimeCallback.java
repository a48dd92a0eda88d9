/*
 * Completes the property load when AppConfig.fetchSilenceUpgradeTime is set, and every outcome
 * hides loading and builds the rows from the stored property. Only an ApiResponse success first
 * replaces silenceUpgradeTime with SilenceUpgradeUtil.toScheduleString of the body, the
 * "start-end" string that buildInfoList splits on "-". Failures and other results keep the
 * previous value.
 */
package com.galsaza.view.pagesdevconfig;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.upgrade.SilenceUpgradeUtil;

class SilenceTimeCallback extends ResponseCallback {
    final PropertyLoadedRunnable runnable;

    SilenceTimeCallback(PropertyLoadedRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onFailure(Exception e) {
        runnable.outer.activity.hideLoading();
        runnable.outer.activity.buildInfoList(runnable.property);
    }

    @Override
    public void onSuccess(Object result) {
        if (result != null && result instanceof ApiResponse) {
            ApiResponse res = (ApiResponse) result;
            String convertedResult = SilenceUpgradeUtil.toScheduleString(res.body);
            runnable.property.silenceUpgradeTime = convertedResult;
            runnable.outer.activity.hideLoading();
            runnable.outer.activity.buildInfoList(runnable.property);
        } else {
            runnable.outer.activity.hideLoading();
            runnable.outer.activity.buildInfoList(runnable.property);
        }
    }
}
