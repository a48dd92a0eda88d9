/*
 * Prepares a WebView for an authorization-code login page and reports the outcome through
 * LoginCallback. configure must run before the login URL is loaded, because it installs
 * LoginWebViewClient. That client checks every navigation request. A URL containing the configured
 * redirect URL and a code_autorisation parameter triggers onSuccess with that code. A URL with the
 * access_denied error string triggers onCancel. Page start, finish and load errors are only
 * logged. In the code here, onError is raised only when configure gets a null WebView.
 */
package app.veltabex

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import logging.Logger2

/**
 * WebView 配置和事件处理工具
 * 负责配置 WebView 和处理登录流程
 */
object WebLoginHelper {

    /**
     * 配置 WebView 基础设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webView: WebView?, callback: LoginCallback?) {
        // A null WebView is reported through onError, and no settings or client are applied.
        if (webView == null) {
            callback?.onError(Exception("WebView is null"))
            return
        }

        val settings = webView.settings
        settings.javaScriptEnabled = true
        // A wide viewport with overview mode fits the page to the screen width. Pinch zoom is
        // allowed while the on-screen zoom buttons stay hidden.
        settings.useWideViewPort = true  // 启用宽视口
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false 
        settings.domStorageEnabled = true  // 启用 DOM Storage


        webView.requestFocus()
        // Without this client no callback fires, since every callback except onError comes from
        // its URL checks.
        webView.webViewClient = LoginWebViewClient(callback)
    }
    /**
     * 登录回调接口
     */
    interface LoginCallback {
        /**
         * 登录成功并获取到授权码
         * @param authorizationCode 授权码
         */
        fun onSuccess(authorizationCode: String?)

        /**
         * 用户取消登录
         */
        fun onCancel()

        /**
         * 登录过程中发生错误
         */
        fun onError(exception: Exception?)
    }

    /**
     * 自定义 WebViewClient，处理页面加载和 URL 拦截
     */
    private class LoginWebViewClient(
        private val callback: LoginCallback?
    ) : WebViewClient() {

        /**
         * Name of the query parameter that carries the authorization code on the redirect URL.
         */
        private val codeParamName = "code_autorisation"
        private val scopeParamName = "scope"

        override fun onPageFinished(view: WebView?, url: String?) {
            Logger2.info("APP-UI", "Veltabex login onPageFinished = $url")
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger2.info("APP-UI", "Veltabex login onPageStarted = $url")

            super.onPageStarted(view, url, favicon)
        }
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?, failingUrl: String?
        ) {
            // Failures are only logged here; they are not passed on to onError.
            Logger2.info("APP-UI", "Veltabex login onReceivedError = $errorCode" + description + "   failingUrl = " + failingUrl)

            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?, request: WebResourceRequest?
        ): Boolean {
            // A request without a URL gets the default handling.
            val url = request?.url?.toString() ?: return super.shouldOverrideUrlLoading(view, request)
            val uri = request.url
            Logger2.info("APP-UI", "Veltabex login shouldOverrideUrlLoading = $url")
            
            // 检查是否是回调 URL
            val redirectURL = AuthUrlBuilder.getRedirectUrl(AuthUrlBuilder.getAppConfig())
            // This is a substring test on the full URL, so the redirect URL counts wherever it
            // appears in it.
            if (url.contains(redirectURL)) {

                // 获取所有参数名
                val queryNames = uri.queryParameterNames
                if (queryNames != null) {
                    // A redirect that lacks the code parameter does not return inside this loop.
                    // It falls through to the default handling, and no callback fires.
                    for (name in queryNames) {
                        if (codeParamName == name) {
                            // 成功获取到授权码
                            val code = uri.getQueryParameter(codeParamName)
                            callback?.onSuccess(code)
                            // 立即停止加载,不让页面跳转
                            view?.stopLoading()
                            // 返回 true 表示拦截,不继续加载这个 URL
                            return true
                        }
                    }
                }
            } else if (url.contains("error_description=Access+not+permitted.&error=access_denied")) {
                // 用户取消登录
                callback?.onCancel()
                // The cancel URL is consumed without loading, but stopLoading is not called as it
                // is on the success path.
                return true
            }
            
            // Any URL that is neither a code-bearing redirect nor a cancel goes to the default
            // handling.
            return super.shouldOverrideUrlLoading(view, request)
        }
    }
}
