/*
 * Shows the settings screen: a title, the account's user name and the current quality from
 * PandoraService, plus back, quality and logout actions. Views are found in initViews, listeners
 * read those fields in initListeners, and loadData fills the texts. Tapping quality opens
 * FragmentPandoraQuality with a reference to this fragment, and refreshQuality reads the quality
 * text again from PandoraService on each call.
 */
package com.zentalia.lpmspandoraui.page

import android.view.View
import android.widget.TextView
import com.zentalia.baseui.FragmentNavigator
import pandora.service.PandoraService
import v4.AppContext
import v6.IdRes
import v6.LayoutRes
import res.StringRes

class FragmentPandoraSetting : FragmentPandoraBase() {

    private var backView: View? = null
    private var qualityView: View? = null
    private var titleView: TextView? = null
    private var userNameView: TextView? = null
    private var qualityValueView: TextView? = null
    private var logoutView: TextView? = null

    override fun getLayoutId() = LayoutRes.fragment_lpms_pandora_setting

    override fun loadData() {
        titleView?.text = AppContext.getString(StringRes.lpms_pandora_setting)
        userNameView?.text = PandoraService.getAccount().userName
        refreshQuality()
    }

    override fun initListeners() {
        backView?.setOnClickListener {
            FragmentNavigator.popFragmentBackStack(this)
        }

        qualityView?.setOnClickListener {
            val fragment = FragmentPandoraQuality()
            // The quality page receives this fragment instance before it replaces this one through
            // the navigator.
            fragment.setSettingFragment(this@FragmentPandoraSetting)
            FragmentNavigator.replaceFragment(this@FragmentPandoraSetting, fragment, true)
        }

        logoutView?.setOnClickListener {
            // Logout goes through the shared account service with the current account; if that
            // service is null the tap does nothing.
            AppContext.accountService?.logout(this, PandoraService.getAccount())
        }
    }

    override fun initViews() {

        backView = rootView.findViewById(IdRes.mIvMyPicBack)
        titleView = rootView.findViewById(IdRes.mTvText)
        val tips = rootView.findViewById<TextView?>(IdRes.content_tips)
        tips?.text = AppContext.getString(StringRes.lpms_pandora_current_quality)
        val version = rootView.findViewById<TextView?>(IdRes.content_version)
        version?.text = AppContext.getString(StringRes.device_info_app_version_hint)
        userNameView = rootView.findViewById(IdRes.mTvName)
        qualityValueView = rootView.findViewById(IdRes.mTvQuality)
        qualityView = rootView.findViewById(IdRes.mLayoutBaseQuality)
        logoutView = rootView.findViewById(IdRes.mBtnLogOut)
        logoutView?.text = AppContext.getString(StringRes.lpms_pandora_logout)
    }

    /**
     * Public so code holding this fragment can update the shown quality after it changes.
     */
    fun refreshQuality(){
        qualityValueView?.text = PandoraService.getQuality()
    }

}
