/*
 * Runs on the main looper after DialogIconThread posts it and shows an icon tip, using the same
 * two-second throttle as WAApplication.showDialogTipWithCode.
 */
package com.galsaza.app;

import com.galsaza.view.dlg.DialogHelper;

class DialogIconRunnable implements Runnable {
    final DialogIconThread dialogIconThread;

    DialogIconRunnable(DialogIconThread dialogIconThread) {
        this.dialogIconThread = dialogIconThread;
    }

    @Override
    public void run() {
        dialogIconThread.application.lastDialogTime = System.currentTimeMillis();
        // Example: a tip shown 1.5 s ago gives 1500 and is dropped; at 2.1 s it shows.
        if (dialogIconThread.application.lastDialogTime - dialogIconThread.application.lastToastTime > 2000L) {
            dialogIconThread.application.lastToastTime = System.currentTimeMillis();
            DialogHelper.showTipWithIcon(dialogIconThread.context, dialogIconThread.message, dialogIconThread.icon);
        }
    }
}
