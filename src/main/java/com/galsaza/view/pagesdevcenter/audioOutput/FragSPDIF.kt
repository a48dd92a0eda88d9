/*
 * Shows and edits the maximal sample rate and bit depth for the optical, coaxial or line-in path
 * of the selected device, plus an optional fixed-resolution switch. onCreateView inflates the
 * layout once. initView then binds views and creates two three-column lists, bindSlots attaches
 * listeners to those lists, and initUtils fills them and applies theme colours, so that order must
 * hold. Each onResume reads the device's "rate:bits[:fixed]" value into sampleRate, bitDepth and
 * switchState and reselects the lists. Every user pick or switch toggle writes those three fields
 * back to the device and broadcasts the result on EventBus.
 */
package com.galsaza.view.pagesdevcenter.audioOutput

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentalia.wiimu.common.utils.setVisible as setVisibleOrGone
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.view.custom_view.TitleTextView
import com.galsaza.view.dlg.dlg_options.SettingOptionEventMessageItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.ResolutionInfo
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.ResolutionType
import com.galsaza.view.pagesmsccontent.FragmentNavigator

import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.setup.ViewAdapter
import app.resources3.ResourceUtils
import config.ThemeColors
import logging.Logger2
import audiooutput2.AudioOutputClient
import resolution.ResolutionAdapter
import p9.ThreadUtils2

import org.greenrobot.eventbus.EventBus

/**
 * The setters for output mode, rate, depth and back behaviour should run before the view is
 * created, because initView and the lazily built resolution item both read outputMode.
 */
class FragSPDIF : FragBaseAudioOutput(), ViewAdapter {
    
    private var backButton: Button? = null
    private var titleView: TitleTextView? = null
    private var playTestButton: TextView? = null
    private var fixedResolutionLayout: LinearLayout? = null
    private var hintText: TextView? = null
    private var instructionText: TextView? = null
    private var sampleRateLabel: TextView? = null
    private var bitDepthLabel: TextView? = null
    private var selectedResolutionText: TextView? = null
    private var fixedResolutionLabel: TextView? = null
    private var descriptionText: TextView? = null
    private var fixedResolutionSwitch: SwitchCompat? = null
    private var sampleRateList: RecyclerView? = null
    private var bitDepthList: RecyclerView? = null
    private var sampleRateAdapter: ResolutionAdapter? = null
    private var bitDepthAdapter: ResolutionAdapter? = null

    /**
     * When true, back finishes the hosting activity; otherwise this fragment is popped from the
     * navigator.
     */
    private var finishOnBack = false
    /**
     * While true, back is ignored and the back button is hidden when initView runs; the value is
     * also handed to the test-audio page as its pending flag.
     */
    private var testPlaying = false
    /**
     * Defaults to optical. It is compared with the holder's optical, coax and line-in values to
     * pick texts, and it is passed with every device request.
     */
    private var outputMode = AudioSettings.AudioSettingsHolder.getOpticalMode()
    private var headerView: View? = null
    /**
     * Captured once at construction; loadResolutionState and sendSpdifResolution look up the
     * selected device again at call time.
     */
    private val device = WAApplication.instance.selectedDevice

