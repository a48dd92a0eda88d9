/*
 * Signs the speaker in with the typed user name and password through AccessManager.loginIxsaVex,
 * then asks IxsaVexHelper for the current device's user before opening the index page. The two
 * calls run in order: the user read starts only from the sign-in's onSuccess. A failure in either
 * call ends in the same onError, which hides the loader and shows the failure toast. Every view
 * change is posted with ThreadUtils2.runOnUiThread.
 */
package com.zentalia.lpmssoundmachineui.page

import app.playlist3.AccessManager
import ixsavex.IxsaVexHelper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.res.groupB.StringIds
import com.galsaza.app.WAApplication
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsrecyclerview.LayoutIds
import login.LoginListener
import lp.callback.StringCallback
import p9.ThreadUtils2
import res.ViewIds
import v4.AppContext

/**
 * The sound machine sign-in page: the speaker signs in to "IxsaVex" with the user name and password
 * typed here, then its user is read again and the sound machine page replaces this one.
 */
class FragIxsaVexLogin : BaseFragment() {
    private var userInput: EditText? = null
    private var passwordInput: EditText? = null

    override fun getLayoutId(): Int = LayoutIds.lpms_frag_login

    override fun initViews() {
        userInput = rootView.findViewById(ViewIds.input_user)
        passwordInput = rootView.findViewById(ViewIds.input_psd)
        rootView.findViewById<TextView>(ViewIds.button_title_login)?.text = AppContext.getString(StringIds.login)
    }

    override fun initListeners() {
        rootView.findViewById<View>(ViewIds.title_button_back)?.setOnClickListener { FragmentNavigator.popFragmentBackStack(this) }
        rootView.findViewById<View>(ViewIds.button_title_login)?.setOnClickListener { login() }
    }

    /**
     * Nothing is read when the page opens; all work starts at the login button.
     */
    override fun loadData() {}

    private fun login() {
        showLoadingView()
        // If a field view is missing, its value passes to the sign-in as null.
        AccessManager.loginIxsaVex(userInput?.text?.toString(), passwordInput?.text?.toString(), object : LoginListener {
            override fun onSuccess() {
                IxsaVexHelper.fetchUserInfo(WAApplication.instance.currentDevice, false, object : StringCallback {
                    override fun onSuccess(result: String?) {
                        ThreadUtils2.runOnUiThread {
                            dismissLoadingView()
                            ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.log_succ))
                            // Opens the index page with no father item, so it starts at the menu.
                            FragmentNavigator.replaceFragment(this@FragIxsaVexLogin, FragIxsaVexIndex(), false)
                        }
                    }

                    // A progress report counts as a failure: its text becomes the exception
                    // message and ends in onError.
                    override fun onProgress(progress: String?) = onFailure(Exception(progress))

                    // This onError belongs to the enclosing LoginListener, so a failed user read
                    // shows the same toast as a failed sign-in.
                    override fun onFailure(e: Exception?) = onError(e)
                })
            }

            override fun onError(e: Exception?) {
                ThreadUtils2.runOnUiThread {
                    dismissLoadingView()
                    ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.log_failed))
                }
            }
        })
    }
}
