package com.galsaza.action.iotaccountcontrol

import android.content.Context
import android.content.SharedPreferences
import com.galsaza.AudioPro.R
import com.blankj.utilcode.util.Utils
import v4.AppContext

/**
 * The IoT account login, kept in SharedPreferences: the tokens, the account email, the client and
 * app ids, and when the access token was stored (requests re-use it for up to an hour).
 */
class IOTLocalPreference {
    companion object {
        private fun prefs(): SharedPreferences =
            Utils.getApp().getSharedPreferences("iot_local_preference", Context.MODE_PRIVATE)

        private fun get(key: String, def: String = ""): String = prefs().getString(key, def) ?: def

        private fun put(key: String, value: String?) = prefs().edit().putString(key, value ?: "").apply()

        /**
         * Storing a token also stamps loginTimeMillis with the current time; the app is signed in
         * (AppContext.isLoggedIn) while a token is stored.
         */
        var accessToken: String
            get() = get("access_token")
            set(value) {
                prefs().edit().putString("access_token", value).putLong("login_time", System.currentTimeMillis()).apply()
                AppContext.isLoggedIn = value.isNotEmpty()
            }

        var refreshToken: String
            get() = get("refresh_token")
            set(value) = put("refresh_token", value)

        /** The account the user logged in with (its email). */
        var email: String
            get() = get("email")
            set(value) = put("email", value)

        var clientId: String
            get() = get("client_id")
            set(value) = put("client_id", value)

        var appId: String
            get() = get("app_id", Utils.getApp().getString(R.string.iot_appid))
            set(value) = put("app_id", value)

        val loginTimeMillis: Long
            get() = prefs().getLong("login_time", 0L)
    }
}
