package com.galsaza.view.dlg.extenddlg;

/**
 * Outcome of a step dialog built on ExtendDialogBase: a result object, or cancelled.
 */
public interface ExtendDialogListener2 {
    void onResult(Object o);

    void onCancel();
}
