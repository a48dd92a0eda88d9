package com.galsaza.view.dlg.extenddlg;

import android.view.KeyEvent;
import android.view.View;

/**
 * Events of an ExtendDlg: its content view made, the back key pressed, the dialog dismissed.
 */
public interface ExtendDialogListener {
    void onViewCreated(View view);

    void onKey(int keyCode, int action, KeyEvent event);

    void onDismiss();
}
