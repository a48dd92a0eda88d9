/*
 * Runs the SoundCloud sign-in inside a WebView. loadData starts SoundCloudAuth.authorize with the
 * WebView and a callback, then loads the login URL. The string from authorize goes to the account
 * service's login, and LoginCallback reports back on the main looper. On success the page either
 * returns to a caller's LoginListener or is replaced by the home browsing page. On failure it
 * shows a toast and reloads the login page. ThreadUtils2.prepare is called before each page load,
 * and ThreadUtils2.cleanUp is called on back.
 */
package com.zentalia.lpmssoundcloudui.page

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.callback5.CancelableStringCallback
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.ProgressWebChromeClient
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundcloud.auth.SoundCloudAuth
import config.LoginUrlProvider
import login.LoginListener
import app.res.groupB.Ids
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import p9.ThreadUtils2
import v4.AppContext

class FragSoundCloudLogin : BaseFragment() {
    private var container: LinearLayout? = null
    private var backButton: ImageView? = null
    private var reloadButton: ImageView? = null
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set in initViews; when null, loadData and the retry load an empty URL, while the reload
     * button loads nothing.
     */
    private var loginUrl: String? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Its presence selects the flow: with a listener, the page pops and reports to it; without
     * one, it falls back to the account service or the index page.
     */
    private var loginListener: LoginListener? = null
    fun setLoginListener(loginListener: LoginListener?) {
        this.loginListener = loginListener
    }

    override fun getLayoutId(): Int = LayoutIds.fragSoundCloudLogin

    override fun loadData() {
        ThreadUtils2.prepare()
        SoundCloudAuth.authorize(
            activity,
            webView,
            object : CancelableStringCallback {
                override fun onCancel() {
                    mainHandler.post { FragmentNavigator.popFragmentBackStack(this@FragSoundCloudLogin) }
                }

                override fun onError(e: java.lang.Exception?) {
                    if (e != null) {
                        e.printStackTrace()
                    }
                    // An authorization error only shows a toast; the page stays open so the user
                    // can retry.
                    mainHandler.post { ToastUtils2.show(context, AppContext.getSafeString(StringIds.loginFailed)) }
                }

                override fun onSuccess(result: String?) {
                    showLoadingView()
                    // The authorization result is passed to login as the credential, and
                    // LoginCallback decides what happens next.
                    AppContext.accountService.login(LPMSSoundCloudManager.getAccount(), result, LoginCallback())
                }
            }
        )

        webView?.webChromeClient = ProgressWebChromeClient(progressBar)
        webView?.loadUrl(loginUrl ?: "")
    }

    override fun initListeners() {
        backButton?.setOnClickListener { view -> `onBackClick`(view) }
        reloadButton?.setOnClickListener { view -> `onReloadClick`(view) }
    }

    override fun initViews() {
        // These are hard casts, so a missing view or one of another type throws here.
        container = rootView.findViewById<View>(Ids.loginContainer) as LinearLayout
        backButton = rootView.findViewById<View>(Ids.loginBack) as ImageView
        reloadButton = rootView.findViewById<View>(Ids.loginReload) as ImageView
        progressBar = rootView.findViewById<View>(Ids.loginProgress) as ProgressBar
        webView = rootView.findViewById<View>(Ids.loginWebView) as WebView
        loginUrl = LoginUrlProvider.getLoginUrl()
    }

    private fun onBackClick(view: View?) {
        ThreadUtils2.cleanUp(activity)
        if (loginListener != null) {
            FragmentNavigator.popFragmentBackStack(this@FragSoundCloudLogin)
            // The page is popped before the listener learns of the cancel, reported as an
            // exception with message "cancel".
            loginListener?.onError(java.lang.Exception("cancel"))
        } else if (AppContext.isRunning) {
            AppContext.accountService?.let { service ->
                service.handleBack(this@FragSoundCloudLogin)
                // Returning here keeps the fallback pop below from running after the service has
                // handled back.
                return
            }
            FragmentNavigator.popFragmentBackStack(this@FragSoundCloudLogin)
        } else {
            FragmentNavigator.popFragmentBackStack(this@FragSoundCloudLogin)
        }

    }

    private fun onReloadClick(view: View?) {
        ThreadUtils2.prepare()
        // A null URL skips the load entirely rather than loading an empty one.
        webView?.loadUrl(loginUrl ?: return)
    }

    override fun onDestroy() {
        if (null != container) {
            // The WebView is detached from its container before destroy is called on it.
            container?.removeView(webView)
        }
        webView?.destroy()
        super.onDestroy()
    }

    /**
     * Both outcomes are posted to the main looper before views, toasts or navigation are touched.
     */
    private inner class LoginCallback : LoginListener {
        override fun onSuccess() {
            mainHandler.post { completeLogin() }
        }

        override fun onError(error: java.lang.Exception) {
            error.printStackTrace()
            mainHandler.post { showErrorAndReload() }
        }

        private fun showErrorAndReload() {
            dismissLoadingView()
            ToastUtils2.show(context, AppContext.getSafeString(StringIds.loginFailed))
            // The login page is loaded again so the user can retry without leaving.
            ThreadUtils2.prepare()
            webView?.loadUrl(loginUrl ?: "")
        }

        private fun completeLogin() {
            dismissLoadingView()
            if (loginListener != null) {
                FragmentNavigator.popFragmentBackStack(this@FragSoundCloudLogin)
                loginListener?.onSuccess()
            } else {
                // The new index page has no play item, so it opens on the SoundCloud home list.
                FragmentNavigator.popAndReplaceFragment(
                    this@FragSoundCloudLogin,
                    FragSoundCloudIndex(),
                    true,
                    1
                )
            }
        }
    }
}
