/*
 * Inflates its layout once in the constructor, themes it and colours both buttons with the accent
 * colour. It starts with the mobile-data message and Cancel and Settings labels, and setTexts
 * replaces all three. The confirm action is read from a field at click time, so it can be set or
 * changed after construction.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.ViewUtils;

import app.resources3.ResourceUtils;

import config.ThemeColors;

/**
 * A message with Cancel and a confirm button (a support number to call, or the way to the phone's
 * mobile-data settings). Either button closes the dialog; confirm first runs its action.
 */
public class CallDialog extends Dialog {

    private final TextView messageView;
    private final Button cancelButton;
    private final Button confirmButton;
    private Runnable confirmAction;

    public CallDialog(Context context) {
        super(context, R.style.CustomDialog);
        // Feature requests must come before the setContentView at the end of the constructor.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own background
        // showing.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflated without a parent, so the root element's layout params from the XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_replace_preset_popup, null);
        ViewUtils.applyTheme((ViewGroup) view);
        messageView = view.findViewById(R.id.lan_group_label);
        cancelButton = view.findViewById(R.id.lan_cancel);
        confirmButton = view.findViewById(R.id.lan_confirm);
        cancelButton.setTextColor(ThemeColors.accentColor);
        confirmButton.setTextColor(ThemeColors.accentColor);
        setTexts(ResourceUtils.getString("adddevice_Mobile_data_is_on"), ResourceUtils.getString("content_Cancel"),
                ResourceUtils.getString("content_Settings"));
        cancelButton.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(v -> {
            // With no action set, confirm only dismisses.
            if (confirmAction != null)
                confirmAction.run();
            // Dismissing after the action means the action runs while the dialog is still showing.
            dismiss();
        });
        setContentView(view);
    }

    public void setTexts(String message, String cancelText, String confirmText) {
        messageView.setText(message);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
    }

    public void setOnConfirmListener(Runnable action) {
        confirmAction = action;
    }

    /**
     * Same as setOnConfirmListener; both set one shared action, so the later call wins.
     */
    public void setOnPositiveClick(Runnable action) {
        setOnConfirmListener(action);
    }
}
