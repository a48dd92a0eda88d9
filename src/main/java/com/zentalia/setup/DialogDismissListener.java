/*
 * Button listener for the empty-name hint dialog from RenameActivity.onNextClick: confirm and
 * cancel both just dismiss it, so nothing is submitted and the user stays on the rename screen.
 */
package com.zentalia.setup;

import android.app.Dialog;

import com.galsaza.view.dlg.EnterNameDialog;

class DialogDismissListener implements EnterNameDialog.EnterNameListener {
    final RenameActivity activity;
    final EnterNameDialog enterNameDialog;

    DialogDismissListener(RenameActivity activity, EnterNameDialog enterNameDialog) {
        this.activity = activity;
        this.enterNameDialog = enterNameDialog;
    }

    @Override
    public void onCancel(Dialog dialog) {
        enterNameDialog.dismiss();
    }

    @Override
    public void onConfirm(Dialog dialog) {
        enterNameDialog.dismiss();
    }
}
