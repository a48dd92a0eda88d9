/*
 * Main-thread step for DialogThread: shows a plain tip unless one was shown in the last two
 * seconds, sharing lastToastTime with WAApplication.showDialogTip and the icon variant.
 */
package com.galsaza.app;

import com.galsaza.view.dlg.DialogHelper;

class DialogRunnable implements Runnable {
    final DialogThread dialogThread;

    DialogRunnable(DialogThread dialogThread) {
        this.dialogThread = dialogThread;
    }

    public void run() {
        dialogThread.application.lastDialogTime = System.currentTimeMillis();
        if (dialogThread.application.lastDialogTime - dialogThread.application.lastToastTime > 2000L) {
            dialogThread.application.lastToastTime = System.currentTimeMillis();
            DialogHelper.showTip(dialogThread.context, dialogThread.message);
        }
    }
}
