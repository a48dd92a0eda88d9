/*
 * Receives the device layer's result for deleting one queue row: failure hides the spinner and
 * shows the delete-failed tip, while success posts a RemoveRunnable to the activity's handler,
 * which then updates the list on the main thread.
 */
package com.galsaza.view.pagesmsccenter;

import com.galsaza.app.WAApplication;

import java.util.Map;

import callback.ResultCallback;
import app.resources3.ResourceUtils;

class DeleteCallback implements ResultCallback<Map> {
    final CurrPlayListDragActivity activity;
    final int position;

    DeleteCallback(CurrPlayListDragActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onFailure(Throwable error) {
        activity.hideLoading();
        String str = ResourceUtils.getString("playview_Delete_fail");
        WAApplication.instance.showDialogTip(activity, true, str);
    }

    @Override
    public void onSuccess(Map msg) {
        activity.handler.post(new RemoveRunnable(this));
    }
}
