/*
 * Handles the buttons of the leave-beta dialog. Confirm dismisses the dialog, shows loading and
 * asks the cloud, through ApiRequest.removeBetaByDevice, to take the selected device out of the
 * given project group. After a success it waits 3 s on a one-shot Timer before RemoveBetaTimerTask
 * opens the update check page and closes the screen. Errors are only logged.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Dialog;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest;
import com.galsaza.view.dlg.EnterNameDialog;

import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;

class RemoveBetaListener implements EnterNameDialog.EnterNameListener {
    final AboutDeviceActivity activity;
    final String projectGroupId;

    RemoveBetaListener(AboutDeviceActivity activity, String projectGroupId) {
        this.activity = activity;
        this.projectGroupId = projectGroupId;
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(Dialog dialog) {
        dialog.dismiss();
        DeviceItem dItem = WAApplication.instance.selectedDevice;
        activity.showLoading();
        ApiRequest.INSTANCE.removeBetaByDevice(dItem, projectGroupId).subscribe(s -> {
            onRemoveBetaSuccess(dialog, s);
        }, (throwable) -> {
            logRemoveBetaError(throwable);
        });
    }

    private void onRemoveBetaSuccess(Dialog dialog, String result) {
        dialog.dismiss();
        Logger2.debug("Device-Setting", "removebeta success");
        final Timer timer = new Timer();
        final TimerTask task = new RemoveBetaTimerTask(this);
        // RemoveBetaTimerTask is not scheduled itself; this wrapper runs it directly. The finally
        // cancels the Timer so its thread ends even if the task throws.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 3000);
    }

    private static void logRemoveBetaError(Throwable throwable) {
        Logger2.debug("Device-Setting", "removebeta error:" + throwable);
    }
}
