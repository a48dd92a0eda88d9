/*
 * Hosts Spotify's web login page. initViews finds the views and builds the login URL, and loadData
 * binds the login helper to the WebView and loads that URL. When the helper delivers its string,
 * that string goes to the account service together with a LoginAuthCallback. That callback uses
 * this fragment's webView, loginUrl and mainHandler to retry the login or to open the home page.
 */
package com.zentalia.lpmsspotifyui.page

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.callback.StringCancelCallback
import v4.AppContext
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.ProgressWebChromeClient
import com.zentalia.lpmdpkit.utils.ToastUtils2
import res.ids.SpotifyService
import res.SpotifyLayouts
import res.SpotifyStrings
import res.SpotifyViewIds
import api.SpotifyUrls
import login.SpotifyLoginHelper

/**
 * Fragment that shows Spotify's login screen.
 */
class FragSpotifyLogin : BaseFragment() {
    private var rootLayout: LinearLayout? = null
    private var backButton: ImageView? = null
    private var reloadButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    internal var webView: WebView? = null
    /**
     * Toasts and navigation from login callbacks are posted here to run on the main thread.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set in initViews, so loadData and the reload button need initViews to have run; loadData
     * loads an empty URL if it is still null.
     */
    internal var loginUrl : String? = null

    override fun loadData() {
        // The WebView is bound to the helper before the login URL is loaded.
        SpotifyLoginHelper.bindWebView(this.activity, webView, object: StringCancelCallback {
            override fun onError(e: Exception) {
                e.printStackTrace()
                // A failure only shows a toast; the login page stays open.
                mainHandler.post { ToastUtils2.show(context, AppContext.getString(SpotifyStrings.loginFailed)) }
            }

            override fun onSuccess(resultString: String) {
                // 用授权码登录账户
                AppContext.accountService.
                login(SpotifyService.getAccount(), resultString, LoginAuthCallback(this@FragSpotifyLogin))
            }

            override fun onCancel() {
            }
        })
        webView?.setWebChromeClient(ProgressWebChromeClient(progressBar))
        webView?.loadUrl(loginUrl ?: "")
    }

    override fun initListeners() {
        backButton?.setOnClickListener { v: View? ->
            // SDK 模式下由账户服务处理返回
            if(AppContext.isSdk){
                val accountService = AppContext.accountService
                if (accountService != null) {
                    accountService.handleBack(this)
                    return@setOnClickListener
                }
            }
            FragmentNavigator.popFragmentBackStack(this)
        }
        reloadButton?.setOnClickListener { v: View? ->
            // Reload
            val url = loginUrl
            // Reload does nothing until initViews has set loginUrl.
            if (url != null) {
                webView?.loadUrl(url)
            }
        }
    }

    override fun initViews() {
        rootLayout = rootView.findViewById<View>(SpotifyViewIds.rootLayout) as LinearLayout
        backButton = rootView.findViewById<View>(SpotifyViewIds.loginBack) as ImageView
        reloadButton = rootView.findViewById<View>(SpotifyViewIds.reloadButton) as ImageView
        progressBar = rootView.findViewById<View>(SpotifyViewIds.progressBar) as ProgressBar
        webView = rootView.findViewById<View>(SpotifyViewIds.webView) as WebView
        loginUrl = SpotifyUrls.loginUrl()
    }

    override fun getLayoutId(): Int {
        return SpotifyLayouts.fragSpotifyLogin
    }

    override fun onDestroy() {
        // The WebView is taken out of its parent before it is destroyed, and only then is the
        // fragment torn down.
        rootLayout?.removeView(webView)
        webView?.destroy()
        super.onDestroy()
    }
}
