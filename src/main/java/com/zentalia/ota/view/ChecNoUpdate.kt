/*
 * Shows the "device is up to date" screen for the currently selected device, with its formatted
 * firmware version and one button that finishes the hosting activity. onCreateView reads the
 * device first, inflates the root once, then runs initView, bindSlots and initUtils in that order,
 * so the views are found before any listener is attached to them.
 */
package com.zentalia.ota.view

import app.setup.ViewAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import firmware.FirmwareNameHelper
import app.resources3.ResourceUtils

class ChecNoUpdate : BaseOTAFragment(), ViewAdapter {
    private var rootView: View? = null
    private var nextButton: Button? = null
    private var versionText: TextView? = null
    private var tipsText: TextView? = null
    private var device: DeviceItem? = null

    private fun finishActivity(view: View?) {
        val activity = activity
        activity?.finish()
    }

    fun bindSlots() {
        nextButton?.setOnClickListener { finishActivity(it) }
    }

    /**
     * The adapter root is the content container inside the inflated layout, so this returns null
     * until onCreateView has inflated the root.
     */
    override fun getAdaptRootView(): View? = rootView?.findViewById(R.id.contentContainer)

    fun initUtils() {}

    fun initView() {
        nextButton = rootView?.findViewById(R.id.btn_next)
        versionText = rootView?.findViewById(R.id.tv_version)
        tipsText = rootView?.findViewById(R.id.tv_tips)
        tipsText?.setText(ResourceUtils.getString("devicesetting_your_device_is_up_to_date"))
        nextButton?.setText(ResourceUtils.getString("devicelist_Done"))

        // The version line is set only when the selected device reports a firmware value;
        // otherwise the layout's own text stays.
        device?.devStatus?.firmware?.let {
            versionText?.setText(ResourceUtils.getString(
                    "devicesetting_firmware_version___"
            ) + FirmwareNameHelper.formatVersion(it))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        device = WAApplication.instance.selectedDevice
        // Inflated once and reused; later calls still rerun initView, which finds the same views
        // again and resets their texts.
        if (rootView == null) {
            rootView = inflater.inflate(if (TabletUtils.isSupported()) R.layout.fragment_ota_no_update_tablet else R.layout.fragment_ota_no_update, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }
}
