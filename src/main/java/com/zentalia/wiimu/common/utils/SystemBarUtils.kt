package com.zentalia.wiimu.common.utils

import android.app.Activity

/** Colours of the system bars of an activity. */
object SystemBarUtils {

    /** The status bar and the navigation bar take the colour (ARGB). */
    @JvmStatic
    fun setBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
        activity.window.navigationBarColor = color
    }
}
