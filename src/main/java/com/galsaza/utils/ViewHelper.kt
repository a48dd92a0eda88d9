/*
 * Reads the stored theme name and applies the dark launch background when that theme is active.
 */
package com.galsaza.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.view.View
import com.zentalia.lpmdpkit.utils.SortPrefs
import config.AppConfig
import app.resources3.ResourceIds
import v4.AppContext

object ViewHelper {
    val theme: String
        get() {
            val theme: String = SortPrefs.getParam(getSharedPrefs("THEME"), "THEME")
            // A missing or empty THEME entry counts as "Default".
            return if (TextUtils.isEmpty(theme)) "Default" else theme
        }

    fun getSharedPrefs(spName: String): SharedPreferences {
        return AppContext.context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    fun applyDarkBackground(view: View?) {
        // Needs the AppConfig flag, a theme of exactly "Dark" and a non-null view.
        if (AppConfig.launchFlowDarkThemeEnabled && "Dark" == theme && view != null) {
            view.setBackgroundResource(ResourceIds.getDrawableId("launchflow_dark_bg"))
        }
    }
}
