/*
 * Shows and changes a device's MQA receiver capability setting on a settings screen, built from a
 * layout that is inflated once and kept in overlayView. onCreateView wires the views, listeners
 * and theme colours, and onResume starts the asynchronous loads of capability, channel mode and EQ
 * state. The main switch writes a capability to the device, and the second row opens a selection
 * popup that receives the loaded values. Each successful write is posted as an MqaEvent on
 * EventBus, and this fragment, registered as a subscriber, updates its own label, type and row
 * colour from that event.
 */
package com.galsaza.view.pagesdevcenter.audioOutput

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.device.DeviceSettingsHelper
import com.galsaza.view.dlg.MqaSelectPopup
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import logging.Logger2
import me.grantland.widget.AutofitTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * MQA setting.
 */
class FragMQASetting : FragBaseAudioOutput(), ViewAdapter {

    /**
     * The ordinal of each constant is the value exchanged with the device: UNKNOWN is 0,
     * NO_MQA_SUPPORT 1, DECODER_ONLY 2, RENDERER 3, DECODER_AND_RENDERER 4 and Decoder_OFF 5, so
     * reordering or inserting constants changes what setMqaReceiverCap sends.
     */
    enum class EnumMQA {
        UNKNOWN, NO_MQA_SUPPORT, DECODER_ONLY, RENDERER, DECODER_AND_RENDERER, Decoder_OFF
    }

    /**
     * EventBus payload built in setMqaReceiverCap and handled in onEventMessage, carrying the new
     * capability and the label text for the capability row.
     */
    class MqaEvent {
        var text = ""
        var mqaType = EnumMQA.Decoder_OFF
    }

    private var header : View?= null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var deviceItem: DeviceItem?= null
    private var mqaTitle: TextView? = null
    private var mqaDescription: TextView? = null
    private var mqaSwitch: Switch?= null
    private var selectTips: TextView?=null
    private var caliTitle : TextView?=null
    private var moreText: AutofitTextView?= null
    private var moreIcon: ImageView?=null
    private var mqaLayout:LinearLayout?=null
    private var caliLayout: RelativeLayout? = null
    /**
     * Last known capability, set by the load, the write and the event handler, and passed to
     * MqaSelectPopup so it can show the current choice.
     */
    private var mqaType = EnumMQA.Decoder_OFF
    /**
     * eqStat, name, channelMode and volumeControl hold raw device values fetched in onResume and
     * only forwarded to the popup; until a load succeeds they stay empty.
     */
    private var eqStat=""
    private var name=""
    private var channelMode = ""
    private var volumeControl = ""
    private var tipsView1:TextView? = null
    private var tipsView2:TextView? = null

    /**
     * Reads the device's EQ state, storing EQStat and Name only when those keys exist, so a
     * missing key keeps the previous value; unparsable JSON or a non-ApiResponse result is sent to
     * onError, which only logs.
     */
    private fun loadPresetEq() {
        // Uses the currently selected device rather than deviceItem, and does nothing when no
        // device is selected.
        val device = WAApplication.instance.selectedDevice ?: return
        DeviceSettingAction.getEqBand(device, object : ResponseCallback() {
            override fun onError(e: Exception) {
                super.onError(e)
                Logger2.e("UI", "getPresetEQBand e=$e")
            }

            override fun onSuccess(result: Any?) {
                super.onSuccess(result)
                if (result is ApiResponse) {
                    val body = result.body
                    Logger2.e("UI", "getPresetEQBand body band=$body")
                    try {
                        val jsonObject = JSONObject(body)
                        if (jsonObject.has("EQStat")) {
                            eqStat = jsonObject.getString("EQStat")
                        }
                        if (jsonObject.has("Name")) {
                            name = jsonObject.getString("Name")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        onError(Exception("fail"))
                    }
                } else {
                    onError(Exception("fail"))
                }
            }
        })
    }

    override fun bindSlots() {
        backButton?.setOnClickListener { onBackKeyDown() }

        // isPressed is true only for a user touch, so the programmatic isChecked change made in
        // loadMqaReceiverCap does not trigger a write back to the device.
        mqaSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // Switching on sends NO_MQA_SUPPORT (ordinal 1) and switching off sends
                // Decoder_OFF (ordinal 5); the row is enabled or disabled immediately, before the
                // device answers.
                if(isChecked){
                    caliLayout?.isEnabled =true
                    setMqaReceiverCap(EnumMQA.NO_MQA_SUPPORT)
                }else{
                    caliLayout?.isEnabled =false
                    setMqaReceiverCap(EnumMQA.Decoder_OFF)
                }
            }
        }

