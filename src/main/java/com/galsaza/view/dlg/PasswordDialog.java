/*
 * Builds its view in onCreate from the title, message and password kept by the constructor and
 * setMessage, so setMessage only takes effect when called before the dialog is first shown. Cancel
 * and confirm only call the listener and do not close the dialog, so the listener has to dismiss
 * it. When the layout has a toggle, it switches the input between masked and visible text.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;

/**
 * Asks the Wi-Fi password for a device: the device name as title, a message, the input prefilled
 * with the saved password, and a show/hide toggle.
 */
public class PasswordDialog extends Dialog {
    public interface PasswordDialogListener {
        void onCancel();

        /** includePassword is false when the input was left empty. */
        void onConfirm(boolean includePassword, String password);
    }

    private final String password;
    private final String title;
    private String message;
    private PasswordDialogListener listener;

    public PasswordDialog(Context context, String password, String title) {
        super(context);
        this.password = password;
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_dlg_input_pwd);
        TextView titleView = findViewById(R.id.title);
        EditText input = findViewById(R.id.et_passwd);
        Button cancelButton = findViewById(R.id.vcancel);
        Button confirmButton = findViewById(R.id.vconfirm);
        ToggleButton toggle = findViewById(R.id.pwd_shower);
        // A null message shows the title alone; otherwise the message goes on a second line below
        // it.
        titleView.setText(message == null ? title : title + "\n" + message);
        input.setText(password == null ? "" : password);
        // Puts the cursor after the prefilled text so typing appends to it.
        input.setSelection(input.getText().length());
        confirmButton.setText(ResourceUtils.getString("devicelist_Confirm"));
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        confirmButton.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (listener != null) {
                // The entered text is passed even when empty, so an empty input arrives as false
                // together with "".
                listener.onConfirm(!text.isEmpty(), text);
            }
        });
        if (toggle != null) {
            toggle.setOnCheckedChangeListener((button, checked) -> {
                input.setInputType(InputType.TYPE_CLASS_TEXT | (checked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Puts the cursor back at the end of the text after the input type changes.
                input.setSelection(input.getText().length());
            });
        }
    }
}
