/*
 * Completes a request that postWithAuth deferred. When the refresh reply arrives, it stores the
 * new access token, adds it as Authorization to the saved headers, and re-posts the saved url and
 * body to the original callback.
 */
package com.galsaza.action.iotaccountcontrol

import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import app.net.retry.HttpApiBase.HttpHeader
import app.net.retry.HttpClient2
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil
import logging.Logger2

class RefreshTokenHandler(
    private val headers: ArrayList<HttpHeader>,
    private val url: String,
    private val callBack: HttpApiBase.ResultCallback,
    private val body: String
) : HttpApiBase.ResultCallback() {

    /**
     * A failed refresh is only logged. The wrapped callback receives nothing.
     */
    override fun onError(throwable: Exception?) {
        Logger2.warn("IOT_SERVICE", "iotRefreshToken onFailure: ${throwable?.message}")
    }

    override fun onSuccess(obj: Any?) {
        if (obj == null) {
            return
        }
        val result = obj as ApiResponse
        val loginCallBack = GsonUtil.parseJsonToBean2(result.body, LoginCallBack::class.java)
        // Only code "0" counts as success. Any other code, a null reply or an unparsable body
        // leave the stored token unchanged, and nothing is resent.
        if (loginCallBack != null && !StringUtils.isBlank(loginCallBack.code) && loginCallBack.code == "0") {
            val accessToken = loginCallBack.result.accessToken
            // The stored token is overwritten even when the new one is null, becoming empty, and
            // in that case nothing is resent.
            IOTLocalPreference.accessToken = accessToken ?: ""
            if (accessToken.isNullOrEmpty()) {
                return
            }
            headers.add(HttpHeader("Authorization", accessToken))
            HttpClient2.getInstance().postTextWithHeaders(
                url,
                callBack,
                headers,
                body
            )
        }
    }

}
