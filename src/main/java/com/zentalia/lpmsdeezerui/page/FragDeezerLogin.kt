/*
 * Shows the login page and runs one of two flows picked by isWebLoginMode. The web flow fetches a
 * login URL and opens it through the external auth launcher or the embedded WebView; the form flow
 * sends the typed username and password to the account service. On success both flows route the
 * same way: with a LoginListener from setCallback the page pops itself and notifies it, otherwise
 * it is replaced by the index page. The remember flag and the saved account live in DeezerSession.
 */
package com.zentalia.lpmsdeezerui.page

import app.setup.ViewAdapter
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import v4.AppContext
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.ProgressWebChromeClient
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.utils.AuthLauncher
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsdeezer.DeezerSession
import com.zentalia.lpmsdeezer.DeezerWebLogin
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import p9.ThreadUtils2
import j6.DeezerResponseListener
import listener.WebLoginCallback
import login.LoginListener
import app.resources.DrawableIds
import l6.ImageIds
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import app.playback.StreamServiceManager
import res.ViewIds

class FragDeezerLogin : BaseFragment(), ViewAdapter {
    
    private var containerLayout: LinearLayout? = null
    private var usernameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var loginButton: TextView? = null
    private var rememberToggle: TextView? = null
    private var helpLink: TextView? = null
    private var backButton: View? = null
    private var cancelButton: View? = null
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null
    private var passwordToggle: ImageView? = null
    /**
     * Set by a caller that wants the result; when present, success and cancel pop this page and
     * notify it instead of navigating.
     */
    private var callback: LoginListener? = null
    /**
     * Mirrors the flag stored in DeezerSession and decides whether a form login saves or clears
     * the stored account.
     */
    private var rememberPassword: Boolean = false
    /**
     * Set while the external auth launcher is open; onResume treats a return with it still set as
     * a cancel, and only a web-login success clears it.
     */
    private var loginPending: Boolean = false

    class LoginResultListener(private val context: FragDeezerLogin) : LoginListener {
        override fun onError(e: Exception) {
            context.dismissLoadingView()
            ThreadUtils2.runOnUiThread(object : Runnable {
                override fun run() {
                    // DeezerHelper has already shown the failure when the error carries a sub error code.
                    if (!StreamServiceManager.hasSubErrorCode(e.cause)) {
                        ToastUtils2.showToast(AppContext.context, AppContext.getString(StringIds.loginFailed))
                    }
                }
            })
        }

        override fun onSuccess() {
            context.dismissLoadingView()
            ThreadUtils2.runOnUiThread(object : Runnable {
                override fun run() {
                    // Same routing as loginCallback: a supplied listener means pop and report
                    // back; without one, this page is swapped for a visible index page.
                    if (context.callback != null) {
                        FragmentNavigator.popFragmentBackStack(context)
                        context.callback?.onSuccess()
                        return
                    }
                    val indexFragment = FragDeezerIndex()
                    indexFragment.setVisibleToUser(true)
                    FragmentNavigator.popAndReplaceFragment(context, indexFragment, true, 1)
                }
            })
        }
    }

    // Web login is switched off, so the account form is used.
    private val isWebLoginMode: Boolean
        get() = false

    /**
     * Fetched by loadData in web mode; once it holds a non-empty value, later loads reuse it and
     * skip the fetch.
     */
    private var loginUrl: String? = null

    /**
     * Web-flow result from either the auth launcher or the WebView client; success clears
     * loginPending before routing, so a later onResume does not count it as a cancel.
     */
    private val loginCallback: WebLoginCallback = object : WebLoginCallback {
        override fun onSuccess() {
            loginPending = false
            ThreadUtils2.runOnUiThread(object : Runnable {
                override fun run() {
                    if (callback != null) {
                        FragmentNavigator.popFragmentBackStack(this@FragDeezerLogin)
                        callback?.onSuccess()
                        return
                    }
                    val indexFragment = FragDeezerIndex()
                    indexFragment.setVisibleToUser(true)
                    FragmentNavigator.popAndReplaceFragment(this@FragDeezerLogin, indexFragment, true, 1)
                }
            })
        }

        override fun onError(e: Exception?) {
        }
    }

