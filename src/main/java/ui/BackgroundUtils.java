package ui;

import android.view.View;

import androidx.core.content.ContextCompat;

/** Paints a view's background from resources. */
public final class BackgroundUtils {

    private BackgroundUtils() {
    }

    /** The drawable when drawableRes is not 0, else the colour colorRes. */
    public static void setBackground(View view, int colorRes, int drawableRes) {
        if (drawableRes != 0) {
            view.setBackgroundResource(drawableRes);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
    }
}
