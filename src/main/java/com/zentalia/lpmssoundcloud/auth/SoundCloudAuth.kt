/*
 * Hooks a WebView so that sign-in redirects are caught. Each navigation the page starts is checked
 * against the stored redirect URL, and a match ends in a code or a cancel sent to the callback;
 * any other URL loads as usual.
 */
package com.zentalia.lpmssoundcloud.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.callback5.CancelableStringCallback

/**
 * The SoundCloud sign-in page in a WebView: when the page redirects to the app's redirect URL, its
 * "code" is passed to onSuccess, and an "error" (the user declined) to onCancel.
 */
object SoundCloudAuth {

    @SuppressLint("SetJavaScriptEnabled")
    fun authorize(activity: Activity?, webView: WebView?, callback: CancelableStringCallback?) {
        // Without an activity or a WebView nothing is set up and the callback, if any, gets
        // onError.
        if (activity == null || webView == null) {
            callback?.onError(Exception("no page to sign in on"))
            return
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url ?: return false
                return handleRedirect(uri, callback)
            }
        }
    }

    private fun handleRedirect(uri: Uri, callback: CancelableStringCallback?): Boolean {
        val redirectUrl = SoundCloudTokenManager.getRedirectUrl()
        if (redirectUrl.isNullOrEmpty() || !uri.toString().startsWith(redirectUrl)) {
            return false
        }
        val code = uri.getQueryParameter("code")
        if (!code.isNullOrEmpty()) {
            callback?.onSuccess(code)
        } else {
            // A matching URL with no code or an empty code, for any reason, is reported as a
            // cancel.
            callback?.onCancel()
        }
        // Returning true keeps the WebView from loading the redirect address itself.
        return true
    }
}
