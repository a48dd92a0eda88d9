package com.zentalia.view;

import android.content.Context;
import android.os.Bundle;

import com.galsaza.view.dlg.InputDialog2;

/**
 * The name input dialog of the music service pages (a new play list's name): the app's input
 * dialog with the title and the cancel and confirm texts given at creation.
 */
public class ViewDialogs extends InputDialog2 {
    private final String title;
    private final String cancelText;
    private final String confirmText;

    public interface InputListener extends InputDialog2.InputListener {
    }

    public ViewDialogs(Context context, int themeResId, String title, String cancelText, String confirmText) {
        super(context, themeResId);
        this.title = title;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        setCancelText(cancelText);
        setConfirmText(confirmText);
    }

    public void setInputListener(InputListener listener) {
        setListener(listener);
    }

    /** Whether back and a touch outside close the dialog; without, only its buttons do. */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void setCancelEnabled(boolean enabled) {
        setDismissible(enabled);
    }
}
