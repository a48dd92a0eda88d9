/*
 * Runs the login screen: it checks the typed username and password, sends them through
 * LPMSPlexManager.loginDevice, and saves or clears the stored account according to the remember
 * toggle. loadData also starts a separate device-login flow, and the loginInProgress flag it sets
 * lets onResume treat a return to this page, before that flow reports onStart or onError, as a
 * cancel. Both success paths go to the same place: if a pendingCallback exists, the page pops
 * itself and reports to it; otherwise it replaces itself with FragPlexDiscover. Cancel and
 * resume-cancel try the caller callback first, then the account service's back handling, and
 * finally a plain pop.
 */
package com.zentalia.lpmsplexui.page

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import v4.AppContext
import login.LoginListener
import app.resources.DrawableIds
import app.resources.DrawableRes
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import res.ViewIds
import app.setup.ViewAdapter
import p9.ThreadUtils2
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPDeviceLoginData
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.lpmsplex.PlexTokenManager
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import lp.callback.StartCallback

/**
 * Plex 登录界面
 * 输入用户名/密码 → 登录 → 按需记住账号 → 跳转主界面
 */
class FragPlexLogin : BaseFragment(), ViewAdapter {

    private var cancelButton: View? = null
    private var usernameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var passwordToggle: ImageView? = null
    private var rememberButton: TextView? = null
    private var loginButton: TextView? = null

    /**
     * When non-null, success pops this page and calls onSuccess, and any cancel pops and calls
     * onError, instead of opening the discover page.
     */
    private var pendingCallback: LoginListener? = null
    /**
     * Starts false for every new instance, and only the remember button changes it; its value at
     * the moment of login decides whether the account is saved or cleared.
     */
    private var rememberMe: Boolean = false
    /**
     * True from loadData until the start flow calls onStart or onError; onResume reads it to
     * detect a cancel.
     */
    private var loginInProgress = false

    override fun getLayoutId(): Int =
        if (TabletUtils.isSupported()) LayoutIds.lpms_frag_login_tab else LayoutIds.lpms_frag_login

    override fun getAdaptRootView(): View? =
        rootView.findViewById(ViewIds.root_view)

    override fun initViews() {
        cancelButton = rootView.findViewById(ViewIds.title_button_back)
        rootView.findViewById<TextView?>(ViewIds.title_account)?.apply {
            text = AppContext.getString(StringIds.account_user)
        }

        usernameInput = rootView.findViewById(ViewIds.input_user)
        rootView.findViewById<TextView?>(ViewIds.title_account_user)?.apply {
            text = AppContext.getString(StringIds.account_password)
        }

        passwordInput = rootView.findViewById(ViewIds.input_psd)
        passwordToggle = rootView.findViewById(ViewIds.password_seed)

        rememberButton = rootView.findViewById(ViewIds.button_title_seed_account)
        rememberButton?.text = AppContext.getString(StringIds.remember_account)

        loginButton = rootView.findViewById(ViewIds.button_title_login)
        loginButton?.text = AppContext.getString(StringIds.login)
    }

    override fun initListeners() {
        cancelButton?.setOnClickListener { onCancelClicked(it) }
        loginButton?.setOnClickListener { onLoginClicked(it) }
        rememberButton?.setOnClickListener { onRememberClicked(it) }
        passwordToggle?.setOnClickListener { onPasswordVisibilityClicked(it) }
    }

