/*
 * Shows a title-less dialog with one text field for entering an alias, plus cancel and confirm
 * buttons whose labels, title and hint callers can set. Confirm trims the field's text, closes the
 * dialog and then hands the dialog and text to the registered ConfirmListener. Cancel only closes
 * it. Every close goes through the overridden dismiss, which first hides the soft keyboard for the
 * field's window.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.ViewUtils;

public class AliasEditorDialog extends Dialog {
    public AliasEditorDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        Window window = getWindow();
        // requestFeature must run before setContentView below, because Android rejects feature
        // requests once content has been added to the window.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.dlg_alias_editor_new, null);
        setContentView(rootView);
        // The app font is applied to the whole inflated tree before individual
        // views are looked up.
        ViewUtils.applyFonts((ViewGroup) rootView);

        this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
        this.aliasInput = (EditText) rootView.findViewById(R.id.valias);
        this.cancelButton = (TextView) rootView.findViewById(R.id.vcancel);
        this.confirmButton = (TextView) rootView.findViewById(R.id.vconfirm);
        this.contentLayout = (RelativeLayout) rootView.findViewById(com.zentalia.lpmsdbkit.R.id.content);

        // Plain single-line text input that asks the keyboard to capitalize the first letter of
        // each sentence.
        aliasInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read before dismiss, so the reported value is what was on screen.
                // Surrounding spaces are dropped: "  Den " arrives as "Den", and all-space input
                // arrives as an empty string. The callback runs after the dialog has already
                // closed.
                String text = aliasInput.getText().toString().trim();
                dismiss();
                if (callback != null) {
                    callback.onConfirm(AliasEditorDialog.this, text);
                }
            }
        });
        aliasInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    View rootView;
    TextView titleView;
    EditText aliasInput;
    TextView cancelButton;
    TextView confirmButton;
    RelativeLayout contentLayout;
    public void hideKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The field's window token identifies this dialog's window, so the keyboard opened for it
        // is the one closed.
        inputMethodManager.hideSoftInputFromWindow(aliasInput.getWindowToken(), 0);
    }

    public void setCancelText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    public void setConfirmText(String text) {
        if (this.confirmButton != null) {
            this.confirmButton.setText(text);
        }
    }

    /**
     * Null is ignored and leaves the current text. Non-empty text also focuses the field and puts
     * the caret after the last character; "Kitchen" leaves the caret at 7. An empty string clears
     * the field without moving focus.
     */
    public void setAliasText(String text) {
        if (text == null) {
            return;
        }
        this.aliasInput.setText(text);
        if (text.length() > 0) {
            this.aliasInput.requestFocus();
            this.aliasInput.setSelection(text.length());
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the base class removes the window, while the field's token
        // is still attached. Confirm, cancel and outside calls all pass through here.
        hideKeyboard(getContext());
        super.dismiss();
    }

    public void setAliasHint(String aliasHint) {
        if (this.aliasInput != null) {
            this.aliasInput.setHint(aliasHint);

        }
    }
    public void setTitleText(String title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog, String str);
    }

    /**
     * Null until setEditListener is called; until then confirm only closes the dialog.
     */
    public ConfirmListener callback;

    public void setEditListener(ConfirmListener listener) {
        this.callback = listener;
    }
}
