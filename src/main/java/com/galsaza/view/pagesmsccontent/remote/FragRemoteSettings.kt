/*
 * Shows the remote's settings: a bold title, the firmware version and a battery state of Low or
 * Normal, all read once from dataFragInfo's device status when the view is built. onCreateView
 * inflates the layout once, then runs initView, bindSlots and initUtils in that order. Back,
 * whether from the button or the key, pops the top fragment off the navigation stack.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import app.resources3.ResourceUtils

import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesmsccontent.FragmentNavigator

import config.ThemeColors

class FragRemoteSettings : FragRemoteBase() {
    private var vback: Button? = null
    private var vtitle: TextView? = null
    private var group_ll: LinearLayout? = null
    private var tv_version_label: TextView? = null
    private var tv_version: TextView? = null
    private var tv_battery_level_label: TextView? = null
    private var tv_battery_level: TextView? = null

    /**
     * The back button reuses onBackKeyDown, so the button and the hardware key leave the same way.
     */
    override fun bindSlots() {
        super.bindSlots()
        vback?.setOnClickListener(View.OnClickListener { v -> onBackClick(v) })
    }

    override fun initUtils() {
        super.initUtils()
    }

    override fun initView() {
        super.initView()
        vback = rootView?.findViewById<Button>(R.id.vback)
        vtitle = rootView?.findViewById<TextView>(R.id.vtitle)
        group_ll = rootView?.findViewById(R.id.group_ll)
        tv_version_label = rootView?.findViewById(R.id.tv_version_label)
        tv_version = rootView?.findViewById(R.id.tv_version)
        tv_battery_level_label = rootView?.findViewById(R.id.tv_battery_level_label)
        tv_battery_level = rootView?.findViewById(R.id.tv_battery_level)
        vtitle?.apply {
            setTextColor(ThemeColors.surfaceColor)
            setTypeface(typeface, Typeface.BOLD)
            text = ResourceUtils.getResourceString("NewDeviceList_Remote_Settings")
        }
        tv_version_label?.apply {
            text = ResourceUtils.getResourceString("NewDeviceList_Version")
            setTextColor(ThemeColors.titleTextColor)
        }
        tv_battery_level_label?.apply {
            text = ResourceUtils.getResourceString("NewDeviceList_Battery_Level")
            setTextColor(ThemeColors.titleTextColor)
        }
        tv_version?.apply {
            // The BleRemoteVersion string is converted with StringUtils.toIntSafe, and the
            // resulting integer is shown as text.
            text = StringUtils.toIntSafe(dataFragInfo?.deviceItem?.devStatus?.BleRemoteVersion).toString()
            alpha = 0.55f
        }
        tv_battery_level?.apply {
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.55f
            // Comparing with true makes a missing status or flag display as Normal; only an
            // explicit true shows Low.
            text = if (dataFragInfo?.deviceItem?.devStatus?.isRemoteBatteryLow == true) ResourceUtils.getResourceString("NewDeviceList_Low") else ResourceUtils.getResourceString("NewDeviceList_Normal")
        }
        vback?.apply {
            val d = ResourceUtils.wrapDrawable(WAApplication.appResources.getDrawable(R.drawable.select_icon_menu_back))
            val c = ThemeColors.selectedTextColor
            val tinted = ResourceUtils.tintDrawable(d, ResourceUtils.getColorStateList(c, c))
            // The background is replaced only when tinting returns a drawable; otherwise the
            // layout's own background stays.
            tinted?.let { background = it }
        }
        group_ll?.apply {
            // The group background is tinted with the title colour at 0.04 alpha, a faint panel
            // that follows the theme.
            background.setTint(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        }
    }

    private fun onBackClick(v: View) {
        onBackKeyDown()
    }

    /**
     * Pops the top fragment without calling the base handler. No search cleanup or events are
     * involved here, unlike the searching screen.
     */
    override fun onBackKeyDown() {
        FragmentNavigator.popTopFragment(getActivity())
    }

    /**
     * The view is inflated only on the first call; later calls reuse rootView but still re-run
     * initView, so the values are read again each time.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) rootView = inflater.inflate(R.layout.frag_remote_settings, null)
        initView()
        bindSlots()
        initUtils()
        return rootView
    }
}
