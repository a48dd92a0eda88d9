package com.zentalia.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a title and a message in a snackbar at the top of an activity, at a given width, and
 * hands it to the caller after SHOW_MS so the caller can take it away.
 */
public class SnackbarHelper {
    static final long SHOW_MS = 3000;

    public interface DismissCallback {
        void onDismiss(Snackbar snackbar);
    }

    public void show(final Activity activity, final String title, final String message, final int width,
                     final DismissCallback callback) {
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(() -> {
            View root = activity.findViewById(android.R.id.content);
            if (root == null) return;
            String text = title == null || title.isEmpty() ? message : title + "\n" + message;
            final Snackbar snackbar = Snackbar.make(root, text, Snackbar.LENGTH_INDEFINITE);
            View view = snackbar.getView();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = width;
            if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
            view.setLayoutParams(lp);
            snackbar.show();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (callback != null) callback.onDismiss(snackbar);
                else snackbar.dismiss();
            }, SHOW_MS);
        });
    }
}
