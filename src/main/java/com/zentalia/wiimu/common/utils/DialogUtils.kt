package com.zentalia.wiimu.common.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.zentalia.wiimu.common.widget.tablet.TabletUtils

/** What pages and dialogs share: hiding the keyboard, the full-screen layout, and the tablet adaption of a dialog. */
object DialogUtils {

    @JvmStatic
    fun hideKeyboard(view: View?) = KeyboardUtils.hideKeyboard(view)

    @JvmStatic
    fun hideSoftInput(activity: Activity?) = KeyboardUtils.hideKeyboard(activity)

    /** Lays the view out under the status and navigation bars. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun applyFullscreen(view: View) {
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** A dialog that adapts to tablets gets its window marked adaptive. */
    @JvmStatic
    fun adapt(dialog: Dialog) {
        dialog.window?.decorView?.let { TabletUtils.setViewAdaptive(it, TabletUtils.isAdaptive(dialog)) }
    }

    /** Scales the view's children for a tablet layout. */
    @JvmStatic
    fun adaptView(view: View) = TabletUtils.scaleChild(view)
}
