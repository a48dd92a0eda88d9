/*
 * Entry screen for syncing the subwoofer with the main speakers. It offers an automatic
 * measurement (FragMeasurement) or a manual adjustment (FragOutputLatency), and each is pushed
 * into R.id.activity_container through FragmentNavigator.addFragmentWithAnim. For the manual path,
 * the new fragment's latencyMs is seeded from FragSubwoofer.latencyHolder before it is added, so
 * it opens on the matching tab. onCreateView runs initView, bindSlots, initUtils and updateTheme
 * in that order. Back finishes the whole activity.
 */
package com.galsaza.view.pagesdevcenter.subwoofer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.service.DeviceService
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import p9.ThreadUtils2

class FragSyncOption : FragDevCenterBase() {
    private var backButton: Button? = null
    private var headerView: View? = null
    private var titleText: TextView? = null
    private var tipText: TextView? = null
    private var infoIcon: ImageView? = null
    private var startButton: Button? = null
    private var optionText: TextView? = null

    /**
     * Set in initUtils from the DLNA helper pool by the selected device's uuid. It stays null when
     * no device is selected on first creation.
     */
    private var syncManager: DeviceService? = null

    private fun onBackClick(view: View) {
        val act = activity
        act?.finish()
    }

    /**
     * Returns early on a rapid repeat tap, per ThreadUtils2.isFastClick(1000L), or when the
     * fragment is not attached, so the measurement screen is not pushed twice or without a host
     * activity.
     */
    private fun onStartAutoSyncClick(view: View) {
        if (ThreadUtils2.isFastClick(1000L)) return

        val act = activity
        if (!isAdded || act == null) return
        val f = FragMeasurement()
        FragmentNavigator.addFragmentWithAnim(
            act,
            R.id.activity_container,
            f,
            true,
            true
        )
    }

    /**
     * Uses the same repeat-tap and attachment guards as the automatic option.
     */
    private fun onManualSyncClick(view: View) {
        if (ThreadUtils2.isFastClick(1000L)) return

        val act = activity
        if (!isAdded || act == null) return
        val f = FragOutputLatency()
        // This must happen before the fragment is added, because FragOutputLatency reads latencyMs
        // in initView to choose its starting tab and seek position.
        f.latencyMs = FragSubwoofer.latencyHolder.current()
        FragmentNavigator.addFragmentWithAnim(
            act,
            R.id.activity_container,
            f,
            true,
            true
        )
    }

    /**
     * Runs after initUtils in onCreateView, so the header color set here is the final one.
     */
    private fun updateTheme() {
        this.headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
    }

    override fun bindSlots() {
        super.bindSlots()
        this.backButton?.setOnClickListener {
            onBackClick(it)
        }

        this.startButton?.setOnClickListener {
            onStartAutoSyncClick(it)
        }

        this.optionText?.setOnClickListener {
            onManualSyncClick(it)
        }
    }

    override fun initUtils() {
        super.initUtils()
        this.titleText?.text =
            ResourceUtils.getString("NewDeviceList_Subwoofer___Speakers_Sync")
        this.titleText?.setTextColor(ThemeColors.titleTextColor)
        this.tipText?.text =
            ResourceUtils.getString("NewDeviceList_Begin_by_measuring_the_audio_delay_between_your_main_speakers_and_subwoofer_to_achieve_perfect_synch")
        this.tipText?.setTextColor(ResourceUtils.withAlpha(0.75f, ThemeColors.titleTextColor))

        this.infoIcon?.setImageResource(ResourceIds.getDrawableId("subwoofer_speakers_sync"))

        val drawable = ResourceUtils.createSelectorDrawable(
            "devicemanage_roomcorrection_next",
            ThemeColors.progressColor,
            "devicemanage_roomcorrection_next",
            ThemeColors.seekBarColor
        )
        this.startButton?.background = drawable
        this.startButton?.text =
            ResourceUtils.getString("NewDeviceList_Start_Automatic_Sync")
        this.startButton?.setTextColor(ThemeColors.titleTextColor)

        this.optionText?.text =
            ResourceUtils.getString("NewDeviceList_Manual_Delay_Adjustment")
        this.optionText?.setTextColor(ThemeColors.selectedTextColor)

        // With no selected device, syncManager keeps whatever value it already had.
        val selectedDevice = WAApplication.instance.selectedDevice
        if (selectedDevice != null) {
            this.syncManager =
                DlnaServiceProviderPool.getInstance().getDlnaHelper(selectedDevice.uuid)
        }
    }

    override fun initView() {
        super.initView()
        this.backButton = this.rootView?.findViewById(R.id.vback)
        this.headerView = this.rootView?.findViewById(R.id.vheader)
        this.titleText = this.rootView?.findViewById(R.id.tv_title)
        this.tipText = this.rootView?.findViewById(R.id.tv_tip)
        this.infoIcon = this.rootView?.findViewById(R.id.iv_info)
        this.startButton = this.rootView?.findViewById(R.id.btn_default)
        this.optionText = this.rootView?.findViewById(R.id.tv_option)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is kept and reused, so a recreated view only repeats the lookups,
        // bindings and theming.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_subwoofer_sync, null)
        }
        initView()
        bindSlots()
        initUtils()
        updateTheme()
        return rootView
    }

}
