/*
 * builder() builds the content in code: a column holding a title (hidden until given), an options
 * box and a cancel row. It sits inside a title-less Dialog pinned to the bottom at full width.
 * Every setter, addSheetItem and show use the views and dialog that builder() creates, so
 * builder() must be called before any of them. Options are numbered in the order they are added.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of options at the bottom of the screen: an optional title, one row per option, and a
 * cancel row. Call builder() first; a tapped option closes the sheet, then runs its listener.
 */
public class ActionSheetDialog {
    public interface OnOptionClickListener {
        /** which: the option's position, from 1. */
        void onOptionClick(int which);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    /**
     * All four views below are null until builder() runs.
     */
    private Dialog dialog;
    private TextView titleView;
    private LinearLayout optionsLayout;
    private TextView cancelView;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, for example 48 at density 3.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setVisibility(TextView.GONE);
        root.addView(titleView);
        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(optionsLayout);
        cancelView = new TextView(context);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setText(android.R.string.cancel);
        // Cancel only dismisses. A dismiss listener set on the sheet still runs.
        cancelView.setOnClickListener(v -> dialog.dismiss());
        root.addView(cancelView);
        dialog = new Dialog(context);
        // Feature requests must come before setContentView, which fixes the window's features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow can return null, and the bottom placement is then skipped.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width, and as tall as the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the row again.
        titleView.setVisibility(TextUtils.isEmpty(title) ? TextView.GONE : TextView.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public ActionSheetDialog setCancelTextColor(int color) {
        cancelView.setTextColor(color);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, int color, OnOptionClickListener listener) {
        // The number comes from the options already added, so the third call gets 3. It is fixed
        // when the option is added.
        final int which = optionsLayout.getChildCount() + 1;
        TextView option = new TextView(context);
        option.setGravity(Gravity.CENTER);
        // Takes its vertical padding from the cancel row, so option rows match its height. Its
        // sides stay at zero since the text is centred.
        option.setPadding(0, cancelView.getPaddingTop(), 0, cancelView.getPaddingBottom());
        option.setText(text);
        option.setTextColor(color);
        option.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onOptionClick(which);
            }
        });
        optionsLayout.addView(option);
        return this;
    }

    public ActionSheetDialog setOnDismissListener(OnDismissListener listener) {
        // Adapts the sheet's listener to the platform dialog's dismiss callback. That callback
        // also follows Cancel, option taps and a cancel by back press or an outside touch.
        dialog.setOnDismissListener(d -> listener.onDismiss());
        return this;
    }

    public void show() {
        dialog.show();
    }
}
