/*
 * Offers to open the companion app to set up voice control and multiroom groups, or to continue to
 * the ready screen. The enable button launches that app, or its store page when the package is not
 * installed, and leaves this screen in place. The later button, labelled Next, pushes
 * FragChromecastReady with the same frag info, and back pops the top fragment. onCreateView picks
 * the tablet or phone layout, then runs initView, bindSlots and initUtils in that order.
 */
package com.galsaza.view.pagesmsccontent.chromecast

import app.setup.ViewAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceUtils
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

class FragChromecastWorkWithGoogle : FragChromecastBase(), ViewAdapter {
    private var header: View? = null
    private var backButton: Button? = null

    private var logo: ImageView? = null
    private var workLogo: ImageView? = null
    private var label1: TextView? = null
    private var label2: TextView? = null
    private var enableButton: Button? = null
    private var laterButton: Button? = null

    private fun onEnableButtonClicked(v: View) {
        // No navigation happens here, so this screen is still shown on return from the other app.
        openHomeApp()
    }

    private fun onLaterButtonClicked(v: View) {
        openReadyFragment()
    }

    private fun onBackButtonClicked(v: View) {
        onBackKeyDown()
    }

    private fun openHomeApp() {
        val intent = getHomeAppLaunchIntent()
        // The intent is null when the package is not installed or has no launcher entry. Without
        // an attached activity, neither intent starts.
        if (intent != null) {
            activity?.startActivity(intent)
        } else {
            // Google Home app is not installed, open its store page instead
            val toView = Intent()
            toView.action = "android.intent.action.VIEW"
            val url = "https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app"
            toView.data = Uri.parse(url)
            activity?.startActivity(toView)
        }
    }

    private fun getHomeAppLaunchIntent(): Intent? {
        // Same package id as the ready screen's link target.
        return WAApplication.instance.applicationContext.packageManager.getLaunchIntentForPackage("com.google.android.apps.chromecast.app")
    }

    private fun openReadyFragment() {
        val frag = FragChromecastReady()
        frag.setFragInfo(getFragInfo())
        // The fragment is created either way but only added when frag info exists.
        getFragInfo()?.let {
            FragmentNavigator.addFragment(activity, it.frameId, frag, true)
        }
    }

    override fun bindSlots() {
        super.bindSlots()
        enableButton?.setOnClickListener { onEnableButtonClicked(it) }
        // The text-style button uses TouchUtils.setClickEffect, while the enable and back buttons
        // use plain listeners.
        TouchUtils.setClickEffect(laterButton) { onLaterButtonClicked(it) }
        backButton?.setOnClickListener { onBackButtonClicked(it) }
    }

    override fun getAdaptRootView(): View? {
        // Container handed to the ViewAdapter side; it is null before inflation or when the layout
        // lacks contentContainer.
        return cview?.findViewById(R.id.contentContainer)
    }

    override fun initUtils() {
        super.initUtils()
        setupHeader(header)

        enableButton?.let { btn ->
            val nd = ResourceUtils.wrapDrawable(WAApplication.instance.resources.getDrawable(R.drawable.btn_background))
            val cs = ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.highlightColor)
            val bg = ResourceUtils.tintDrawable(nd, cs)
            btn.background = bg
            btn.setTextColor(ThemeColors.buttonTextColor)
        }
        laterButton?.let { btn ->
            btn.background = null
            btn.setTextColor(ThemeColors.accentColor)
        }
    }

    override fun initView() {
        super.initView()
        header = cview?.findViewById(R.id.vheader)
        backButton = cview?.findViewById(R.id.vback)
        logo = cview?.findViewById(R.id.iv_logo)
        // Second logo, filled from a drawable name just like the main logo.
        workLogo = cview?.findViewById(R.id.iv_work_with_google)
        label1 = cview?.findViewById(R.id.tv_label_1)
        label2 = cview?.findViewById(R.id.tv_label_2)
        enableButton = cview?.findViewById(R.id.btn_enable)
        laterButton = cview?.findViewById(R.id.btn_later)

        logo?.setImageDrawable(ResourceUtils.getDrawable("icon_chromecast_built_in_logo"))
        workLogo?.setImageDrawable(ResourceUtils.getDrawable("icon_chromecast_work_with_google_logo"))
        label1?.let { tv ->
            var s = ResourceUtils.getString("NewDeviceList_You_are_ready_to_start_casting__Look_for_the_Cast_button_in_hundreds_of_apps_")
            tv.setText(s)
            tv.setTextColor(ThemeColors.titleTextColor)
        }
        enableButton?.setText(ResourceUtils.getString("NewDeviceList_Open_Home_app"))
        // The later button is labelled Next and does not skip anything; it opens the ready screen.
        laterButton?.setText(ResourceUtils.getString("newadddevice_Next"))
        label2?.let { tv ->
            tv.setText(ResourceUtils.getString("NewDeviceList_To_setup_voice_control_from_a_Google_Assistant_enabled_speaker_and_multiroom_groups_with_Chromecast_"))
            tv.setTextColor(ThemeColors.titleTextColor)
        }
    }

    override fun onBackKeyDown() {
        super.onBackKeyDown()
        FragmentNavigator.popTopFragment(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both layouts are searched for the same ids in initView. Any id a layout lacks leaves its
        // field null, and that view's setup is skipped.
        cview = if (TabletUtils.isSupported()) {
            inflater.inflate(R.layout.frag_chromecast_work_with_google_tablet, null)
        } else {
            inflater.inflate(R.layout.frag_chromecast_work_with_google, null)
        }
        initView()
        bindSlots()
        initUtils()
        return cview
    }
}
