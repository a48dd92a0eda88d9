/*
 * Logs each non-null incoming URI and, when its text contains the app's OAuth redirect, calls
 * onSuccess on the callback given through setCallback; until one is set, a match does nothing.
 */
package com.zentalia.lpmsdeezer

import android.net.Uri
import com.zentalia.lpmdpkit.utils.LogUtils
import listener.WebLoginCallback
import strings.AuthCallback

class DeezerAuthCallbackHandler : AuthCallback {
    private var callback: WebLoginCallback? = null

    override fun handleUri(uri: Uri?) {
        if (uri != null) {
            LogUtils.log("LPMSDeezer", "Auth Callback = " + uri)
            val url: String? = uri.toString()
            if (url != null && url.contains("com.example.player://callback?category=oauth")) {
                callback?.onSuccess()
            }
        }
    }

    fun setCallback(callback: WebLoginCallback?) {
        this.callback = callback
    }
}
