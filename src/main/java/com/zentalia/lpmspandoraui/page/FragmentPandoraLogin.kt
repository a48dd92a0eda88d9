/*
 * Login page that reads a user name and password, checks that both are present and sends them to
 * the account service for login. When the request ends, the result either goes back to a
 * caller-supplied LoginListener or replaces this page with the index page. A "remember" flag is
 * kept in AccountStore. When it is on, loadData fills the fields from the saved account, and each
 * login attempt saves the account with its password encrypted. When it is off, each attempt clears
 * the saved account. loadData and initListeners use the views found in initViews, and the ?. calls
 * do nothing while those views are still null.
 */
package com.zentalia.lpmspandoraui.page

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import login.LoginListener
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import v4.AppContext
import app.resources.DrawableRes
import v6.IdRes
import v6.LayoutRes
import res.ToggleIconRes
import res.StringRes
import com.galsaza.AudioPro.R
import app.setup.ViewAdapter
import pandora.service.AccountStore
import p9.ThreadUtils2

class FragmentPandoraLogin : BaseFragment(), ViewAdapter {
    private var backView: View? = null
    private var loginView: TextView? = null
    private var rememberView: TextView? = null
    private var userNameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var passwordToggle: ImageView? = null
    /**
     * Mirrors the flag in AccountStore: it is read in loadData and flipped and saved in
     * onRememberClick, and it decides whether onLoginClick saves or clears the account.
     */
    private var isRemember = false
    /**
     * When set, the page acts as a sub-flow. Cancel pops the page and reports onError, and success
     * pops it and reports onSuccess. When null, cancel is passed to the account service or pops,
     * and success moves to the index page.
     */
    private var loginListener: LoginListener? = null
    override fun getLayoutId(): Int {
        // Tablet layouts use a separate login layout, and both must contain the ids looked up in
        // initViews.
        return if (TabletUtils.isTabletLayout()) LayoutRes.loginTablet else LayoutRes.login
    }

    override fun loadData() {
        isRemember = AccountStore.isRemember()
        updateRememberView()
        // Saved fields are filled in only when remember is on and AccountStore returns an account;
        // otherwise the inputs keep whatever they hold.
        if (isRemember) {
            val account: LPAccount? = AccountStore.getAccount()
            if (account != null) {
                userNameInput?.setText(account.getUserName())
                passwordInput?.setText(account.getUserPassword())
            }
        }
    }

    override fun initListeners() {
        backView?.setOnClickListener { onCancelClick(it) }
        loginView?.setOnClickListener { onLoginClick(it) }
        rememberView?.setOnClickListener { onRememberClick(it) }
        passwordToggle?.setOnClickListener { onTogglePasswordClick(it) }
    }

    override fun initViews() {
        backView = rootView.findViewById(IdRes.back)
        userNameInput = rootView.findViewById(IdRes.userName)
        passwordInput = rootView.findViewById(IdRes.password)
        passwordToggle = rootView.findViewById(IdRes.passwordToggle)
        rememberView = rootView.findViewById(IdRes.rememberPassword)
        loginView = rootView.findViewById(IdRes.login)
        loginView?.setText(AppContext.getString(StringRes.login))
    }

    override fun getAdaptRootView(): View? {
        return rootView.findViewById(IdRes.contentRoot)
    }

    private fun onCancelClick(view: View?) {
        if (loginListener != null) {
            // The page is popped before the listener hears of the cancel, so the listener runs
            // with this page already gone.
            FragmentNavigator.popFragmentBackStack(this)
            loginListener?.onError(Exception("cancel"))
        } else if (AppContext.isRunning && AppContext.accountService != null) {
            // The account service decides how to leave the login page
            AppContext.accountService?.handleBack(this)
        } else {
            FragmentNavigator.popFragmentBackStack(this)
        }
    }

