/*
 * Shows a non-cancelable prompt with a title, a message line and cancel and confirm buttons, using
 * an action-sheet style. The constructor wires both buttons to the EnterNameListener field, and
 * the listener alone decides what a click does, including whether the dialog closes. Several
 * setters return the dialog itself, so text and visibility changes can be chained after
 * construction.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.ViewUtils;

import app.resources3.ResourceUtils;

public class EnterNameDialog extends Dialog {
    public EnterNameListener listener;
    View rootView;
    public TextView titleView;
    public TextView aliasView;
    TextView cancelButton;
    TextView confirmButton;
    TextView contentView;

    /**
     * Window setup comes first. A null context ends the constructor there, so no view field is
     * assigned.
     */
    public EnterNameDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());
        setCancelable(false);
        if (null == context)
            return;
        rootView = LayoutInflater.from(context).inflate(R.layout.dlg_link_ok, null);
        setContentView(rootView);
        ViewUtils.applyStyle((ViewGroup)rootView);
        titleView = rootView.findViewById(R.id.vtitle);
        aliasView = rootView.findViewById(R.id.valias);
        cancelButton = rootView.findViewById(R.id.vcancel);
        confirmButton = rootView.findViewById(R.id.vconfirm);
        contentView = rootView.findViewById(com.zentalia.lpmsdbkit.R.id.content);

        // Default texts come from string resources looked up by key; the setters below replace
        // them.
        aliasView.setText(ResourceUtils.getString("adddevice_Please_enter_name"));
        cancelButton.setText(ResourceUtils.getString("devicelist_Cancel"));
        confirmButton.setText(ResourceUtils.getString("devicelist_Confirm"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is ignored when no listener has been set.
                if (listener != null)
                    listener.onCancel(EnterNameDialog.this);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onConfirm(EnterNameDialog.this);
            }
        });
}

    public void setButtonTexts(String cancelText, String confirmText) {
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
    }

    /**
     * Returns this dialog for chaining, for example setConfirmText(text).setCancelVisible(false).
     */
    public EnterNameDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public void setAliasText(String text) {
        aliasView.setText(text);
    }

    public void setAliasTextColor(int color) {
        aliasView.setTextColor(color);
    }

    /**
     * An empty or null title only sets the text and leaves visibility and gravity as they were. A
     * non-empty title is centred and shown.
     */
    public void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setGravity(Gravity.CENTER);
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(text);
    }

    public void setOnButtonClickListener(EnterNameListener clickListener) {
        listener = clickListener;
    }

    /**
     * GONE takes the button out of the layout as well as hiding it.
     */
    public EnterNameDialog setCancelVisible(boolean visible) {
        if (visible) {
            cancelButton.setVisibility(View.VISIBLE);
            return this;
        }
        cancelButton.setVisibility(View.GONE);
        return this;
    }

    public EnterNameDialog setConfirmVisible(boolean visible) {
        if (visible) {
            confirmButton.setVisibility(View.VISIBLE);
            return this;
        }
        confirmButton.setVisibility(View.GONE);
        return this;
    }

    public static abstract interface EnterNameListener {
        public abstract void onCancel(Dialog dialog);
        public abstract void onConfirm(Dialog dialog);
    }
}
