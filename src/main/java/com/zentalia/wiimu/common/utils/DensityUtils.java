/*
 * Converts dp values to pixels using the system display density, either truncating or rounding the
 * result.
 */
package com.zentalia.wiimu.common.utils;

import android.content.res.Resources;

public abstract class DensityUtils {
    public static int dpToPx(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPxRounded(float dp) {
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results, so with 1dp at density 2.75 this
        // gives 3 where dpToPx gives 2.
        return (int) (dp * density + 0.5f);
    }
}
