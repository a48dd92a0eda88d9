// Stand-in for the swipe-back library that the app carries under a renamed package, which no registry serves: makes
// the activity's window see-through while it is dragged (so the activity below shows), and opaque again after.
package com.swipebackcontroller;

import android.app.Activity;
import android.os.Build;

public final class SwipeBackUtils {
    private SwipeBackUtils() {
    }

    public static void prepareWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) activity.setTranslucent(true);
    }

    public static void resetWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) activity.setTranslucent(false);
    }
}
