/*
 * Prepares a WebView to run the web login: JavaScript and DOM storage are on, the page fits a wide
 * viewport, and pinch zoom works without on-screen zoom buttons. Its client logs page starts,
 * finishes and errors, and watches each navigation for the app's OAuth redirect, which it reports
 * to the given callback as success. Calling it again replaces the client with one bound to the new
 * callback.
 */
package com.zentalia.lpmsdeezer

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zentalia.lpmdpkit.utils.LogUtils
import listener.WebLoginCallback

object DeezerWebLogin {

    fun configureWebView(webView: WebView?, callback: WebLoginCallback?) {
        // A null WebView is reported through onError instead of thrown, and no settings are
        // touched.
        if (webView == null) {
            callback?.onError(Exception("WebView is null"))
            return
        }
        val settings: WebSettings = webView.getSettings()
        settings.setJavaScriptEnabled(true)
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(true)
        settings.setDisplayZoomControls(false)
        settings.setDomStorageEnabled(true)
        // Gives the WebView focus so keyboard input goes to the loaded page.
        webView.requestFocus()
        webView.setWebViewClient(
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    LogUtils.log("LPMSDeezer", "Deezer login onPageFinished = " + url)
                    super.onPageFinished(view, url)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    LogUtils.log("LPMSDeezer", "Deezer login onPageStarted = " + url)
                    super.onPageStarted(view, url, favicon)
                }

                // This int-code overload only logs; nothing is passed to the callback, so a failed
                // page does not end the login.
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?,
                ) {
                    LogUtils.log(
                        "LPMSDeezer",
                        "Deezer login onReceivedError = " + errorCode + description + "   failingUrl = " + failingUrl,
                    )
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }

                // A null request, URI or string skips the check and falls through to the default
                // handling, which lets WebView load the URL itself.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    if (request != null) {
                        val maybeuri: Uri? = request.url
                        if (maybeuri != null) {
                            val url: String? = maybeuri.toString()
                            if (url != null) {
                                LogUtils.log("LPMSDeezer", "Deezer login shouldOverrideUrlLoading = " + url)
                                // Reaching the app's OAuth redirect means the login is done.
                                if (url.contains("com.example.player://callback?category=oauth")) {
                                    callback?.onSuccess()
                                    // Returning true tells WebView the URL was handled, so it
                                    // never tries to load the app's own scheme.
                                    return true
                                }
                            }
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }
            },
        )
    }
}
