package com.galsaza.action.lan

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * The app language. An explicit choice is kept in SharedPreferences ("" = none, follow the
 * system); changeAppLan gives a context whose configuration carries that language.
 */
object LocaleLanConfigUtil {
    /** Posted on EventBus when the app language changed; open screens re-localize. */
    val EVENT_REFRESH_LANGUAGE = "event_refresh_language"

    private var appContext: Context? = null

    /** The explicit app language (a language tag such as "de" or "zh-TW"), "" if none is set. */
    fun getLocaleLan(): String {
        val ctx = appContext ?: return ""
        return ctx.getSharedPreferences("locale_lan_config", Context.MODE_PRIVATE)
            .getString("app_language", "") ?: ""
    }

    /** Keeps lan ("" = follow the system) as the explicit app language. */
    fun setLocaleLan(context: Context, lan: String) {
        appContext = context.applicationContext ?: context
        appContext!!.getSharedPreferences("locale_lan_config", Context.MODE_PRIVATE)
            .edit().putString("app_language", lan).apply()
    }

    /** The system's language tag, which the app follows when no explicit language is set. */
    fun getDefaultAppLan(): String {
        val locales = Resources.getSystem().configuration.locales
        return (if (locales.isEmpty) Locale.getDefault() else locales[0]).toLanguageTag()
    }

    /** A context localized to the chosen language, or to the system language when none is chosen. */
    fun changeAppLan(context: Context): Context {
        appContext = context.applicationContext ?: context
        val lan = getLocaleLan().ifEmpty { getDefaultAppLan() }
        val locale = Locale.forLanguageTag(lan)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
