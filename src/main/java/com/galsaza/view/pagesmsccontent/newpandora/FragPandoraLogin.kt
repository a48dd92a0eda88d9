/*
 * Runs the Pandora sign-in form. loadData fills in saved credentials when the remember flag in
 * PandoraAccountStore is on. A login click checks the fields, builds an LPAccount and passes it to
 * AppContext.accountService with a LoginResultCallback. That callback either reports to
 * loginCallback or replaces this screen with FragPandoraIndex. loginCallback is set from outside
 * and decides whether back and success return to a caller or leave the screen.
 */
package com.galsaza.view.pagesmsccontent.newpandora

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.pandora.PandoraAccountStore
import app.setup.ViewAdapter
import login.LoginListener
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import com.galsaza.view.alarm.AlarmMusicSelectActivity
import p9.ThreadUtils2
import v4.AppContext

class FragPandoraLogin : BaseFragment(), ViewAdapter {
    private var backButton: View? = null
    private var userEdit: EditText? = null
    private var passwordEdit: EditText? = null
    private var passwordToggle: ImageView? = null
    private var rememberPasswordView: TextView? = null
    private var loginButton: TextView? = null

    /**
     * Holds the same value as the stored remember flag. loadData reads it and onRememberClicked
     * flips and saves it.
     */
    private var rememberPassword: Boolean = false
    /**
     * When null, the screen works on its own. When set, cancel and success pop back and report to
     * it instead.
     */
    private var loginCallback: LoginListener? = null

    override fun getAdaptRootView(): View? {
        return rootView.findViewById<View?>(ViewIds.contentContainer)
    }

    override fun getLayoutId(): Int {
        // The tablet layout is used when TabletUtils reports support.
        return if (TabletUtils.isSupported()) R.layout.frag_new_pandora_login_tablet else R.layout.frag_new_pandora_login
    }

    override fun initViews() {
        backButton = rootView.findViewById<View?>(ViewIds.pandora_header_back)
        userEdit = rootView.findViewById<EditText?>(ViewIds.pandora_user_et)
        passwordEdit = rootView.findViewById<EditText?>(ViewIds.pandora_pw_et)
        passwordToggle = rootView.findViewById<ImageView?>(ViewIds.pandora_pw_visibility)
        rememberPasswordView = rootView.findViewById<TextView?>(ViewIds.pandora_remember_pw)
        loginButton = rootView.findViewById<TextView?>(ViewIds.pandora_login)

        loginButton?.setText(AppContext.getString(R.string.pandora_Login))
    }

    override fun loadData() {
        rememberPassword = PandoraAccountStore.isAccountRemembered()
        updateRememberIcon()

        // Fields are filled only when remember is on and an account is stored; the password is put
        // in as loadAccount returns it.
        if (rememberPassword) {
            val account = PandoraAccountStore.loadAccount()

            if (account != null) {
                userEdit?.setText(account.userName)
                passwordEdit?.setText(account.userPassword)
            }
        }
    }

    override fun initListeners() {
        backButton?.setOnClickListener { view: View? -> onCancelClicked(this@FragPandoraLogin, view) }
        loginButton?.setOnClickListener { view: View? -> onLoginClicked(this@FragPandoraLogin, view) }
        rememberPasswordView?.setOnClickListener { view: View? -> onRememberClicked(this@FragPandoraLogin, view) }
        passwordToggle?.setOnClickListener { view: View? -> onTogglePasswordClicked(this@FragPandoraLogin, view) }
    }

