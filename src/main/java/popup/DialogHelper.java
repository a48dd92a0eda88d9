/*
 * Keeps at most one MessageDialog at a time in a static field. Each show method dismisses a
 * still-showing earlier dialog before building a new one, and dismissCurrent closes it from
 * outside. showDialog offers a single button and cannot be cancelled, while showConfirmDialog
 * offers two buttons and forwards their clicks to a callback.
 */
package popup;

import android.content.Context;
import android.view.View;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.MessageDialog;

import config.ThemeColors;

public abstract class DialogHelper {
    /**
     * Shared by all three methods. It is reset to null only when it was still showing, so a dialog
     * already closed by the user stays referenced until the next call.
     */
    private static MessageDialog dlg=null;

    public static void dismissCurrent(){
        if(dlg!=null && dlg.isShowing()){
            dlg.dismiss();
            dlg=null;
        }
    }

    public static void showDialog(Context context, String title, String msg, String btn,View.OnClickListener clickListener)
    {
        // A null context returns at once without touching any current dialog.
        if(context==null)
         return;
        if(dlg!=null && dlg.isShowing()){
            dlg.dismiss();
            dlg=null;
        }
        int color = ThemeColors.accentColor;
        dlg = new MessageDialog(context,R.style.dialog_tran);
        dlg.show();
        dlg.setTitleText(title);
        dlg.setMessageText(msg);
        dlg.setSingleButtonTextWithColor(btn,color);
        dlg.setTwoButtonMode(false);
        dlg.setCanceledOnTouchOutside(false);
        // Back press and outside touches cannot close it, so the button is the only way out.
        dlg.setCancelable(false);
        // The wrapper lets clickListener be null.
        dlg.setMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null)
                {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Unlike showDialog, this method has no null-context check. Only outside touches are disabled,
     * so a back press may still cancel the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String msg,String cancelPrompt, String okPrompt, MessageDialog.MessageDialogCallback callback){
        if(dlg!=null && dlg.isShowing()){
            dlg.dismiss();
            dlg=null;
        }
        int color = ThemeColors.accentColor;
        dlg = new MessageDialog(context,R.style.dialog_tran);
        dlg.show();
        dlg.setTitleText(title);
        dlg.setMessageText(msg);
        dlg.setCancelButtonTextWithColor(cancelPrompt, color);
        dlg.setOptionTextWithColor(okPrompt, color);
        dlg.setTwoButtonMode(true);
        dlg.setCanceledOnTouchOutside(false);

        // Forwards each button click to callback when one was given.
        dlg.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                if(callback!=null)
                {
                    callback.onOptionClick();
                }
            }

            @Override
            public void onCancelClick() {
                if(callback!=null)
                {
                    callback.onCancelClick();
                }
            }
        });
    }


}