    /**
     * Built on first access, which is in initView, using outputMode as it is at that moment; a
     * later setOutputMode does not rebuild it.
     */
    private val resolutionItemLazy by lazy { AudioSettings.AudioSettingsHolder.createResolutionItem(device, outputMode) }
    /**
     * "0" means off and "1" means on; it is sent as the third field of the resolution string.
     */
    private var switchState = "0"
    /**
     * These defaults are shown until loadResolutionState succeeds.
     */
    private var sampleRate = 48000
    private var bitDepth = 16

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated only once per fragment instance. When the fragment comes back, the
        // old view is reused, but initView and the rest rerun, rebinding views and creating fresh
        // adapters.
        if (cview == null) {
            val layoutResId = if (TabletUtils.isSupported()) {
                R.layout.frag_audio_spdif_tablet
            } else {
                R.layout.frag_audio_spdif
            }
            cview = inflater.inflate(layoutResId, null)
        }
        // bindSlots needs the adapters that initView creates, and initUtils fills those adapters,
        // so changing this order leaves listeners or items unset.
        initView()
        bindSlots()
        initUtils()
        return cview
    }

    fun setBitDepth(bitDepth: Int) {
        this.bitDepth = bitDepth
    }

    fun setFinishOnBack(finishOnBack: Boolean) {
        this.finishOnBack = finishOnBack
    }

    fun setOutputMode(outputMode: Int) {
        this.outputMode = outputMode
    }

    fun setSampleRate(sampleRate: Int) {
        this.sampleRate = sampleRate
    }

    override fun initUtils() {
        populateResolutionLists()
        updateTheme()
    }

    /**
     * Back does nothing while testPlaying is true.
     */
    override fun onBackKeyDown() {
        if (!testPlaying) {
            if (finishOnBack) {
                activity?.finish()
            } else {
                FragmentNavigator.popTopFragment(activity)
            }
        }
    }

    override fun bindSlots() {
        playTestButton?.setOnClickListener(View.OnClickListener { view ->
            onPlayClick()
        }
        )
        backButton?.setOnClickListener(View.OnClickListener { view ->
            onBackKeyDown()
        }
        )
        fixedResolutionSwitch?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                setSwitchState(if (isChecked) "1" else "0")
                sendSpdifResolution()
            }
        }
        )
        // For example, tapping 96000 stores sampleRate 96000, highlights it, updates the summary
        // text and sends "96000:16:0" if bitDepth and switchState are still at their defaults.
        sampleRateAdapter?.setOnItemClickListener(object : ResolutionAdapter.OnItemClickListener {
            override fun onItemClick(resolutionInfo: ResolutionInfo?) {
                Logger2.e("Device-Setting", "TestResolution sample点击回调:$resolutionInfo")
                resolutionInfo?.let {
                    setSampleRate(it.value)
                    // The field is set at once while the list refresh is posted to the UI thread;
                    // sendSpdifResolution reads the fields, so it does not wait for the redraw.
                    ThreadUtils2.runOnUi {
                        sampleRateAdapter?.setSelectedValue(it.value)
                        sampleRateAdapter?.notifyDataSetChanged()
                        updateSelectedResolutionText()
                    }
                    sendSpdifResolution()
                }
            }
        })
        bitDepthAdapter?.setOnItemClickListener(object : ResolutionAdapter.OnItemClickListener {
            override fun onItemClick(resolutionInfo: ResolutionInfo?) {
                Logger2.e("Device-Setting", "TestResolution bit 点击回调:$resolutionInfo")
                resolutionInfo?.let {
                    setBitDepth(it.value)
                    ThreadUtils2.runOnUi {
                        bitDepthAdapter?.setSelectedValue(it.value)
                        bitDepthAdapter?.notifyDataSetChanged()
                        updateSelectedResolutionText()
                    }
                    sendSpdifResolution()
                }
            }
        })
    }

    override fun getAdaptRootView(): View? {
        return cview?.findViewById(R.id.contentContainer)
    }

    override fun initView() {
        headerView = cview?.findViewById(R.id.vheader)
        backButton = headerView?.findViewById(R.id.vback)
        titleView = headerView?.findViewById(R.id.vtitle)
        playTestButton = cview?.findViewById(R.id.vtxt_connect)
        hintText = cview?.findViewById(R.id.tv_lab1)
        fixedResolutionLayout = cview?.findViewById(R.id.vlayout)
        // If outputMode matches none of the three modes, the layout's own text stays.
        if (outputMode == AudioSettings.AudioSettingsHolder.getOpticalMode()) {
            hintText?.text = ResourceUtils.getString("devicelist_Choose_the_maximal_optical_output_resolution_")
        } else if (outputMode == AudioSettings.AudioSettingsHolder.getCoaxMode()) {
            hintText?.text = ResourceUtils.getString("NewDeviceList_Choose_the_maximal_Coax_output_resolution")
        } else if (outputMode == AudioSettings.AudioSettingsHolder.getLineInMode()) {
            hintText?.text = ResourceUtils.getString("NewDeviceList_Choose_the_Line_in_input_resolution_")
        }
        instructionText = cview?.findViewById(R.id.tv_lab2)
        sampleRateLabel = cview?.findViewById(R.id.tvlab2)
        bitDepthLabel = cview?.findViewById(R.id.tvlab3)
        selectedResolutionText = cview?.findViewById(R.id.tvlab4)
        fixedResolutionLabel = cview?.findViewById(R.id.tv_lab5)
        fixedResolutionSwitch = cview?.findViewById(R.id.onOff)
        descriptionText = cview?.findViewById(R.id.tv_desc1)
        if (outputMode == AudioSettings.AudioSettingsHolder.getOpticalMode()) {
            titleView?.text = ResourceUtils.getString("devicelist_SPDIF_Output_Resolution")
        } else if (outputMode == AudioSettings.AudioSettingsHolder.getCoaxMode()) {
            titleView?.text = ResourceUtils.getString("NewDeviceList_Coax_Output_Resolution")
        } else if (outputMode == AudioSettings.AudioSettingsHolder.getLineInMode()) {
            titleView?.text = ResourceUtils.getString("NewDeviceList_Line_In_Input_Resolution")
        }
        if (outputMode == AudioSettings.AudioSettingsHolder.getCoaxMode() || outputMode == AudioSettings.AudioSettingsHolder.getOpticalMode()) {
            instructionText?.text = ResourceUtils.getString("devicelist_1__Choose_the_maximal_sample_rate_or_bit_depth__n2__Click_the__Play_Test_Audio__button_to_check_if_y")
        } else if (outputMode == AudioSettings.AudioSettingsHolder.getLineInMode()) {
            instructionText?.text = ResourceUtils.getString("NewDeviceList_The_maximal_Coax_output_resolution_is_24_bit_96kHz")
        }
        sampleRateLabel?.text = ResourceUtils.getString("devicelist_Sample_rate_")
        bitDepthLabel?.text = ResourceUtils.getString("devicelist_Bit_depth_")
        var s = ResourceUtils.getString("devicelist_Play_test_audio")
        if (outputMode == AudioSettings.AudioSettingsHolder.getLineInMode()) {
            s = ResourceUtils.getString("devicelist_Done")
        }
        playTestButton?.text = s
        // Only the value of testPlaying at view creation is reflected here.
        backButton?.visibility = if (testPlaying) View.INVISIBLE else View.VISIBLE
        // Line-in hides the instruction text set just above.
        if (isLineInMode()) {
            instructionText?.visibility = View.GONE
        }
        fixedResolutionLabel?.text = ResourceUtils.getString("devicesetting_fixed_resolution")
        var descString = ResourceUtils.getString("devicesetting_fixed_resolution_on_the_wiim_device_ensures_consistent_audio_quality_through_its_optical_spdif_output_tailored_to_your_selected_sample_rate_and_bit_depth")
        if (outputMode == AudioSettings.AudioSettingsHolder.getCoaxMode()) {
            descString = ResourceUtils.getString("devicesetting_fixed_resolution_on_the_wiim_device_ensures_consistent_audio_quality_through_its_coaxial_output_tailored_to_your_selected_sample_rate_and_bit_depth")
        }
        descriptionText?.text = descString
        // The fixed-resolution row is shown only when the resolution item reports support for it;
        // otherwise it is removed from the layout.
        fixedResolutionLayout?.setVisibleOrGone(getResolutionItem().supportFixedResolution())
        sampleRateList = cview!!.findViewById(R.id.rv_sample_rate)
        // Three columns per row for both lists.
        sampleRateList?.layoutManager = GridLayoutManager(activity, 3)
        sampleRateAdapter = ResolutionAdapter().let {
            sampleRateList?.adapter = it
            it
        }
        bitDepthList = cview!!.findViewById(R.id.rv_bit_depth)
        bitDepthList?.layoutManager = GridLayoutManager(activity, 3)
        bitDepthAdapter = ResolutionAdapter().let {
            bitDepthList?.adapter = it
            it
        }
    }

    /**
     * Called from onResume. It asks the device for its current maximal resolution for outputMode
     * and applies it to the fields, the summary text and the list selection.
     */
    fun loadResolutionState() {
        val device = WAApplication.instance.selectedDevice
        DeviceSettingAction.getMaxCapability(device, outputMode, object : ResponseCallback() {
            override fun onFailure(e: Exception) {
                super.onFailure(e)
            }

            override fun onSuccess(any: Any?) {
                super.onSuccess(any)
                // A null result or any other type is routed to onFailure, which here only calls
                // the base handler.
                if (any != null && any is ApiResponse) {
                    val str = any.body
                    try {
                        // Format is "sampleRate:bitDepth[:fixed]"
                        val split = str!!.split(":")
                        // With fewer than two parts, nothing is changed and the method returns
                        // quietly.
                        if (split.size >= 2) {
                            val s = split[0]
                            val s2 = split[1]
                            setSampleRate(s.toInt())
                            setBitDepth(s2.toInt())
                            // If only two parts arrive, switchState keeps its previous value.
                            if (split.size >= 3) {
                                setSwitchState(split[2])
                            }
                            // Line-in keeps 32 on the device for the 24-bit choice
                            if (isLineInMode() && getBitDepth() == 32) {
                                setBitDepth(24)
                            }
                            updateSelectedResolutionText()
                            refreshSelection()
                            return
                        }
                        return
                    } catch (e: java.lang.Exception) {
                        return
                    }
                }
                onFailure(Exception("err"))
            }
        })
    }

    /**
     * Builds "rate:bits:switch" from the current fields and sends it for outputMode.
     */
    private fun sendSpdifResolution() {
        val dev = WAApplication.instance.selectedDevice
        // Line-in keeps 32 on the device for the 24-bit choice
        var sentBitDepth = this.bitDepth
        if (isLineInMode() && sentBitDepth == 24) {
            sentBitDepth = 32
        }
        // For example, line-in with 44100 Hz, 24 bits and the switch off sends "44100:32:0".
        val inputResolution = this.sampleRate.toString() + ":" + sentBitDepth + ":" + switchState
        Logger2.e("Device-Setting", "SetSpdifOutMaxCap parms:$inputResolution")
        DeviceSettingAction.setMaxCapability(dev, inputResolution, outputMode, object : ResponseCallback() {
            override fun onFailure(e: Exception) {
                super.onFailure(e)
                val send = ResourceUtils.getString("Failed")
                Logger2.e("Device-Setting", "SetSpdifOutMaxCap failed e:$e")
                // On failure, a tip dialog is shown, but the fields keep the new choice, so the UI
                // can differ from the device.
                WAApplication.instance.showDialogTip(getActivity(), true, send)
            }

            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                Logger2.e("Device-Setting", "SetSpdifOutMaxCap success")
                // The event carries the mode and the displayed "rate:bits" pair, so line-in
                // reports 24 rather than the 32 that was sent.
                val bean = SettingOptionEventMessageItem()
                bean.type = "refresh_line-in_input_resolution"
                bean.modeType = getOutputMode()
                bean.message = getSampleRate().toString() + ":" + getBitDepth()
                EventBus.getDefault().post(bean)
            }
        })
    }

    fun getBitDepth(): Int {
        return this.bitDepth
    }

    fun getSampleRate(): Int {
        return this.sampleRate
    }

    fun getOutputMode(): Int {
        return this.outputMode
    }

    fun isLineInMode(): Boolean {
        return this.outputMode == AudioSettings.AudioSettingsHolder.getLineInMode()
    }

    fun setSwitchState(switchState: String) {
        this.switchState = switchState
    }

    /**
     * In line-in mode the button reads as done and just closes the page; other modes open the
     * test-audio page.
     */
    fun onPlayClick() {
        if (outputMode == AudioSettings.AudioSettingsHolder.getLineInMode()) {
            FragmentNavigator.popTopFragment(activity)
        } else {
            openTestAudio()
        }
    }

    fun openTestAudio() {
        val fragPlayTestAudio = FragPlayTestAudio().also {
            // The page receives the current rate, depth and switch state, so it tests the last
            // choice even when the device write has not succeeded.
            it.setSampleRateAndBitDepth(this.sampleRate, this.bitDepth, this.switchState)
            it.setMode(this.outputMode)
            it.setPending(this.testPlaying)
        }
        fragPlayTestAudio.also {
            // The page is added over activity_container, and the final true is passed to
            // addFragment.
            FragmentNavigator.addFragment(activity, R.id.activity_container, it, true)
        }
    }

    /**
     * Colours come from ThemeColors; the instruction and summary text use the title colour at 55
     * percent alpha.
     */
    fun updateTheme() {
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
        titleView?.setTextColor(ThemeColors.titleTextColor)
        instructionText?.setTextColor(ResourceUtils.alphaColor(0.55f, ThemeColors.titleTextColor))
        sampleRateLabel?.setTextColor(ThemeColors.titleTextColor)
        bitDepthLabel?.setTextColor(ThemeColors.titleTextColor)
        selectedResolutionText?.setTextColor(ResourceUtils.alphaColor(0.55f, ThemeColors.titleTextColor))
        // The track is tinted with the hint and accent colours; without a track drawable the layout's stays.
        ResourceUtils.tintDrawable(ResourceUtils.getDrawable("global_switch_track"), ResourceUtils.createSwitchColorStateList(ThemeColors.hintTextColor, ThemeColors.accentColor))
            ?.let { fixedResolutionSwitch?.trackDrawable = it }
        val res = WAApplication.instance.resources

        val disableDrawable = res.getDrawable(R.drawable.btn_background)
        var cSrc = ResourceUtils.wrapDrawable(disableDrawable)
        val checkTextColor: ColorStateList? = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        // Without a colour state list, the wrapped background is used untinted.
        if (checkTextColor != null) {
            cSrc = ResourceUtils.tintDrawable(cSrc, checkTextColor)
        }
        if (cSrc != null && playTestButton != null) {
            // Bounds follow the source drawable's minimum size before it is set as the button
            // background.
            cSrc.setBounds(0, 0, disableDrawable.minimumWidth, disableDrawable.minimumHeight)
            playTestButton?.background = cSrc
            playTestButton?.setTextColor(ThemeColors.menuTextColor)
        }
    }

    /**
     * Line-in uses the input-resolution wording; every other mode uses the output wording.
     */
    fun updateSelectedResolutionText() {
        var s = ResourceUtils.getString("devicelist_Selected_output_resolution_________")
        if (outputMode == AudioSettings.AudioSettingsHolder.getLineInMode()) {
            s = ResourceUtils.getString("NewDeviceList_Selected_input_resolution________")
        }
        // The bit-depth label fills the first placeholder and the formatted frequency the second,
        // so the resource strings must keep that order.
        val string = String.format(s, AudioOutputClient.bitDepthLabel(this.bitDepth), AudioOutputClient.formatFrequency(this.sampleRate))
        selectedResolutionText?.text = string
    }

    override fun onResume() {
        super.onResume()
        Logger2.e("UI", "page=" + FragSPDIF::class.java.simpleName)
        // The device state is reloaded on every resume, so the UI shows the device's value and
        // discards unsent defaults.
        loadResolutionState()
    }

    private fun getResolutionItem(): ResolutionItem {
        return resolutionItemLazy
    }

    /**
     * Highlights the list entries equal to the current fields; a value missing from the filtered
     * lists simply shows no selection.
     */
    fun refreshSelection() {
        bitDepthAdapter?.setSelectedValue(this.bitDepth)
        bitDepthAdapter?.notifyDataSetChanged()
        sampleRateAdapter?.setSelectedValue(this.sampleRate)
        sampleRateAdapter?.notifyDataSetChanged()
        // Only "0" and "1" move the switch; any other value from the device leaves it as it was.
        when (switchState) {
            "0" -> {
                fixedResolutionSwitch?.isChecked = false
            }
            "1" -> {
                fixedResolutionSwitch?.isChecked = true
            }
        }
    }

    /**
     * Filters the client's full rate and depth lists through the resolution item, so only values
     * the mode supports are offered.
     */
    fun populateResolutionLists() {
        val sampleRates = getResolutionItem().filterSamples(AudioOutputClient.sampleRates)
        sampleRateAdapter?.let { adapter ->
            val list = ArrayList<ResolutionInfo>()
            for (sampleRate in sampleRates) {
                // Each value becomes an Int item tagged with its type; these Ints are what
                // setSelectedValue and the click handlers compare and send.
                val resolutionInfo = ResolutionInfo(sampleRate.toInt(), ResolutionType.Sample_Rate)
                list.addAll(arrayOf(resolutionInfo))
            }
            adapter.setItems(list)
        }
        sampleRateAdapter?.notifyDataSetChanged()
        val bitDepths = getResolutionItem().filterBits(AudioOutputClient.bitDepths)
        bitDepthAdapter?.let { adapter ->
            val list = ArrayList<ResolutionInfo>()
            for (bitDepth in bitDepths) {
                val resolutionInfo = ResolutionInfo(bitDepth.toInt(), ResolutionType.Bit_Depth)
                list.addAll(arrayOf(resolutionInfo))
            }
            adapter.setItems(list)
        }
        bitDepthAdapter?.notifyDataSetChanged()
    }
}