    private fun updateRememberIcon() {
        if (rememberPassword) {
            // The check icon is set as the left compound drawable; the other three sides are
            // cleared.
            rememberPasswordView?.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(R.drawable.lpms_icon_login_choosed), null, null, null)
        } else {
            rememberPasswordView?.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(R.drawable.lpms_icon_login_unchoosed), null, null, null)
        }
    }

    /**
     * Only affects clicks made after the call; cancel and success read the field at that moment.
     */
    fun setLoginCallback(callback: LoginListener?) {
        loginCallback = callback
    }

    internal class LoginResultCallback(private val login: FragPandoraLogin) : LoginListener {
        override fun onSuccess() {
            // The loading view is dismissed on the callback's thread, and navigation is posted to
            // the UI thread.
            login.dismissLoadingView()

            ThreadUtils2.runOnUiThread(Runnable { navigateAfterLogin(login) })
        }

        override fun onError(e: Exception) {
            LogUtils.error("MUZO-UI", "Pandora login error : " + e.message)
            login.dismissLoadingView()
            ThreadUtils2.runOnUiThread(Runnable { ToastUtils2.show(AppContext.context, AppContext.getString(R.string.pandora_Login_failed)) })
        }

        companion object {
            private fun navigateAfterLogin(fragment: FragPandoraLogin) {
                // With a caller, this screen is popped before onSuccess runs. Without one, it is
                // swapped for FragPandoraIndex.
                if (fragment.loginCallback != null) {
                    FragmentNavigator.popFragmentBackStack(fragment)
                    fragment.loginCallback?.onSuccess()
                } else {
                    FragmentNavigator.popAndReplaceFragment(fragment, FragPandoraIndex(), true, 1)
                }
            }
        }
    }

    companion object {
        private fun onCancelClicked(fragment: FragPandoraLogin, view: View?) {
            // After popping, the caller is told of the cancel through onError with an Exception
            // whose message is "cancel".
            if (fragment.loginCallback != null) {
                FragmentNavigator.popFragmentBackStack(fragment)
                if (fragment.loginCallback != null) {
                    fragment.loginCallback!!.onError(Exception("cancel"))
                }
            } else {
                val activity = fragment.getActivity()
                // Opened from the alarm music picker, back closes the whole activity instead of
                // popping one fragment.
                if (activity is AlarmMusicSelectActivity) {
                    activity.finish()
                } else {
                    FragmentNavigator.popFragmentBackStack(fragment)
                }
            }
        }

        private fun onLoginClicked(fragment: FragPandoraLogin, view: View?) {
            // Both inputs go through formatLoginData before the emptiness checks, and missing text
            // is passed as null.
            val user = ToastUtils2.formatLoginData(fragment.userEdit?.getText()?.toString())
            val password = ToastUtils2.formatLoginData(fragment.passwordEdit?.getText()?.toString())

            // The user name is checked first, so at most one toast shows per click.
            if (TextUtils.isEmpty(user)) {
                ToastUtils2.show(AppContext.context, AppContext.getString(R.string.IxsaVex_The_username_can_t_be_empty))
                return
            }

            if (TextUtils.isEmpty(password)) {
                ToastUtils2.show(AppContext.context, AppContext.getString(R.string.IxsaVex_The_password_can_t_be_empty))
                return
            }

            val `object` = LPAccount()
            `object`.userName = user
            `object`.userPassword = password
            // source marks the account for the Pandora service.
            `object`.source = "Pandora"

            // The loading view is given a 60000 ms (60 second) limit. Without an account service,
            // no login is attempted and no loading view is shown.
            if (AppContext.accountService != null) {
                fragment.showLoadingView(60000L)
                AppContext.accountService?.login(`object`, "", LoginResultCallback(fragment))
            }

            // This branch runs right after login is called and does not depend on its result. With
            // remember on, the account is saved with the password replaced by encryptPassword's
            // output; otherwise any saved account is removed.
            if (fragment.rememberPassword) {
                `object`.userPassword = ToastUtils2.encryptPassword(AppContext.context, password)

                PandoraAccountStore.saveAccount(`object`)
            } else {
                PandoraAccountStore.removeSavedAccount()
            }
        }

        private fun onRememberClicked(fragment: FragPandoraLogin, view: View?) {
            // The flag is saved as soon as it is toggled, separate from any login.
            fragment.rememberPassword = !fragment.rememberPassword

            PandoraAccountStore.saveAccountRemember(fragment.rememberPassword)

            fragment.updateRememberIcon()
        }

        private fun onTogglePasswordClicked(fragment: FragPandoraLogin, view: View?) {
            val method = fragment.passwordEdit?.getTransformationMethod()

            // If the field has no transformation method, the tap changes nothing.
            if (method != null) {
                // HideReturns means the password is visible, so it is hidden again with the
                // matching icon; any other method is switched to visible.
                if (method is HideReturnsTransformationMethod) {
                    fragment.passwordEdit?.transformationMethod = PasswordTransformationMethod.getInstance()

                    fragment.passwordToggle?.setImageResource(R.mipmap.lpms_icon_password_invisible)
                } else {
                    fragment.passwordEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()

                    fragment.passwordToggle?.setImageResource(R.mipmap.lpms_icon_password_visible)
                }
            }
        }
    }
}
