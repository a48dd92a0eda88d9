/*
 * Builds a fixed, non-cancelable confirmation dialog from an inflated layout and sends its two
 * button clicks to a caller-supplied ChangeNameListener. The constructor inflates the layout,
 * applies shared styling, finds the views and sets default button texts. Public setters then
 * change texts and visibility before or after the dialog is shown. Neither button closes the
 * dialog by itself: each click only calls the listener, which decides whether to dismiss.
 * Overriding dismiss hides the soft keyboard first, so every path that closes the dialog also
 * releases the keyboard.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.ViewUtils;

import app.resources3.ResourceUtils;

public class ChangeNameDialog extends Dialog {
    private View rootView;

    public TextView aliasView;
    public TextView cancelButton;
    public TextView confirmButton;

    public LinearLayout contentLayout;
    public ImageView warningIcon;
    public TextView titleView;
    public TextView dividerView;
    private EditText nameInput;

    private RelativeLayout cancelLayout;
    private RelativeLayout firstRowLayout;
    private RelativeLayout secondRowLayout;
    private RelativeLayout confirmLayout;
    private RelativeLayout backgroundLayout;

    public ChangeNameListener listener;

    /**
     * Sets up a window with no title bar and a plain ColorDrawable background, and makes the
     * dialog ignore back presses. With a null context the constructor stops after that setup, so
     * no view field is assigned.
     */
    public ChangeNameDialog(Context context) {
        super(context, R.style.CustomDialog);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());
        setCancelable(false);
        if (context == null) {
            return;
        }
        // Inflated with a null parent, so the root element's layout parameters are not resolved
        // against a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.dlg_link_ok_new, null);
        setContentView(rootView);
        ViewUtils.applyStyle((ViewGroup)rootView);
        warningIcon = rootView.findViewById(R.id.vimg_warning);
        titleView = rootView.findViewById(R.id.vtitle);
        aliasView = rootView.findViewById(R.id.valias);
        cancelButton = rootView.findViewById(R.id.vcancel);
        confirmButton = rootView.findViewById(R.id.vconfirm);
        contentLayout = rootView.findViewById(R.id.lay1);
        dividerView = rootView.findViewById(R.id.dividing_line);
        nameInput = rootView.findViewById(R.id.custom_name);

        // These replace whatever text the layout gives the two buttons; setButtonTexts or
        // setConfirmText can replace them again later.
        confirmButton.setText(ResourceUtils.getString("adddevice_Yes__change"));
        cancelButton.setText(ResourceUtils.getString("content_Cancel"));

        cancelLayout = rootView.findViewById(R.id.vcancellayout);
        firstRowLayout = rootView.findViewById(R.id.relativeLayout1);
        secondRowLayout = rootView.findViewById(R.id.relativeLayout2);
        confirmLayout = rootView.findViewById(R.id.vconfirmlayout);
        backgroundLayout = rootView.findViewById(R.id.background);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before any listener is set does nothing.
                if (listener != null)
                    listener.onCancel(ChangeNameDialog.this);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onConfirm(ChangeNameDialog.this);
            }
        });
    }

    /**
     * Uses the alias view's window token, so the views must have been inflated. The context must
     * supply the input method service.
     */
    public void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(aliasView.getWindowToken(), 0);
    }

    public void hideContent() {
        contentLayout.setVisibility(View.GONE);
    }

    public void setButtonTexts(String cancelText, String confirmText) {
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /**
     * The keyboard is hidden before super.dismiss() runs, while the window token that hideKeyboard
     * uses still belongs to a showing window.
     */
    @Override
    public void dismiss() {
        hideKeyboard(getContext());
        super.dismiss();
    }

    public void setAliasText(String text) {
        aliasView.setText(text);
    }

    /**
     * Also forces the title visible, whatever visibility the layout gave it.
     */
    public void setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setOnButtonClickListener(ChangeNameListener clickListener) {
        listener = clickListener;
    }

    /**
     * Removes both the cancel area and the divider, so only the confirm button remains.
     */
    public void hideCancelButton() {
        cancelLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    /**
     * Both callbacks receive this dialog, so the listener can dismiss it or read its views.
     */
    public static abstract interface ChangeNameListener {
        public abstract void onCancel(Dialog dialog);
        public abstract void onConfirm(Dialog dialog);
    }
}
