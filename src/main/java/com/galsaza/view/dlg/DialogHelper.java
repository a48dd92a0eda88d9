/*
 * Shows short-lived tips through Toast: a plain text toast, or a custom toast whose centered
 * vertical layout stacks an icon over the text and sits in the middle of the screen. Both methods
 * are static and keep no state.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** Short tips shown over whatever screen is in front: a text, or a text under an icon. */
public abstract class DialogHelper {

    public static void showTip(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showTipWithIcon(Context context, String message, int iconResId) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconResId);
        content.addView(icon);
        TextView text = new TextView(context);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        content.addView(text);
        // A toast made with new Toast has no view of its own, so setView must supply the layout
        // before show is called.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(content);
        toast.show();
    }
}
