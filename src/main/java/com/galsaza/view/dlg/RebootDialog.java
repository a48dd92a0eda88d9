/*
 * Reuses ConfirmDialog's layout and buttons, puts the reboot question in its label, and adapts a
 * two-method listener that receives no dialog. The adapter dismisses the dialog before calling the
 * listener.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;

import app.resources3.ResourceUtils;

/** Asks before a device reboot: the confirm dialog with the reboot prompt; either button closes it. */
public class RebootDialog extends ConfirmDialog {

    public interface RebootListener {
        void onConfirm();

        void onCancel();
    }

    public RebootDialog(Context context) {
        super(context);
        // Writes the label directly; setReplaceName would have put the replace prompt in front of
        // the text.
        groupLabel.setText(ResourceUtils.getString("devicelist_Device_Reboot") + "?");
    }

    public void setListener(final RebootListener listener) {
        setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                listener.onConfirm();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                listener.onCancel();
            }
        });
    }
}
