/*
 * Handles the buttons of the upgrade-success prompt. Cancel only dismisses the dialog; confirm
 * dismisses it and calls exitUpgrade on the fragment, which closes the upgrade screen.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Dialog;

import com.galsaza.view.dlg.ChangeNameDialog;

class ConfirmUpgradeListener implements ChangeNameDialog.ChangeNameListener {

    final FragDeviceUpgrade fragment;

    ConfirmUpgradeListener(FragDeviceUpgrade upgrade) {
        fragment = upgrade;
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(Dialog dialog) {
        dialog.dismiss();
        fragment.exitUpgrade();
    }
}
