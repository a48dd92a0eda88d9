/*
 * Shows a Veltabex web sign-in page in a WebView and turns the code it returns into a device
 * login. startLogin reads the OAuth URL first. If the URL is empty, it asks for user info for a
 * device and then retries, leaves the page, or opens the main content. Otherwise loadLoginPage
 * attaches WebLoginHelper's callback and a progress client, then loads the page. When a code
 * arrives, VeltabexHelper.loginDevice is called with it, and loginHelper decides the outcome: if
 * it is set, the page closes and the caller is told the result; if it is null, this fragment moves
 * to FragVeltabexMainContent itself.
 */
package com.galsaza.view.pagesmsccontent.veltabex

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import login.LoginListener
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.ProgressWebChromeClient
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import app.statusbar.StatusBarUtils
import app.veltabex.VeltabexApi
import app.veltabex.VeltabexApiUrls
import app.veltabex.WebLoginHelper
import p9.ThreadUtils2
import app.pririlor.VeltabexHelper
import lp.callback.StringCallback
import logging.Logger2
import v4.AppContext

class FragVeltabexLoginWeb : FragVeltabexBase() {

    override fun getLayoutId(): Int {
        return R.layout.frag_veltabex_login_web
    }

    private var parentView: LinearLayout? = null
    private var backButton: ImageView? = null
    private var refreshButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null
    private var loginUrl: String? = null
    /**
     * Only ever cleared here. Together with resumeCount, it decides whether onResume leaves the
     * page.
     */
    private var goBackOnResume = false
    private var resumeCount = 0

    fun setCallback(callback: LoginListener) {
        this.loginHelper = callback
    }