    /**
     * Posted to the UI thread because it touches the WebView. When the auth launcher can start,
     * login leaves the app and loginPending marks it; otherwise the URL loads in the embedded
     * WebView, whose chrome client drives the progress bar, and a null URL is passed as an empty
     * string.
     */
    private fun startLogin() {
        ThreadUtils2.runOnUiThread(object : Runnable {
            override fun run() {
                if (AuthLauncher.canLaunch(AppContext.context)) {
                    loginPending = true
                    LPMSDeezerManager.login(activity, loginUrl, loginCallback)
                } else {
                    DeezerWebLogin.configureWebView(webView, loginCallback)
                    webView?.setWebChromeClient(ProgressWebChromeClient(progressBar))
                    webView?.loadUrl(loginUrl ?: "")
                }
            }
        })
    }

    /**
     * In web mode the URL is fetched only when none is cached, with the loading view shown until
     * the fetch answers; a failed fetch just hides it. In form mode the remember flag is restored
     * and, when set, both fields are filled from the saved account.
     */
    override fun loadData() {
        if (isWebLoginMode) {
            if (loginUrl.isNullOrEmpty()) {
                showLoadingView()
                LPMSDeezerManager.loadLogin(object : DeezerResponseListener() {
                    override fun onError(e: Exception?) {
                        dismissLoadingView()
                    }

                    override fun onSuccess(url: String?) {
                        dismissLoadingView()
                        loginUrl = url
                        startLogin()
                    }
                })
            } else {
                startLogin()
            }
        } else {
            rememberPassword = DeezerSession.isRememberPassword()
            updateRememberIcon()
            if (rememberPassword) {
                val account: LPAccount? = DeezerSession.getSavedAccount()
                account?.let {
                    usernameInput?.setText(it.userName)
                    passwordInput?.setText(it.userPassword)
                }
            }
        }
    }