    /**
     * The flag is raised before the flow starts, so a resume that happens while the external login
     * step is still open counts as a cancel.
     */
    override fun loadData() {
        // 启动 Plex 设备登录流程
        loginInProgress = true
        showLoadingView()
        LPMSPlexManager.startDeviceLogin(activity, object : StartCallback {
            override fun onStart() {
                // onStart and onError clear the flag. After either, resuming this page no longer
                // counts as a cancel.
                loginInProgress = false
            }

            override fun onError(e: Exception?) {
                loginInProgress = false
                // Only the error path dismisses the loading view here; onStart leaves it showing.
                dismissLoadingView()
                ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.log_failed))
            }

            override fun onSuccess() {
                ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.log_succ))
                // Navigation is posted to the UI thread before any fragment transaction runs.
                ThreadUtils2.runOnUiThread {
                    if (pendingCallback != null) {
                        // The page is popped before the caller is notified, so the caller sees the
                        // login page already gone.
                        FragmentNavigator.popFragmentBackStack(this@FragPlexLogin)
                        pendingCallback?.onSuccess()
                    } else {
                        FragmentNavigator.popAndReplaceFragment(
                            this@FragPlexLogin,
                            FragPlexDiscover(),
                            true,
                            1
                        )
                    }
                }
            }
        })
    }

    // 登录流程未结束时返回本页，视为取消
    override fun onResume() {
        super.onResume()
        // This mirrors onCancelClicked with one difference: when the app is running but
        // accountService is null, the safe call does nothing and the page is not popped.
        if (loginInProgress) {
            if (pendingCallback != null) {
                FragmentNavigator.popFragmentBackStack(this)
                pendingCallback?.onError(Exception("cancel"))
            } else if (AppContext.isRunning) {
                AppContext.accountService?.handleBack(this)
            } else {
                FragmentNavigator.popFragmentBackStack(this)
            }
        }
    }

    // ========== Click handlers ==========

    private fun onCancelClicked(view: View?) {
        // The keyboard is hidden first so it does not stay open over whichever page comes next.
        ThreadUtils2.hideKeyboard(activity)
        if (pendingCallback != null) {
            FragmentNavigator.popFragmentBackStack(this)
            pendingCallback?.onError(Exception("cancel"))
            return
        }
        if (AppContext.isRunning) {
            // The early return happens only when the service exists; a null service falls through
            // to the plain pop below.
            AppContext.accountService?.let {
                it.handleBack(this)
                return
            }
        }
        FragmentNavigator.popFragmentBackStack(this)
    }

    private fun onLoginClicked(view: View?) {
        // Both values pass through formatLoginData, and the emptiness checks below test the
        // formatted strings rather than the raw field text.
        val username: String = ToastUtils2.formatLoginData(usernameInput?.text?.toString())
        val password: String = ToastUtils2.formatLoginData(passwordInput?.text?.toString())

        // The username is checked first, so with both fields empty only the username toast
        // appears.
        if (TextUtils.isEmpty(username)) {
            ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.username_empty))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.password_empty))
            return
        }

        // The same credentials are built twice: LPAccount is what may be stored locally, and
        // LPDeviceLoginData is what gets sent for login.
        val lpAccount = LPAccount().apply {
            userName = username
            userPassword = password
            source = "Plex"
        }
        val loginData = LPDeviceLoginData().apply {
            source = "Plex"
            setUsername(username)
            setPassword(password)
        }
        // The request is only issued here, so the save or clear below runs at once, whatever the
        // login result turns out to be.
        LPMSPlexManager.loginDevice(loginData, LoginCallback(this))

        // For example, with rememberMe false, clearAccount removes any account that was saved by
        // an earlier login.
        if (rememberMe) {
            PlexTokenManager.saveAccount(lpAccount)
        } else {
            PlexTokenManager.clearAccount()
        }
    }

    private fun onRememberClicked(view: View?) {
        // The new value is persisted immediately, independent of whether any login follows.
        rememberMe = !rememberMe
        PlexTokenManager.saveAccountRemember(rememberMe)
        updateRememberIcon()
    }

    private fun onPasswordVisibilityClicked(view: View?) {
        // 切换密码显示/隐藏
        val currentMethod = passwordInput?.transformationMethod
            ?: return
        // HideReturnsTransformationMethod means the password is currently visible, so this branch
        // masks it and shows the show-password icon. If the field or its transformation method is
        // null, the return above makes the tap do nothing.
        if (currentMethod is HideReturnsTransformationMethod) {
            passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            passwordToggle?.setImageResource(DrawableRes.set_showpsd)
        } else {
            passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            passwordToggle?.setImageResource(DrawableRes.set_hidepsd)
        }
    }

    private fun updateRememberIcon() {
        // 根据是否记住账号更新图标
        if (rememberMe) {
            // The checkbox drawable goes in the left slot only; the other three slots are cleared.
            rememberButton?.setCompoundDrawablesWithIntrinsicBounds(
                AppContext.resources.getDrawable(DrawableIds.remember_checked), null, null, null
            )
        } else {
            rememberButton?.setCompoundDrawablesWithIntrinsicBounds(
                AppContext.resources.getDrawable(DrawableIds.remember_unchecked), null, null, null
            )
        }
    }

    // ========== 登录回调类 ==========

    /** 登录结果回调 */
    class LoginCallback(
        private val login: FragPlexLogin
    ) : StartCallback {
        /**
         * As a nested class, it reaches the fragment only through the login reference, including
         * its private pendingCallback. The start step needs no action here.
         */
        override fun onStart() {
        }

        /**
         * Unlike the loadData error path, this one shows no toast.
         */
        override fun onError(e: Exception?) {
            login.dismissLoadingView()
        }

        /**
         * The loading view is dismissed before navigation is posted; the navigation logic matches
         * the success path in loadData.
         */
        override fun onSuccess() {
            login.dismissLoadingView()
            ThreadUtils2.runOnUiThread {
                if (login.pendingCallback != null) {
                    // 有调用方等待结果：先关闭登录页，再回调成功
                    FragmentNavigator.popFragmentBackStack(login)
                    login.pendingCallback?.onSuccess()
                } else {
                    // 无调用方：跳转到主界面
                    FragmentNavigator.popAndReplaceFragment(
                        login,
                        FragPlexDiscover(),
                        true,
                        1
                    )
                }
            }
        }
    }
}
