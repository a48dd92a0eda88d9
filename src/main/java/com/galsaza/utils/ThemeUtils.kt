package com.galsaza.utils

import android.view.View
import config.AppConfig
import config.ThemeColors

/**
 * Gives a page's root view the theme's background color in builds with the dark background style;
 * other builds keep the layout's own background.
 */
object ThemeUtils {

    @JvmStatic
    fun applyDarkBackground(view: View?) {
        if (!AppConfig.darkBackgroundStyle) return
        view?.setBackgroundColor(ThemeColors.backgroundColor)
    }
}
