/*
 * Password entry dialog with a show-password toggle; its cancel and confirm buttons pass the typed
 * text to a PasswordListener. onCreate binds the views, so before that the text and title setters
 * have no effect, while the colour setters are kept and applied when the views are bound. Either
 * button dismisses the dialog only when a listener is set, after calling it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.youth.banner.R;
import config.ThemeColors;
import app.resources3.ResourceUtils;

public class PasswordDialog2 extends Dialog {
    public EditText passwordInput;
    public Button cancelButton;
    public Button confirmButton;
    public TextView titleView;
    private int cancelColor;
    private int confirmColor;
    private PasswordListener listener;
    public ToggleButton showPasswordToggle;
    public Context context;

    public PasswordDialog2(Context context, int style) {
        super(context, style);
        this.confirmColor = cancelColor = ThemeColors.accentColor;
        clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel with no listener set does nothing.
                if (view == PasswordDialog2.this.cancelButton && PasswordDialog2.this.listener != null) {
                    PasswordDialog2.this.listener.onCancel();
                    PasswordDialog2.this.dismiss();
                } else if (view == PasswordDialog2.this.confirmButton) {
                    String password = PasswordDialog2.this.passwordInput.getText().toString();
                    if (PasswordDialog2.this.listener != null) {
                        // A null text becomes an empty string, and the listener is called before
                        // dismiss.
                        PasswordDialog2.this.listener.onConfirm(password == null ? "" : password);
                        PasswordDialog2.this.dismiss();
                    }
                }

            }
        };
        this.context = context;
    }

    View.OnClickListener clickListener;

public interface PasswordListener {
    void onCancel();

    void onConfirm(String password);
}

    private void bindViews() {
        this.titleView = (TextView) this.findViewById( R.id.title );
        cancelButton = (Button) this.findViewById( com.galsaza.AudioPro.R.id.vcancel );
        this.passwordInput = (EditText) this.findViewById( com.galsaza.AudioPro.R.id.et_passwd );
        this.confirmButton = (Button) this.findViewById( com.galsaza.AudioPro.R.id.vconfirm );
        this.showPasswordToggle = (ToggleButton) this.findViewById( com.galsaza.AudioPro.R.id.pwd_shower );
        // The confirm label comes from a resource string; the cancel label and the title keep the
        // layout's text until a setter changes them.
        this.confirmButton.setText( ResourceUtils.getString( "devicelist_Confirm" ) );
        this.cancelButton.setOnClickListener( this.clickListener );
        this.confirmButton.setOnClickListener( this.clickListener );
        this.cancelButton.setTextColor( cancelColor );
        this.confirmButton.setTextColor( confirmColor );
        // The toggle is optional in the layout; without it the input type is never switched.
        if (this.showPasswordToggle != null) {
            this.showPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    /**
                     * isChecked为TRUE表示Password为可以显示
                     */
                    PasswordDialog2.this.hideKeyboard();//隐藏键盘
                    // Checked shows plain characters and unchecked masks them. After each switch,
                    // focus is requested again and the cursor is put back at the end of the text.
                    if (isChecked) {
                        PasswordDialog2.this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        PasswordDialog2.this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }

                    PasswordDialog2.this.passwordInput.requestFocus();
                    PasswordDialog2.this.passwordInput.setSelection(PasswordDialog2.this.passwordInput.getText().toString().length());//设置光标位置
                }
            });
        }

    }

    public void hideKeyboard() {
        // Uses the context given to the constructor and the password field's window token;
        // HIDE_NOT_ALWAYS does not hide a keyboard that was forced open.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Has no effect before onCreate has bound the views.
     */
    public void setCancelText(String text) {
        if (this.cancelButton != null) {
            this.cancelButton.setText( text );
        }

    }

    public void setCancelColor(int color) {
        // The colour is stored as well, so a call made before onCreate still applies when the
        // views are bound.
        this.cancelColor = color;
        if (this.cancelButton != null) {
            this.cancelButton.setTextColor( color );
        }

    }

    public void setConfirmText(String text) {
        if (this.confirmButton != null) {
            this.confirmButton.setText( text );
        }

    }

    public void setConfirmColor(int color) {
        this.confirmColor = color;
        if (this.confirmButton != null) {
            this.confirmButton.setTextColor( color );
        }

    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored before onCreate.
     */
    public void setTitleText(String title) {
        if (this.titleView != null) {
            this.titleView.setText( title );
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        this.setContentView( com.galsaza.AudioPro.R.layout.bg_dlg_input_pwd );
        this.bindViews();
    }
}
