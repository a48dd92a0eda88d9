/*
 * Builds the password input in onCreate with a fixed title and no prefilled text, and sends
 * confirm to one of two callbacks depending on whether the input is empty. Each callback receives
 * this dialog, and none of the buttons closes it, so the listener decides when to dismiss. With no
 * listener set, taps do nothing.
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
 * Sets the password of the device's own Wi-Fi hotspot: confirming with a password submits it, confirming with the
 * input left empty removes the password.
 */
public class WifiPasswordDialog extends Dialog {
    public interface Callback {
        void onSubmit(Dialog dialog, String password);

        void onRemovePassword(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    private Callback listener;

    public WifiPasswordDialog(Context context) {
        super(context);
    }

    public void setListener(Callback listener) {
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
        titleView.setText(ResourceUtils.getString("devicelist_Wi_Fi_password"));
        confirmButton.setText(ResourceUtils.getString("devicelist_Confirm"));
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel(this);
            }
        });
        confirmButton.setOnClickListener(v -> {
            String text = input.getText().toString();
            // Without a listener, confirm returns early and leaves the dialog open.
            if (listener == null) {
                return;
            }
            // Only a fully empty string counts as removal; whitespace such as " " is submitted as
            // the password.
            if (text.isEmpty()) {
                listener.onRemovePassword(this);
            } else {
                listener.onSubmit(this, text);
            }
        });
        if (toggle != null) {
            // Checked shows the text as typed and unchecked masks it; the TYPE_CLASS_TEXT bit is
            // kept either way.
            toggle.setOnCheckedChangeListener((button, checked) -> {
                input.setInputType(InputType.TYPE_CLASS_TEXT | (checked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Puts the cursor back at the end of the text after the input type changes.
                input.setSelection(input.getText().length());
            });
        }
    }
}
