package com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog;

import com.zentalia.wiimu.common.widget.dialog.extend.InputDialog;

/**
 * Answer of the "save to" EQ list: an existing custom EQ chosen by name (addCustom), or a new
 * name entered in the name input (onInput).
 */
public interface ListDialogCallback extends InputDialog.Callback {
    void addCustom(String name);
}