    override fun initListeners() {
        // Hides the keyboard, then exits one of three ways: report a cancel to the supplied
        // listener, let the host's account service handle back when host navigation is on, or pop
        // this page.
        cancelButton?.setOnClickListener { view ->
            ThreadUtils2.hideKeyboard(activity)
            if (callback != null) {
                FragmentNavigator.popFragmentBackStack(this)
                callback?.onError(Exception("cancel"))
            } else if (AppContext.useHostNavigation && AppContext.accountService != null) {
                AppContext.accountService?.handleBack(this)
            } else {
                FragmentNavigator.popFragmentBackStack(this)
            }
        }

        loginButton?.setOnClickListener { view ->
            val userName: String = ToastUtils2.formatLoginData(usernameInput?.text?.toString())
            val userPassword: String = ToastUtils2.formatLoginData(passwordInput?.text?.toString())
            // Both fields pass through formatLoginData before these checks, so input it reduces to
            // empty is rejected with the matching toast.
            if (TextUtils.isEmpty(userName)) {
                ToastUtils2.showToast(AppContext.context, AppContext.getString(StringIds.usernameEmpty))
            } else if (TextUtils.isEmpty(userPassword)) {
                ToastUtils2.showToast(AppContext.context, AppContext.getString(StringIds.passwordEmpty))
            } else {
                val account = LPAccount()
                account.userName = userName
                account.userPassword = userPassword
                account.source = "Deezer2"
                // With no account service, nothing is sent and no loading view appears, but the
                // remember step below still runs.
                if (AppContext.accountService != null) {
                    showLoadingView()
                    AppContext.accountService?.login(account, "", LoginResultListener(this))
                }
                // Runs right after the request, before its result is known; a saved account holds
                // encryptPassword's output, and with remember off any saved account is cleared.
                if (rememberPassword) {
                    account.userPassword = ToastUtils2.encryptPassword(AppContext.context, userPassword)
                    DeezerSession.saveAccount(account)
                } else {
                    DeezerSession.clearAccount()
                }
            }
        }

        // Each tap stores the flag at once, so it holds on the next visit even if no login
        // follows.
        rememberToggle?.setOnClickListener { view ->
            rememberPassword = !rememberPassword
            DeezerSession.setRememberPassword(rememberPassword)
            updateRememberIcon()
        }

        // Opens the help page in an outside app that handles the VIEW intent, started as a new
        // task.
        helpLink?.setOnClickListener { view ->
            val uri = Uri.parse("http://dzr.fm/airable")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        // Reads which transformation is active to flip between shown and masked text and swap the
        // icon to match; if none is set, tapping does nothing.
        passwordToggle?.setOnClickListener { view ->
            val transformationMethod = passwordInput?.getTransformationMethod()
            if (transformationMethod != null) {
                if (transformationMethod is HideReturnsTransformationMethod) {
                    passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    passwordToggle?.setImageResource(ImageIds.passwordHidden)
                } else {
                    passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    passwordToggle?.setImageResource(ImageIds.passwordVisible)
                }
            }
        }

        // Reruns loadData: in form mode it re-reads the saved state, and in web mode it restarts
        // the login.
        backButton?.setOnClickListener { view ->
            loadData()
        }
    }

    override fun initViews() {
        containerLayout = rootView.findViewById<LinearLayout>(ViewIds.loginContainer)
        
        cancelButton = rootView.findViewById(ViewIds.btnCancel)
        // titleText is typed non-null, so every layout must contain it; the other views are used
        // through null-safe calls and may be missing.
        val titleText: TextView = rootView.findViewById<TextView>(ViewIds.tvTitle)
        titleText.setText(AppContext.getString(StringIds.title))

        val trademark: TextView? = rootView.findViewById<TextView>(ViewIds.tvTrademark)
        trademark?.setText(AppContext.getString(StringIds.trademark))

        usernameInput = rootView.findViewById<EditText>(ViewIds.etUsername)

        val usernameHint: TextView? = rootView.findViewById<TextView>(ViewIds.tvUsernameHint)
        usernameHint?.setText(AppContext.getString(StringIds.usernameHint))

        passwordInput = rootView.findViewById<EditText>(ViewIds.etPassword)
        passwordToggle = rootView.findViewById<ImageView>(ViewIds.ivPasswordToggle)

        rememberToggle = rootView.findViewById<TextView>(ViewIds.tvRemember)
        rememberToggle?.setText(AppContext.getString(StringIds.rememberPassword))

        loginButton = rootView.findViewById<TextView>(ViewIds.tvLogin)
        loginButton?.setText(AppContext.getString(StringIds.login))

        helpLink = rootView.findViewById<TextView>(ViewIds.tvHelp)
        helpLink?.setText(AppContext.getString(StringIds.helpText) + " " + AppContext.getString(StringIds.helpLinkText))

        backButton = rootView.findViewById(ViewIds.btnBack)
        progressBar = rootView.findViewById<ProgressBar>(ViewIds.progressBar)
        webView = rootView.findViewById<WebView>(ViewIds.webView)
    }

    /**
     * Puts the checked or unchecked drawable on the toggle's left side to match rememberPassword.
     */
    private fun updateRememberIcon() {
        if (rememberPassword) {
            rememberToggle?.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(DrawableIds.rememberChecked), null, null, null)
        } else {
            rememberToggle?.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(DrawableIds.rememberUnchecked), null, null, null)
        }
    }

    override fun getAdaptRootView(): View {
        return rootView.findViewById(ViewIds.root)
    }

    /**
     * Tablet and phone layouts serve the form flow, and the web layout serves only web mode; with
     * isWebLoginMode false, the choice is tablet when TabletUtils.isSupported() is true and phone
     * otherwise.
     */
    override fun getLayoutId(): Int {
        return if (!isWebLoginMode && TabletUtils.isSupported()) LayoutIds.tabletLogin
        else if (!isWebLoginMode && !TabletUtils.isSupported()) LayoutIds.phoneLogin
        else LayoutIds.webLogin
    }

    /**
     * Each button and result handler reads this when it fires, so it must be set before then to
     * get the result back instead of the index page.
     */
    fun setCallback(callback: LoginListener?) {
        this.callback = callback
    }

    /**
     * The WebView is taken out of its container before destroy(), so it is no longer attached when
     * released; both calls skip a missing view.
     */
    override fun onDestroy() {
        containerLayout?.removeView(webView)
        webView?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the external login without a result counts as a cancel.
        if (loginPending) {
            // Exits the same three ways as the cancel button.
            if (callback != null) {
                FragmentNavigator.popFragmentBackStack(this)
                callback?.onError(Exception("cancel"))
            } else if (AppContext.useHostNavigation && AppContext.accountService != null) {
                AppContext.accountService?.handleBack(this)
            } else {
                FragmentNavigator.popFragmentBackStack(this)
            }
        }
    }
}
