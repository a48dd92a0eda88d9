package com.galsaza.utils.cloudRequest.rxhttp

import com.galsaza.utils.AppIdHelper
import com.zentalia.lpmdpkit.utils.ToastUtils2

/** Request and answer bodies of the cloud API, encrypted (AES, Base64) under the app secret of project_config.json. */
object CloudCipher {

    private fun secret(): String = AppIdHelper.getAppInfo()?.zentalia_appSecret ?: ""

    @JvmStatic
    fun encrypt(text: String): String = ToastUtils2.encrypt("", text, secret()) ?: ""

    @JvmStatic
    fun decrypt(text: String): String = ToastUtils2.decrypt(secret(), text) ?: ""
}
