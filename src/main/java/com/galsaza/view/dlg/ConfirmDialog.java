/*
 * Builds a centered, non-cancelable dialog that asks whether to replace a named item and forwards
 * the two button taps, with the dialog itself, to a ConfirmDialogListener. The buttons do not
 * dismiss the dialog, so the listener has to.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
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

public class ConfirmDialog extends Dialog {

    private Context context;
    TextView groupLabel;
    Button cancelButton;
    Button confirmButton;
    String replaceName = "";
    String cancelText = "";
    String confirmText = "";
    ConfirmDialogListener listener;


    /**
     * Only this constructor sets context and builds the content; requestFeature has to run before
     * setContentView, as the platform requires.
     */
    public ConfirmDialog(Context context) {
        this(context, R.style.CustomDialog);
        this.context = context;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither outside touches nor the back key close it, so it closes only when the listener
        // dismisses it after a button tap.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        setContentView(createContentView());
    }

    /**
     * Passes the theme straight to Dialog without inflating the view, so the setters that use the
     * buttons need the single-argument constructor.
     */
    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_replace_preset_popup, null);
        ViewUtils.applyTheme((ViewGroup) view);
        groupLabel = view.findViewById(R.id.lan_group_label);
        cancelButton = view.findViewById(R.id.lan_cancel);
        confirmButton = view.findViewById(R.id.lan_confirm);
        cancelButton.setTextColor(ThemeColors.accentColor);
        confirmButton.setTextColor(ThemeColors.accentColor);
        cancelButton.setText(ResourceUtils.getString("preset_Cancel"));
        confirmButton.setText(ResourceUtils.getString("preset_Confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ConfirmDialog.this);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(ConfirmDialog.this);
                }
            }
        });
        return view;
    }

    /**
     * Stores the labels and replaces the default preset texts set in createContentView.
     */
    public void setButtonLabels(String cancelText, String confirmText) {
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
    }
    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }
    /**
     * The label reads as the prompt text followed by the name and a question mark; e.g. "Preset 3"
     * ends the text with "Preset 3?".
     */
    public void setReplaceName(String replaceName) {
        this.replaceName = replaceName;
        if (groupLabel != null) {
            groupLabel.setText(ResourceUtils.getString("preset_Are_you_sure_want_to_replace_") + replaceName + "?");
        }
    }

    public interface ConfirmDialogListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);

    }
    
}
