package com.zentalia.wiimu.common.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.database.ContentObserver
import android.provider.Settings
import utils.AppUtils2

/** Facts about the phone and the app's contexts that the tablet layout and the dialogs ask for. */
object AppUtils {

    /** A large or extra-large screen counts as a tablet. */
    @JvmStatic
    fun isTablet(): Boolean {
        val layout = AppUtils2.getApp().resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /** The system's auto-rotate switch. */
    @JvmStatic
    fun isAutoRotateEnabled(): Boolean =
        Settings.System.getInt(AppUtils2.getApp().contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1

    /** The observer hears every change of the auto-rotate switch. */
    @JvmStatic
    fun registerAutoRotateObserver(observer: ContentObserver) {
        AppUtils2.getApp().contentResolver.registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, observer
        )
    }

    /** No context, or the activity behind it is finishing or gone: nothing may be shown on it. */
    @JvmStatic
    fun isContextInvalid(context: Context?): Boolean {
        var current = context
        while (current is ContextWrapper && current !is Activity) current = current.baseContext
        return when (current) {
            null -> context == null
            is Activity -> current.isFinishing || current.isDestroyed
            else -> false
        }
    }
}