    override fun initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true)
        startLogin()
    }

    /**
     * Moves the loginDevice results onto the main thread, where the navigation and toast calls
     * run.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val webLoginCallback = object : WebLoginHelper.LoginCallback {
        override fun onSuccess(code: String?) {
            // Cleared before the device login starts, so a later resume cannot close the page
            // while the code is being exchanged.
            goBackOnResume = false
            showLoadingView()
            // The speaker trades the sign-in code for its token.
            VeltabexHelper.loginDevice(
                code,
                object : LoginListener {
                    override fun onSuccess() {
                        dismissLoadingView()
                        mainHandler.post {
                            // When a caller gave a listener, the page pops itself and reports
                            // success to that caller. Without one, it replaces itself with the
                            // main content. In both cases the nested parent fragment is used if
                            // there is one, otherwise the activity.
                            if (loginHelper != null) {
                                if (parentFragment != null) {
                                    FragmentNavigator.popFragmentBackStack(parentFragment)
                                } else {
                                    FragmentNavigator.pop(activity)
                                }
                                loginHelper.onSuccess()
                            } else {
                                val frag = FragVeltabexMainContent()
                                if (parentFragment != null) {
                                    FragmentNavigator.popAndReplaceFragment(
                                        parentFragment,
                                        frag,
                                        true,
                                        1
                                    )
                                } else {
                                    FragmentNavigator.replaceSubFragment(activity, R.id.vfrag, frag, false)
                                }
                            }
                        }
                    }

                    override fun onError(e: Exception) {
                        // The loading view is hidden before the toast, so the user stays on the
                        // sign-in page and can try again.
                        dismissLoadingView()
                        e.printStackTrace()
                        mainHandler.post {
                            ToastUtils2.showToast(
                                context,
                                AppContext.getString(R.string.veltabex_Login_failed)
                            )
                        }
                    }
                })

        }

        override fun onCancel() {
            // nothing
        }

        // Errors from the web flow are only logged. The page stays open for another try or a
        // refresh.
        override fun onError(e: Exception?) {
            e?.printStackTrace()
            Logger2.log(
                "LPMSVeltabex",
                "Veltabex login error = " + e?.message
            )
        }
    }

    private fun startLogin() {
        // Read again on every call, so a refresh or a retry picks up a URL that became available
        // after a user-info fetch.
        loginUrl = VeltabexApiUrls.oauthUrl()
        if (loginUrl.isNullOrEmpty()) {
            // refresh it
            showLoadingView()
            VeltabexHelper.getUserInfo(
                if (AppContext.useSelectedDevice) WAApplication.instance.selectedDevice else WAApplication.instance.currentDevice,
                object : StringCallback {
                    // Each onProgress calls startLogin again. If the URL is still empty, that
                    // starts another user-info fetch.
                    override fun onProgress(deviceUUID: String?) {
                        dismissLoadingView()
                        startLogin()
                    }
                    override fun onFailure(reason: Exception?) {
                        dismissLoadingView()
                        // go back
                        ThreadUtils2.runOnUiThread {
                            if (parentFragment != null) {
                                FragmentNavigator.popFragmentBackStack(parentFragment)
                            } else {
                                FragmentNavigator.pop(activity)
                            }
                        }
                    }

                    // Success here goes straight to the main content without showing the web page
                    // and without calling loginHelper.
                    override fun onSuccess(data: String?) {
                        dismissLoadingView()
                        ThreadUtils2.runOnUiThread() {
                            if (parentFragment != null) {
                                FragmentNavigator.popAndReplaceFragment(
                                    parentFragment,
                                    FragVeltabexMainContent(),
                                    true,
                                    1
                                )
                            } else {
                                FragmentNavigator.replaceSubFragment(
                                    activity,
                                    R.id.vfrag,
                                    FragVeltabexMainContent(),
                                    false
                                )
                            }
                        }
                    }
                })
            // Returns so that the page is never loaded with an empty URL. Loading happens only
            // through the onProgress retry.
            return
        }
        // WebView calls must run on the UI thread, and this method can be reached from the
        // user-info callback.
        ThreadUtils2.runOnUiThread {
            loadLoginPage()
        }
    }

    override fun initView() {
        parentView = cview.findViewById(R.id.veltabex_web_continer)
        backButton = cview.findViewById(R.id.veltabex_web_back)
        refreshButton = cview.findViewById(R.id.veltabex_web_refresh)
        progressBar = cview.findViewById(R.id.veltabex_web_pb)
        webView = cview.findViewById(R.id.veltabex_webView)
    }

    override fun bindSlots() {
        // With a listener, the page closes and the caller gets an Exception("go back"), so it
        // knows the sign-in did not finish. Without one, the base class's goBack handles leaving.
        backButton?.setOnClickListener {
            ThreadUtils2.hideKeyboard(activity)
            if (loginHelper != null) {
                if (parentFragment != null) {
                    FragmentNavigator.popFragmentBackStack(parentFragment)
                } else {
                    FragmentNavigator.pop(activity)
                }
                loginHelper.onError(Exception("go back"))
            } else {
                goBack()
            }
        }
        // Runs the whole flow again: the URL is read again, and the WebView is set up and
        // reloaded.
        refreshButton?.setOnClickListener {
            startLogin()
        }
    }

    private fun loadLoginPage() {
        // The callback is attached before loadUrl, so any code the page returns reaches
        // webLoginCallback.
        WebLoginHelper.configure(webView, webLoginCallback)
        webView?.webChromeClient = ProgressWebChromeClient(progressBar)
        webView?.loadUrl(loginUrl ?: "")
    }

    override fun onDestroy() {
        // The WebView is taken out of its container before destroy, and then the base class
        // finishes teardown.
        parentView?.removeView(webView)
        webView?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Counted before the check. The first resume, when the page first appears, gives 1 and
        // returns early. A later resume, such as 2 after coming back from another screen, leaves
        // the page only if goBackOnResume is set.
        resumeCount++
        if (!goBackOnResume || resumeCount <= 1) return
        ThreadUtils2.hideKeyboard(activity)
        // Same exit as the back button: with a listener, the page pops and the caller gets an
        // error; otherwise goBack is used.
        if (loginHelper != null) {
            if (parentFragment != null) {
                FragmentNavigator.popFragmentBackStack(parentFragment)
            } else {
                FragmentNavigator.pop(activity)
            }
            loginHelper.onError(Exception("go back"))
        } else {
            goBack()
        }
    }
}
