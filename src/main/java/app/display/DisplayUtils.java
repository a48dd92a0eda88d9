package app.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class DisplayUtils {
    private static DisplayMetrics displayMetrics;

    static {
        // The metrics are read once, at class load, from system resources rather than from any
        // activity's resources.
        displayMetrics = Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // px = dp × density, truncated by the cast. For
        // example, 16 dp at density 2.0 gives 32 px, and 10.5 dp at density 1.5 gives 15.75, which
        // becomes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static int intToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static float getDensity() {
        return displayMetrics.density;
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int pxToDp(int pxDp) {
        // The result is rounded, not truncated. For example, 45 px at density 2.0 gives 22.5,
        // which becomes 23.
        return Math.round(((float) pxDp) / getDensity());
    }
}
