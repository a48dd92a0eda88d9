/*
 * Shows or hides the soft keyboard through the InputMethodManager service from the view's context.
 * Each entry point ignores a null view or activity, and nothing happens if the service comes back
 * null. The hideKeyboard and showKeyboard overloads forward to hideSoftInput and showSoftInput.
 */
package com.zentalia.wiimu.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard for a view or an activity's focused view. */
public abstract class KeyboardUtils {
    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(View view) {
        if (view == null) return;
        InputMethodManager imm = imm(view);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view's window token still lets the keyboard be hidden
        // for that window.
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void showSoftInput(View view) {
        if (view == null) return;
        // Focus is taken first so the keyboard is shown for this view.
        view.requestFocus();
        InputMethodManager imm = imm(view);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }
}
