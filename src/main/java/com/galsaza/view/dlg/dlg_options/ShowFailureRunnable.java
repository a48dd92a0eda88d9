/*
 * Posted after a failed timer request to hide the loading indicator and then show the set-fail tip
 * in the options dialog's activity.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;

import com.galsaza.app.WAApplication;

import app.resources3.ResourceUtils;
import p9.ThreadUtils2;

class ShowFailureRunnable implements Runnable {
    final SetTimerCallback callback;

    ShowFailureRunnable(SetTimerCallback callback) {
        this.callback = callback;
    }

    public void run() {
        ThreadUtils2.hideLoading((Activity) this.callback.dlgOptions.context);
        WAApplication.instance.showDialogTip((Activity) this.callback.dlgOptions.context, true, ResourceUtils.getString("devicelist_Set_fail"));
    }
}
