/*
 * Collects texts and a single callback, then show builds a new InputDialog3 in the CustomDialog
 * style and routes its cancel and confirm events to that callback. Each setter pair (positive and
 * confirm, negative and cancel) writes one field, and setCallback and setOnInputListener replace
 * each other, so the last call wins. Title and button labels start as empty strings, and the
 * message starts as null.
 */
package com.zentalia.wiimu.common.widget.dialog.extend;

import android.content.Context;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.InputDialog3;

import config.ThemeColors;

/**
 * Builder for a one-field text input dialog (shown as an InputDialog3): title, optional message,
 * initial text and the two button labels; the entered text goes to the callback on confirm.
 */
public final class InputDialog {

    /** Gets the entered text on confirm, or onCancel. */
    public interface Callback {
        void onInput(String text);

        /**
         * This no-op default lets a callback built from OnInputListener, which has only onInput,
         * ignore cancel.
         */
        default void onCancel() {
        }
    }

    public interface OnInputListener {
        void onInput(String text);
    }

    private final Context context;
    private String title = "";
    private String message;
    private String inputText = "";
    private String confirmText = "";
    private String cancelText = "";
    private Callback callback;

    private InputDialog(Context context) {
        this.context = context;
    }

    public static InputDialog newInstance(Context context) {
        return new InputDialog(context);
    }

    public static InputDialog create(Context context) {
        return new InputDialog(context);
    }

    public InputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public InputDialog setInputText(String inputText) {
        this.inputText = inputText;
        return this;
    }

    public InputDialog setPositiveText(String text) {
        this.confirmText = text;
        return this;
    }

    public InputDialog setConfirmText(String text) {
        return setPositiveText(text);
    }

    public InputDialog setNegativeText(String text) {
        this.cancelText = text;
        return this;
    }

    public InputDialog setCancelText(String text) {
        return setNegativeText(text);
    }

    public InputDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public InputDialog setOnInputListener(OnInputListener listener) {
        // The method reference turns the listener into a Callback whose onCancel is the default
        // no-op; null clears any earlier callback.
        this.callback = listener == null ? null : listener::onInput;
        return this;
    }

    public void show() {
        InputDialog3 dialog = new InputDialog3(context, R.style.CustomDialog);
        dialog.setTitleText(title);
        // A null message becomes empty text and hides the message line; an empty string keeps the
        // line visible but blank.
        dialog.setMessageText(message == null ? "" : message);
        dialog.setMessageVisible(message != null);
        dialog.setInputText(inputText);
        // Both buttons take the same ThemeColors.accentColor.
        dialog.setCancelStyle(cancelText, ThemeColors.accentColor);
        dialog.setConfirmStyle(confirmText, ThemeColors.accentColor);
        dialog.setListener(new InputDialog3.InputListener() {
            @Override
            public void onCancel() {
                // The callback field is read when a button fires, not when show runs, so a
                // callback replaced after show still gets the event.
                if (callback != null) callback.onCancel();
            }

            @Override
            public void onConfirm(String text) {
                if (callback != null) callback.onInput(text);
            }
        });
        dialog.show();
    }
}
