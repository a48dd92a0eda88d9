/*
 * Handles the reply to an auth-code exchange by saving the email, access token and refresh token
 * into IOTLocalPreference and reporting true. It reports false when the request fails.
 */
package com.galsaza.action.iotaccountcontrol

import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import com.galsaza.view.iotaccountcontrol.model.callback.ExchangeTokenResult
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil
import logging.Logger2

class ExchangeTokenHandler(private val callback: (Boolean) -> Unit) : HttpApiBase.ResultCallback() {

    override fun onSuccess(obj: Any?) {
        handleResponse(obj as ApiResponse)
    }

    override fun onError(throwable: Exception?) {
        Logger2.warn("IOT_SERVICE", "authCodeExchangeToken failure $throwable")
        callback.invoke(false)
    }

    /**
     * Any field missing from the response, or a body that parses to null, is stored as an empty
     * string, and the callback still receives true.
     */
    fun handleResponse(response: ApiResponse) {
        val tokenJson = response.body
        val respBean = GsonUtil.parseJsonToBean2(tokenJson, ExchangeTokenResult::class.java)
        val tokenInfo: ExchangeTokenResult.Result? = respBean?.result

        IOTLocalPreference.email = tokenInfo?.email ?: ""
        IOTLocalPreference.accessToken = tokenInfo?.access_token ?: ""
        IOTLocalPreference.refreshToken = tokenInfo?.refresh_token ?: ""

        callback.invoke(true)
    }

}
