/*
 * Holds a message dialog's settings as public fields with no logic: title, message, two buttons
 * and backgrounds, alongside is* flags that default to false. Colour defaults are read from
 * ThemeColors each time an instance is constructed.
 */
package com.galsaza.view.dlg.msgdlg;

import android.app.Activity;
import android.view.Gravity;

import java.io.Serializable;

import config.ThemeColors;

public class MessageDlgItem implements Serializable {
    public Activity activity;

    public int dlg_bg;
    public boolean isDlgBGCustom = false;
    public int dlgStyle = -1;

    public String title = "";
    public int titleColor = ThemeColors.titleTextColor;
    public int titleTxtCustomSize = 0;
    public boolean isTitleCustomColor = false;

    public String message = "";
    public int messageColor = ThemeColors.titleTextColor;
    public int messageTxtCustomSize = 0;
    public boolean isMessageCustomColor = false;
    public int message_gravity = Gravity.CENTER;

    public String btnCancelText = "";
    public int btnCancelColor = ThemeColors.hintTextColor;

    public String btnConfimText = "";
    public int btnConfimColor = ThemeColors.selectedTextColor;



    public boolean isBtnsCustomBG = false;
    public int btnCancelBG = -1;
    public int btnConfirmBG = -1;

}
