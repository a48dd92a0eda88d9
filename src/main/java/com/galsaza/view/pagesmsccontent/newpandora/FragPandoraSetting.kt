/*
 * Shows the signed-in account's user name and offers back and sign-out. The name is read from
 * PandoraAccountStore once in initViews, and loadData does nothing. Sign-out passes the fragment
 * and the current account to AppContext.accountService.
 */
package com.galsaza.view.pagesmsccontent.newpandora

import android.view.View
import android.widget.TextView
import app.pandora.PandoraAccountManager
import app.pandora.PandoraAccountStore
import com.zentalia.baseui.FragmentNavigator
import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import com.zentalia.lpmspandora.bean.PandoraUserInfo
import v4.AppContext

class FragPandoraSetting : FragPandoraBase() {
    private var backButton: View? = null
    private var emailView: TextView? = null
    private var signOutButton: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.frag_new_pandora_setting
    }

    override fun initViews() {
        backButton = rootView.findViewById<View?>(ViewIds.pandora_header_back)
        emailView = rootView.findViewById<TextView?>(ViewIds.pandora_email)
        signOutButton = rootView.findViewById<TextView?>(ViewIds.pandora_sign_out)

        // A null userInfo sets null text, so the field stays blank.
        if (emailView != null) {
            val userInfo: PandoraUserInfo? = PandoraAccountStore.getUserInfo()

            emailView!!.setText(userInfo?.userName)
        }
    }

    override fun loadData() {}

    override fun initListeners() {
        backButton?.setOnClickListener { view: View? -> onBackClicked(this@FragPandoraSetting, view) }
        signOutButton?.setOnClickListener { view: View? -> onSignOutClicked(this@FragPandoraSetting, view) }
    }

    companion object {
        private fun onBackClicked(fragment: FragPandoraSetting, view: View?) {
            FragmentNavigator.popFragmentBackStack(fragment)
        }

        private fun onSignOutClicked(fragment: FragPandoraSetting, view: View?) {
            val service = AppContext.accountService
            // Without an account service the tap does nothing; any screen change after logout is
            // left to the service.
            if (service != null) {
                service.logout(fragment, PandoraAccountManager.getAccount())
            }
        }
    }
}
