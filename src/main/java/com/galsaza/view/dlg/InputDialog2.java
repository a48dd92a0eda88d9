/*
 * Text-entry dialog. onCreate inflates the layout, binds the views and then tints the two button
 * backgrounds. A caller registers an InputListener. A confirm click hides the soft keyboard,
 * passes the trimmed input to onConfirm and dismisses the dialog. A cancel click hides the
 * keyboard, calls onCancel and dismisses the dialog. The text and colour setters null-check their
 * views, so a call made before onCreate has bound them does nothing.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.R;

import app.resources3.ResourceUtils;

public class InputDialog2 extends Dialog {

    public Context context;
    public TextView titleView, messageView;
    public Button cancelButton;
    public Button confirmButton;
    ImageView iconView;

    /**
     * Read at click time, so it may be set before or after the dialog is shown. While it is null,
     * a button click only hides the keyboard and the dialog stays open.
     */
    private InputListener listener;

    public EditText inputField;

    /**
     * The context is kept because hideKeyboard looks up the input method service through it.
     */
    public InputDialog2(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public interface InputListener {
        void onConfirm(String content);

        void onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.galsaza.AudioPro.R.layout.dlg_custom_input);
        // bindViews must run first, because applyButtonBackgrounds reads the button fields that it
        // assigns.
        bindViews();
        applyButtonBackgrounds();
    }

    /**
     * Each background is a named drawable tinted with a two-colour state list: gray and light gray
     * for cancel, black and gray for confirm.
     */
    private void applyButtonBackgrounds() {
        Drawable cancelBg1 = ResourceUtils.getDrawable("global_button_002_highlighted_an");
        Drawable cancelBg = ResourceUtils.tintDrawable(cancelBg1, ResourceUtils.createColorStateList(Color.GRAY, Color.LTGRAY));
        if (cancelButton != null) {
            cancelButton.setBackground(cancelBg);
        }

        Drawable confirmBg1 = ResourceUtils.getDrawable("global_button_001_default_an");
        Drawable confirmBg = ResourceUtils.tintDrawable(confirmBg1, ResourceUtils.createColorStateList(Color.BLACK, Color.GRAY));
        if (confirmButton != null) {
            confirmButton.setBackground(confirmBg);
        }
    }

    private void bindViews() {
        titleView = (TextView) this.findViewById(R.id.title);
        cancelButton = (Button) this.findViewById(com.galsaza.AudioPro.R.id.vcancel);
        inputField = this.findViewById(com.galsaza.AudioPro.R.id.et_input);
        confirmButton = (Button) this.findViewById(com.galsaza.AudioPro.R.id.vconfirm);
        messageView = (TextView) this.findViewById(com.galsaza.AudioPro.R.id.tv_message);
        iconView = (ImageView) this.findViewById(com.galsaza.AudioPro.R.id.iv_icon);

        // Only the confirm label is loaded here, by string key. The cancel label keeps its layout
        // text until setCancelText is called.
        confirmButton.setText(ResourceUtils.getString("devicelist_Confirm"));

        // One listener object serves both buttons and tells them apart by view identity in
        // onClick.
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                hideKeyboard();
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                }
            } else if (v == confirmButton) {
                hideKeyboard();

                // The text is trimmed before it is delivered, so an input of "  Kitchen " reaches
                // onConfirm as "Kitchen".
                String str = inputField.getText().toString();
                if (listener != null) {
                    listener.onConfirm(str != null ? str.trim() : "");
                    dismiss();
                }
            }
        }
    };

    /**
     * Uses inputField's window token, so it depends on bindViews having run. HIDE_NOT_ALWAYS
     * leaves a keyboard that the user opened explicitly in place.
     */
    public void hideKeyboard() {
        InputMethodManager imm = ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setCancelText(String s) {
        if (cancelButton != null)
            cancelButton.setText(s);
    }

    public void setCancelTextColor(int color) {
        if (cancelButton != null)
            cancelButton.setTextColor(color);
    }

    public void setConfirmText(String s) {
        if (confirmButton != null)
            confirmButton.setText(s);
    }

    public void setConfirmTextColor(int color) {
        if (confirmButton != null)
            confirmButton.setTextColor(color);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        if (messageView != null)
            messageView.setText(message);
    }

    public void setMessageColor(int color) {
        if (messageView != null)
            messageView.setTextColor(color);
    }

    public void setTitle(String s) {
        if (titleView != null)
            titleView.setText(s);
    }
}
