/*
 * Tracks the MessageDialog on screen in one static field, dismissing any showing one before
 * building a new one from a MessageDlgItem. showMessageDialog builds the two-button form and
 * forwards taps to a MessageDialogCallback. showDialogWithClick builds the one-button form, which
 * neither outside touches nor the back key can close. Both call show() before any setter, because
 * MessageDialog binds its views in onCreate, which the first show() runs.
 */
package com.galsaza.view.dlg;

import android.view.View;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;

/**
 * 只允许一个对话框同时展示
 */
public abstract class MessageDialogManager {


    /**
     * Holds the last dialog built here. A dialog closed some other way stays referenced until the
     * next show call replaces it.
     */
    private static MessageDialog currentDialog;

    public static void dismissCurrent(){
        if(currentDialog != null && currentDialog.isShowing()){
            try {
                currentDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Cleared even when dismiss throws, so a failed dismissal leaves no old reference
                // behind.
                currentDialog = null;
            }
        }
    }

    public static boolean isDialogShowing(){
        if(currentDialog != null && currentDialog.isShowing())
            return true;
        return false;
    }

    public static void showMessageDialog(MessageDlgItem messageDlg,MessageDialog.MessageDialogCallback callback){
        // A missing item or activity returns without touching the current dialog.
        if(messageDlg == null) return;
        if(messageDlg.activity == null ) return;
        if(currentDialog != null && currentDialog.isShowing()){
            currentDialog.dismiss();
            currentDialog = null;
        }

        // A negative dlgStyle picks the default type 1. Otherwise it is passed on as the dialog
        // type; for example, 2 gives a bold message and a regular-weight option button.
        if(messageDlg.dlgStyle < 0){
            currentDialog = new MessageDialog(messageDlg.activity,R.style.CustomDialog);
        }else {
            currentDialog = new MessageDialog(messageDlg.activity,messageDlg.dlgStyle,R.style.CustomDialog);
        }
        // Must come before the setters below, because the views they use are bound in onCreate,
        // which show() runs.
        currentDialog.show();
        currentDialog.setTitleText(messageDlg.title);
        currentDialog.setMessageText(messageDlg.message);
        if(messageDlg.isMessageCustomColor) {
            currentDialog.setMessageColor(messageDlg.messageColor);
        }
        currentDialog.setMessageGravity(messageDlg.message_gravity);
        // An empty label here hides that button.
        currentDialog.setCancelButtonTextWithColor(messageDlg.btnCancelText,messageDlg.btnCancelColor);
        currentDialog.setOptionTextWithColor(messageDlg.btnConfimText,messageDlg.btnConfimColor);
        if(messageDlg.isDlgBGCustom) {
            currentDialog.setDialogBackground(messageDlg.dlg_bg);
        }
        if(messageDlg.isBtnsCustomBG) {
            currentDialog.setButtonBackgrounds(messageDlg.btnCancelBG,messageDlg.btnConfirmBG);
        }
        currentDialog.setTwoButtonMode(true);
        currentDialog.setCanceledOnTouchOutside(false);
        // Wraps the caller's callback so that a null one is ignored; taps do not close the dialog.
        currentDialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                if(null!=callback) callback.onOptionClick();

            }

            @Override
            public void onCancelClick() {
                if(null!=callback) callback.onCancelClick();
            }
        });
    }

    public static void showDialogWithClick(MessageDlgItem messageDlg,View.OnClickListener clickListener){
        if(messageDlg == null) return;
        if(messageDlg.activity == null ) return;
        if(currentDialog != null && currentDialog.isShowing()){
            currentDialog.dismiss();
            currentDialog = null;
        }

        currentDialog = new MessageDialog(messageDlg.activity,R.style.CustomDialog);
        currentDialog.show();
        currentDialog.setTitleText(messageDlg.title);
        currentDialog.setMessageText(messageDlg.message);
        currentDialog.setMessageGravity(messageDlg.message_gravity);
        if(messageDlg.isTitleCustomColor) {
            currentDialog.setTitleColor(messageDlg.titleColor);
        }
        if(messageDlg.isMessageCustomColor) {
            currentDialog.setMessageColor(messageDlg.messageColor);
        }
        if(messageDlg.isDlgBGCustom) {
            currentDialog.setDialogBackground(messageDlg.dlg_bg);
        }
        if(messageDlg.isBtnsCustomBG) {
            // Only the confirm background is used, because one-button mode shows just the single
            // button.
            currentDialog.setSingleButtonBackground(messageDlg.btnConfirmBG);
        }
        // Custom sizes are in pixels; zero or less keeps the style default.
        if(messageDlg.titleTxtCustomSize > 0) {
            currentDialog.setTitleSize(messageDlg.titleTxtCustomSize);
        }
        if(messageDlg.messageTxtCustomSize > 0) {
            currentDialog.setMessageTextSize(messageDlg.messageTxtCustomSize);
        }
        currentDialog.setSingleButtonTextWithColor(messageDlg.btnConfimText,messageDlg.btnConfimColor);
        currentDialog.setTwoButtonMode(false);
        currentDialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch can close it, so the single button's listener
        // or dismissCurrent must do so.
        currentDialog.setCancelable(false);
        currentDialog.setMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });

    }

}
