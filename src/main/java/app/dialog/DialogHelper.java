/*
 * Keeps at most one message or confirm dialog open at a time, through a single static
 * MessageDialog reference that all three methods share. Each show method dismisses any dialog
 * still showing, then creates and shows a new one, and only then sets its texts, buttons and click
 * handling. dismissDialog closes and forgets the current dialog, but only while it is still
 * showing.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.MessageDialog;

import config.ThemeColors;

public abstract class DialogHelper {

    /**
     * The last dialog created; both show methods replace it, so an older dialog is dismissed
     * before a new one appears.
     */
    private static MessageDialog dialog;

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showDialog(Context context, String title, String message, String okText, final View.OnClickListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();

        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setSingleButtonTextWithColor(okText, ThemeColors.accentColor);
        dialog.setTwoButtonMode(false);
        // Neither an outside touch nor the back key closes this dialog, so it stays open until
        // dismissed in code.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Forwards button clicks to the caller's listener, so a null listener just makes the
        // button do nothing.
        dialog.setMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

    }

    public static void showConfirmDialog(Context context, String title, String message, String cancelText, String confirmText, final MessageDialog.MessageDialogCallback callback) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        // cancelText goes on the cancel button and reports through onCancelClick; confirmText goes on the
        // option button.
        dialog.setCancelButtonText(cancelText);
        dialog.setOptionTextWithColor(confirmText, ThemeColors.accentColor);
        // Outside touches are ignored here, but setCancelable is never called, unlike in
        // showDialog.
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);
        // Forwards both buttons to the caller's callback, so passing null callback is allowed.
        dialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                if (callback != null) {
                    callback.onOptionClick();
                }
            }

            @Override
            public void onCancelClick() {
                if (callback != null) {
                    callback.onCancelClick();
                }
            }
        });

    }
}
