package ui;

import android.app.Activity;
import android.graphics.Color;

import app.statusbar.StatusBarUtils;

/** The system bars of a page that does not extend the app's base activities. */
public final class SystemBarHelper {

    private SystemBarHelper() {
    }

    /** Sets the status bar up as the other pages do, tinted black at alpha (0-255) over the content. */
    public static void setup(Activity activity, int alpha) {
        StatusBarUtils.setupStatusBar(activity);
        activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
    }
}
