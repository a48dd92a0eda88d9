package login

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.callback.StringCancelCallback
import f8.SpotifyAuth

/**
 * The Spotify sign-in page in a WebView: when it redirects to the app's redirect URI, its "code"
 * is passed to onSuccess, and an "error" (the user declined) to onCancel.
 */
object SpotifyLoginHelper {

    @SuppressLint("SetJavaScriptEnabled")
    fun bindWebView(activity: Activity?, webView: WebView?, callback: StringCancelCallback?) {
        if (activity == null || webView == null) {
            callback?.onError(Exception("no page to sign in on"))
            return
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url ?: return false
                val redirectUri = SpotifyAuth.getRedirectUri()
                if (redirectUri.isNullOrEmpty() || !uri.toString().startsWith(redirectUri)) {
                    return false
                }
                val code = uri.getQueryParameter("code")
                if (!code.isNullOrEmpty()) {
                    callback?.onSuccess(code)
                } else {
                    callback?.onCancel()
                }
                return true
            }
        }
    }
}
