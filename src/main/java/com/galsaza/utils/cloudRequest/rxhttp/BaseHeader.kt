package com.galsaza.utils.cloudRequest.rxhttp

import com.galsaza.app.WAApplication
import com.galsaza.utils.AppIdHelper
import java.util.Locale

/** The headers every cloud request carries: the app's cloud id, its platform, version and language. */
object BaseHeader {

    /** The app id of project_config.json; "" when it names none. */
    @JvmStatic
    fun getAppId(): String = AppIdHelper.getAppInfo()?.appid ?: ""

    @JvmStatic
    fun getHeaders(): Map<String, String> = mutableMapOf(
        "appId" to getAppId(),
        "platform" to "android",
        "appVersion" to AppIdHelper.getAppId(WAApplication.instance),
        "lang" to Locale.getDefault().language,
    )
}
