/*
 * Reports whether an activity is in multi-window mode; it needs API 24.
 */
package app.ui2

import android.app.Activity
import androidx.annotation.RequiresApi

object MultiWindowHelper {
    @RequiresApi(24)
    fun isInMultiWindow(activity: Activity): Boolean {
        return activity.isInMultiWindowMode
    }
}