    private fun onLoginClick(view: View?) {
        val s: String? = userNameInput?.text?.toString()
        // Both inputs pass through formatLoginData before the empty checks, so the checks test the
        // formatted text; a missing view gives null here.
        val name: String = ToastUtils2.formatLoginData(s)
        val s1: String? = passwordInput?.text?.toString()
        val password: String = ToastUtils2.formatLoginData(s1)
        // The user name is checked first, so when both fields are empty only the user-name toast
        // appears and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(
                AppContext.context,
                AppContext.getString(StringRes.userNameEmpty)
            )
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils2.showToast(
                AppContext.context,
                AppContext.getString(StringRes.passwordEmpty)
            )
            return
        }
        val lpAccount = LPAccount()
        lpAccount.setUserName(name)
        lpAccount.setUserPassword(password)
        // Each account built here carries this fixed source tag.
        lpAccount.setSource("Pandora2")
        // With no account service there is no request and no loader, but the remember handling
        // below still runs.
        if (AppContext.accountService != null) {
            showLoadingView()
            AppContext.accountService
                ?.login(lpAccount, "", LoginRequestListener(this))
        }
        // Credentials are kept, with the password encrypted, only when "remember" is on
        if (isRemember) {
            val password1 = ToastUtils2.encryptPassword(AppContext.context, password)
            lpAccount.setUserPassword(password1)
            AccountStore.saveAccount(lpAccount)
        } else {
            AccountStore.clearAccount()
        }
    }

    /**
     * dismissLoadingView is called directly, while navigation and toasts are posted through
     * ThreadUtils2.runOnUiThread.
     */
    private class LoginRequestListener(private val fragment: FragmentPandoraLogin) : LoginListener {
        override fun onSuccess() {
            fragment.dismissLoadingView()
            ThreadUtils2.runOnUiThread(Runnable {
                if (fragment.loginListener != null) {
                    FragmentNavigator.popFragmentBackStack(fragment)
                    fragment.loginListener?.onSuccess()
                } else {
                    // With no caller listener, this page is popped and replaced by a new
                    // FragmentPandoraIndex; the true and 1 arguments are passed to the navigator
                    // as they stand.
                    FragmentNavigator.popAndReplaceFragment(
                        fragment,
                        FragmentPandoraIndex(),
                        true,
                        1
                    )
                }
            })
        }

        /**
         * A failed login logs, hides the loader and shows a failure toast; the page stays as it is.
         */
        override fun onError(exception: Exception) {
            LogUtils.log("LPMSPandoraUI", "login error : " + exception.message)
            fragment.dismissLoadingView()
            ThreadUtils2.runOnUiThread(Runnable {
                ToastUtils2.showToast(AppContext.context, AppContext.getString(R.string.pandora_Login_failed))
            })
        }
    }

    private fun onRememberClick(view: View?) {
        // The new value is saved at once, before any login is attempted.
        isRemember = !isRemember
        AccountStore.setRemember(isRemember)
        updateRememberView()
    }

    private fun updateRememberView() {
        // The checked or unchecked icon goes in the left compound drawable slot, and the other
        // slots are cleared.
        if (isRemember) {
            rememberView?.setCompoundDrawablesWithIntrinsicBounds(
                AppContext.resources.getDrawable(DrawableRes.rememberChecked),
                null,
                null,
                null
            )
        } else {
            rememberView?.setCompoundDrawablesWithIntrinsicBounds(
                AppContext.resources.getDrawable(DrawableRes.rememberUnchecked),
                null,
                null,
                null
            )
        }
    }

    private fun onTogglePasswordClick(view: View?) {
        // An input with no transformation method set, or no input at all, leaves the toggle
        // untouched.
        val transformationMethod = passwordInput?.transformationMethod ?: return
        // Only HideReturnsTransformationMethod counts as visible, so a password mask or any other
        // method switches to the visible state, and the icon follows.
        if (transformationMethod is HideReturnsTransformationMethod) {
            passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            passwordToggle?.setImageResource(ToggleIconRes.passwordHidden)
        } else {
            passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            passwordToggle?.setImageResource(ToggleIconRes.passwordVisible)
        }
    }

    /**
     * Must be set before the user taps cancel or login to take effect; passing null restores the
     * default navigation.
     */
    fun setCallback(callback: LoginListener?) {
        loginListener = callback
    }
}