        caliLayout?.setOnClickListener {
            // The popup gets whatever values have loaded so far, so opening it before the onResume
            // requests finish passes the defaults.
            val popup = MqaSelectPopup(activity, overlayView, mqaType,eqStat,channelMode,volumeControl,name)
            popup.showAtLocation(overlayView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
    }

    /**
     * Gives ViewAdapter the content container inside the inflated layout as the root to adapt.
     */
    override fun getAdaptRootView(): View? {
        return overlayView?.findViewById(R.id.contentContainer)
    }

    /**
     * Stores the response body unchanged as the channel mode; it is not parsed here and is only
     * forwarded to the popup.
     */
    fun loadChannelMode() {
        val device = WAApplication.instance.selectedDevice ?: return
        DeviceSettingAction.getChannelMode(
            device.IP,
            object : ResponseCallback() {
                override fun onError(e: Exception) {
                    super.onError(e)
                    Logger2.e("ORBIT-UI", "getChannelMode e$e")
                }

                override fun onSuccess(result: Any?) {
                    super.onSuccess(result)
                    if (result is ApiResponse) {
                        val body = result.body
                        Logger2.e("ORBIT-UI", "getChannelMode success body=$body")
                        channelMode = body
                    } else {
                        onError(Exception("fail"))
                    }
                }
            })
    }

    /**
     * Gives both rows the same rounded background, tinted with the title colour at 8% alpha.
     */
    override fun initUtils() {
        header?.setBackgroundColor( ThemeColors.dialogBackgroundColor )
        caliLayout?.background = ResourceUtils.getTintedDrawable(
            "bg_ticket_item",
            ResourceUtils.applyAlpha(0.08f, ThemeColors.titleTextColor)
        )
        mqaLayout?.background =
            ResourceUtils.getTintedDrawable("bg_ticket_item",
                ResourceUtils.applyAlpha(0.08f, ThemeColors.titleTextColor)
            )
    }

    /**
     * Runs on every onCreateView, including when overlayView was kept from an earlier call, so it
     * looks up all views again and reapplies texts and colours.
     */
    override fun initView() {
        header = overlayView?.findViewById<View>(R.id.vheader)
        mqaLayout = overlayView?.findViewById<LinearLayout>(R.id.vlayout_maq)
        caliLayout = overlayView?.findViewById(R.id.vlayout_maq_cali)
        backButton = header?.findViewById<Button>(R.id.vback)
        titleView = header?.findViewById<TextView>(R.id.vtitle)
        tipsView1 = overlayView?.findViewById(R.id.tv_tips_1)
        tipsView2 = overlayView?.findViewById(R.id.tv_tips_2)
        titleView?.apply {
            text = ResourceUtils.getString("NewDeviceList_MQA")
            setTextColor(ThemeColors.titleTextColor)
        }
        mqaTitle = overlayView?.findViewById(R.id.vtv_mqa_title)
        mqaDescription = overlayView?.findViewById(R.id.tv_mqa_des)
        mqaTitle?.apply {
            text = ResourceUtils.getString("NewDeviceList_MQA_Beta")
            setTextColor(ThemeColors.titleTextColor)
        }
        mqaDescription = overlayView?.findViewById(R.id.tv_mqa_des)
        mqaDescription?.let {
            // The device name for the description comes from the project of deviceItem, so
            // deviceItem must already be set, which onCreateView does before calling this.
            val deviceInfo = DeviceSettingsHelper.findDeviceInfo(deviceItem?.devStatus?.project)
            it.text = String.format(ResourceUtils.getString("NewDeviceList_Enable_it_to_support_the_MQA_audio_for_TIDAL_Connect__It_provides_up_to_96_kHz_24_bit_PCM_audio__If_"),deviceInfo?.name)
            it.setTextColor(ResourceUtils.applyAlpha(0.4f, ThemeColors.titleTextColor))
        }
        mqaSwitch = overlayView?.findViewById<Switch>(R.id.onOff_mqa)
        // Removes the default background and tints the track with a colour state list built from
        // the hint colour and the accent colour.
        mqaSwitch?.let {
            it.background = null
            val accentColor = ThemeColors.accentColor
            it.setThumbResource(R.drawable.global_switch_thumb)
            val trackDrawableNormal =
                ResourceUtils.getDrawableByName(WAApplication.instance, 0, "global_switch_track")
            val enabledDrawable = ResourceUtils.createColorStateList(ThemeColors.hintTextColor, accentColor)
            val drawableNormal = ResourceUtils.tintDrawable(trackDrawableNormal, enabledDrawable)

            // The track drawable is replaced only when tinting produced one; otherwise the switch
            // keeps its default track.
            if (drawableNormal != null) {
                it.setTrackDrawable(drawableNormal)
            }
        }
        selectTips = overlayView?.findViewById(R.id.tv_select_tips)
        selectTips?.apply {
            text = ResourceUtils.getString("NewDeviceList_Select_MQA_capability_of_your_external_DAC")
            setTextColor(ResourceUtils.applyAlpha(0.4f, ThemeColors.titleTextColor))
        }
        caliTitle = overlayView?.findViewById<TextView>(R.id.vtv_mqa_cali_title)
        caliTitle?.apply {
             text = ResourceUtils.getString("NewDeviceList_MQA")
            setTextColor(ThemeColors.titleTextColor)
        }
        moreIcon = overlayView?.findViewById(R.id.vmore_mqa)
        moreIcon?.apply {
            background = ResourceUtils.getDrawable("devicelist_settings_more_default")
            background.setTint(ResourceUtils.applyAlpha(0.4f, ThemeColors.titleTextColor))
        }
        moreText = overlayView?.findViewById(R.id.tv_more)
        moreText?.setTextColor(ResourceUtils.applyAlpha(0.4f, ThemeColors.titleTextColor))

        tipsView1?.apply {
            // Both placeholders in the format string receive the same literal argument.
            text = String.format(ResourceUtils.getString("NewDeviceList_To_make_MQA_enabled_DAC_work__the_following_settings_will_be_automatically_set_when_MQA_DAC_is_selected__Please_don_t_change_these_settings__n_n__Turn_off_EQ_n__Turn_off_Mono_n__Turn_on_the_fixed_volume_output_n_n___device_supports_a_bit_perfect_function_via_digital_optical_and_coaxial_output__it_outputs_the_same_bit_depth_and_sample_rate_as_your_music_source_____device_supports_88_2kHz_or_96kHz_output_with_MQA__so_please_make_sure_the_SPDIF_COAX_output_resolution_is_at_le")
                ,"Nimbus","Nimbus")
            setTextColor(ResourceUtils.applyAlpha(0.4f, ThemeColors.titleTextColor))
        }

        tipsView2?.apply {
            // This second tip is filled in but stays hidden, since nothing in this class shows it.
            visibility = View.GONE
            text = ResourceUtils.getString("devicesetting_mqatips2")
            setTextColor(ResourceUtils.applyAlpha(0.4f, ThemeColors.titleTextColor))
        }
    }

    /**
     * Maps the body to a capability: "1" becomes NO_MQA_SUPPORT, "3" RENDERER, "4"
     * DECODER_AND_RENDERER and "5" Decoder_OFF; any other body, such as "2", leaves mqaType and
     * the label unchanged but still counts as on below.
     */
    fun loadMqaReceiverCap() {
        // Uses deviceItem captured in onCreateView, not the device selected at resume time.
        DeviceSettingAction.getMqaReceiverCap(deviceItem, object : ResponseCallback() {
            override fun onError(e: Exception) {
                super.onError(e)
                Logger2.e("ORBIT-UI", "getMQAReceiverCap e:$e")
            }

            override fun onSuccess(result: Any?) {
                super.onSuccess(result)
                if (result is ApiResponse) {
                    val body = result.body
                    Logger2.e("ORBIT-UI", "getMQAReceiverCap success body=$body")
                    when (body) {
                        "1" -> {
                            moreText?.text = ResourceUtils.getString("NewDeviceList_No_MQA")
                            mqaType = EnumMQA.NO_MQA_SUPPORT
                        }
                        "3" -> {
                            moreText?.text = ResourceUtils.getString("NewDeviceList_Renderer_only")
                            mqaType = EnumMQA.RENDERER
                        }
                        "4" -> {
                            moreText?.text = ResourceUtils.getString("NewDeviceList_Decoder_and_renderer")
                            mqaType = EnumMQA.DECODER_AND_RENDERER
                        }
                        "5" -> {
                            moreText?.text = ResourceUtils.getString("")
                            mqaType = EnumMQA.Decoder_OFF
                        }
                    }
                    Logger2.e("ORBIT-UI", "getMQAReceiverCap success type=$mqaType")
                    // Only "5" means off: for example, a body of "3" checks the switch, enables
                    // the row and gives its title full colour, while "5" does the opposite.
                    mqaSwitch?.isChecked = body != "5"
                    caliLayout?.isEnabled = body != "5"
                    updateCaliTextColor(body != "5")
                } else {
                    onError(Exception("fail"))
                }
            }
        })
    }

    /**
     * Sends the ordinal as a string, so NO_MQA_SUPPORT goes out as "1" and Decoder_OFF as "5",
     * matching the values loadMqaReceiverCap reads back.
     */
    fun setMqaReceiverCap(param: EnumMQA) {
        DeviceSettingAction.setMqaReceiverCap(deviceItem, param.ordinal.toString(), object : ResponseCallback() {
            override fun onError(e: Exception) {
                super.onError(e)
                Logger2.e("ORBIT-UI", "SetMQAReceiverCap success e=$e")
            }

            override fun onSuccess(result: Any?) {
                super.onSuccess(result)
                if (result is ApiResponse) {
                    // Local state changes only after the device accepts the write; on failure the
                    // switch keeps the position the user set, while mqaType and the row colour
                    // stay as they were.
                    mqaType = param
                    caliLayout?.isEnabled = param != EnumMQA.Decoder_OFF
                    updateCaliTextColor(param != EnumMQA.Decoder_OFF)
                    // Only NO_MQA_SUPPORT gets a label; every other capability clears the label
                    // shown in the row.
                    val eventItem = MqaEvent().apply {
                        mqaType = param
                        text = if(param == EnumMQA.NO_MQA_SUPPORT) ResourceUtils.getString("NewDeviceList_No_MQA") else ""
                    }
                    // Delivered to every registered subscriber, including this fragment, whose
                    // onEventMessage applies the same label and type again.
                    EventBus.getDefault().post(eventItem)
                    val body = result.body
                    Logger2.e("ORBIT-UI", "SetMQAReceiverCap success body=$body")
                } else {
                    onError(Exception("fail"))
                }
            }
        })
    }

    /**
     * Posts to the UI thread because network callbacks may not arrive on it; if the fragment has
     * no activity, nothing happens, so a late response leaves the colour alone.
     */
    fun updateCaliTextColor(isValidData: Boolean) {
        activity?.runOnUiThread {
            // A disabled row shows its title at 40% alpha, matching the other secondary texts on
            // this screen.
            if (!isValidData) {
                caliTitle?.setTextColor(ResourceUtils.applyAlpha(0.4f, ThemeColors.titleTextColor))
            } else {
                caliTitle?.setTextColor(ThemeColors.titleTextColor)
            }
        }
    }

    override fun onBackKeyDown() {
        FragmentNavigator.popTopFragment(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // deviceItem must be set before initView runs, because the description text reads its
        // project.
        deviceItem = WAApplication.instance.selectedDevice
        // The layout is inflated only once, choosing the tablet variant when supported, and the
        // same view is returned on later calls.
        if (overlayView == null) {
            val layout = if (TabletUtils.isSupported()) { R.layout.frag_mqa_setting_tablet } else { R.layout.frag_mqa_setting }
            overlayView = inflater.inflate(layout, null)
        }
        // onCreateView can run more than once for one instance, and registering the same
        // subscriber twice makes EventBus throw, so registration is checked first; it is undone in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this@FragMQASetting)) {
            EventBus.getDefault().register(this@FragMQASetting)
        }
        initView()
        bindSlots()
        initUtils()
        return overlayView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@FragMQASetting)
    }

    /**
     * Also receives events posted by other screens, such as the selection popup, which keeps the
     * label, mqaType and row colour in step with choices made there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(eventItem: MqaEvent) {
        activity?.runOnUiThread {
            moreText?.text = eventItem.text
            mqaType = eventItem.mqaType
            updateCaliTextColor(eventItem.mqaType != EnumMQA.Decoder_OFF)
        }

    }

    /**
     * Each resume refreshes all popup inputs and the switch state from the device, so changes made
     * elsewhere show up when the user returns.
     */
    override fun onResume() {
        super.onResume()
        loadMqaReceiverCap()
        loadChannelMode()
        loadPresetEq()
        WAApplication.instance.selectedDevice?.let {
            // Taken from the device status cached in the application rather than from a request,
            // and kept as its string form for the popup.
            volumeControl = it.devStatus.volum_control.toString()
        }
    }
}
