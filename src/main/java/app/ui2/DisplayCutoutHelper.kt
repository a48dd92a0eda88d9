/*
 * Reads the safe insets of a display cutout, one edge per method, for callers on API 28 or newer,
 * where DisplayCutout exists.
 */
package app.ui2

import android.view.DisplayCutout
import androidx.annotation.RequiresApi

object DisplayCutoutHelper {
    @RequiresApi(28)
    fun getBottomInset(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetBottom
    }

    @RequiresApi(28)
    fun getLeftInset(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetLeft
    }

    @RequiresApi(28)
    fun getRightInset(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetRight
    }

    @RequiresApi(28)
    fun getTopInset(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetTop
    }
}
