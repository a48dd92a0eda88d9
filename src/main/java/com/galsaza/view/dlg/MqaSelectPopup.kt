/*
 * Shows a full-screen popup listing three MQA receiver capabilities and sends the chosen one to
 * the selected device. Construction inflates the layout, then wires the views and the list
 * adapter, then attaches listeners. That order matters because the listeners use the adapter and
 * cancel button through !!. Picking a row dismisses the popup at once and calls applyMqa. On
 * success, applyMqa posts an MqaEvent and, for either renderer option, chains three more device
 * requests: EQ off, channel mode 0 and volume control 1. Results reach the rest of the app only
 * through EventBus events and an eqband.change broadcast.
 */
package com.galsaza.view.dlg

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.MQAInfo
import com.galsaza.service.DeviceService
import com.galsaza.view.pagesdevcenter.audioOutput.FragAudioSetting
import com.galsaza.view.pagesdevcenter.audioOutput.FragMQASetting
import com.galsaza.view.pagesdevcenter.audioOutput.FragMQASetting.EnumMQA
import config.AppConfig
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import org.greenrobot.eventbus.EventBus
import app.resources3.ResourceUtils
import app.statusbar.StatusBarUtils

/**
 * activity may be null, in which case broadcastEqBand does nothing. currentEqName is a var because
 * broadcastEqBand writes a fallback into it.
 */
class MqaSelectPopup(
    private var activity: Activity?, private var anchorView: View?, private var mqaType:EnumMQA,
    private var eqState:String,private var monoChannelState:String,private var fixVolumeState:String,private var currentEqName:String) : PopupWindow() {
    private val tag = "DlgStandbymodeTime_TAG"
    private var timeSelectList: RecyclerView? = null
    private var bottomLayout: LinearLayout? = null
    private var popLayout: RelativeLayout? = null
    private var subTitleText: TextView? = null
    private var split1: View? = null
    private var split: View? = null
    private var bottomSplit: View? = null
    private val contentView: View
    private var btnCancel: TextView? = null
    /**
     * Row adapter for the MQA list. initViews creates it, and bindListeners needs it to be
     * non-null.
     */
    private var adapter: AppStateUtils? = null

    init {
        val curMqa = EnumMQA.UNKNOWN

        contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_standby_timer, null)
        setContentView(contentView)
        initViews()
        // Must run after initViews, which creates the adapter and finds the cancel button that
        // bindListeners dereferences with !!.
        bindListeners()
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        isOutsideTouchable = false
        // Focusable so the popup receives key events itself. At MATCH_PARENT size there is no
        // outside area left to tap.
        isFocusable = true
        animationStyle = R.style.dlg_favorite_anim_style

        if (AppConfig.immersiveLayout) {
            // content extends below the navigation bar, so pad the bottom by its height
            isClippingEnabled = false
            val hasNavigatorBar = StatusBarUtils.hasNavigationBar(activity)
            if (hasNavigatorBar) {
                bottomSplit = contentView.findViewById(R.id.vbottom_spilt)
                val navigatorBarHeight = StatusBarUtils.getNavigationBarHeight(activity)
                // These params replace the spacer's XML params entirely. They are RelativeLayout
                // params, so the spacer's parent must be a RelativeLayout.
                val p = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    navigatorBarHeight
                )
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomSplit?.layoutParams = p
            }
        }
    }
    /**
     * Sends the EQ-off command for the selected device and returns without a request when no
     * device is selected. On an ApiResponse body it broadcasts EQBAND=Off. This onError is empty
     * and does not call super, so nothing is logged or broadcast on failure.
     */
    private fun sendEqOff(){
        val dev:DeviceItem? = WAApplication.instance.selectedDevice
        // The return inside this inline run lambda exits sendEqOff itself, not just the block.
        run {
            if(dev == null)
                return
        }
        DeviceSettingAction.eqOffCommand(dev,object: ResponseCallback(){
            override fun onError(e: Exception) {
            }

            override fun onSuccess(body: Any) {
                // Any body other than an ApiResponse goes to onError, so only a parsed response
                // triggers the broadcast.
                if(body !is ApiResponse){
                    onError(Exception("fail"))
                    return
                }
                Log.i(tag,"body off=${body.body}")
                broadcastEqBand(false)
            }
        })
    }
    /**
     * Same flow as sendEqOff but with the EQ-on command. On success it broadcasts the current
     * preset name instead of Off.
     */
    private fun sendEqOn(){
        val dev:DeviceItem? = WAApplication.instance.selectedDevice
        run {
            if(dev == null)
                return
        }
        DeviceSettingAction.eqOn(dev,object: ResponseCallback(){
            override fun onError(e: Exception) {
                super.onError(e)
            }

            override fun onSuccess(body: Any) {
                super.onSuccess(body)
                if(body !is ApiResponse){
                    onError(Exception("fail"))
                    return
                }
                Log.i(tag,"body off=${body.body}")
                broadcastEqBand(true)
            }
        })
    }
    private fun bindListeners(){
        // The chosen row is sent to the device and the popup closes at once, without waiting for
        // the reply. The request callbacks run after dismissal.
        adapter!!.setOnItemSelectedListener { item ->
            applyMqa(item)
            dismiss()
        }
        btnCancel!!.setOnClickListener { dismiss() }
    }
    /**
     * The list order is the on-screen row order: No MQA, Decoder and renderer, Renderer only. Row
     * names are looked up from string resources by key.
     */
    private fun buildMqaList():List<MQAInfo>{
        val list = ArrayList<MQAInfo>()
        var item = MQAInfo()
        item.name =ResourceUtils.getString("NewDeviceList_No_MQA")
        item.enumMQA = EnumMQA.NO_MQA_SUPPORT
        list.add(item)
        item = MQAInfo()
        item.name =ResourceUtils.getString("NewDeviceList_Decoder_and_renderer")
        item.enumMQA = EnumMQA.DECODER_AND_RENDERER
        list.add(item)
        item = MQAInfo()
        item.name =ResourceUtils.getString("NewDeviceList_Renderer_only")
        item.enumMQA = EnumMQA.RENDERER
        list.add(item)
        return list
    }
    private fun initViews(){
        btnCancel = contentView.findViewById<View>(R.id.btn_cancel) as TextView?
        adapter = AppStateUtils(activity)
        timeSelectList = contentView.findViewById(R.id.vlist)
        bottomLayout = contentView.findViewById(R.id.vbottom)
        popLayout = contentView.findViewById(R.id.pop_layout)
        split1 = contentView.findViewById(R.id.vspilt1)
        split = contentView.findViewById(R.id.vspilt)
        subTitleText = contentView.findViewById(R.id.top_title_sub_tv)
        val manager = LinearLayoutManager(activity)
        timeSelectList?.layoutManager = manager
        adapter!!.setData(buildMqaList(),mqaType)
        timeSelectList?.adapter = adapter
        btnCancel?.text =ResourceUtils.getString("devicelist_Done")
        subTitleText?.text =ResourceUtils.getString("NewDeviceList_Select_MQA_capability_of_your_external_DAC")
    }
    /**
     * Sends an eqband.change intent whose EQBAND extra is Off when closing and the preset name
     * when opening. Example: open=true with currentEqName "" sends Custom. The fallback is written
     * back to the field, so later broadcasts also send Custom. With a null activity no intent is
     * sent.
     */
    fun broadcastEqBand(open:Boolean){
        if(activity == null)
            return
        val intent = Intent()
        intent.action = "eqband.change"
        if(!open)
            intent.putExtra("EQBAND", "Off")
        else
        {
            if(TextUtils.isEmpty(currentEqName))
                currentEqName = "Custom"
            intent.putExtra("EQBAND", currentEqName)
        }
        activity?.sendBroadcast(intent)
    }
    /**
     * Dispatches to sendEqOn or sendEqOff. Within this class only applyMqa calls it, always with
     * false.
     */
    fun setEqEnabled(on:Boolean){
        if(on)
            sendEqOn()
        else
            sendEqOff()
    }
    /**
     * Returns without a request when no device is selected. A non-ApiResponse body is routed to
     * onError, and nothing is updated in that case.
     */
    fun setVolumeControl(state:Int){
        var dev: DeviceItem? = WAApplication.instance.selectedDevice ?: return
        DeviceSettingAction.setVolumeControl(dev, state, object : ResponseCallback() {
            override fun onError(e: Exception) {
                super.onError(e)
            }

            override fun onSuccess(body: Any) {
                super.onSuccess(body)
                if (body !is ApiResponse) {
                    onError(Exception("err"))
                    return
                }
                // The cached devStatus is updated only after the device accepts the change. A
                // DeviceUuidEvent carrying that device's uuid is then posted so listeners can
                // refresh it.
                dev!!.devStatus.volum_control = state
                val event = DeviceService.DeviceUuidEvent()
                event.uuid = dev!!.uuid
                EventBus.getDefault().post(event)
            }
        })
    }
    /**
     * The capability goes to the device as the enum's ordinal in string form, so reordering
     * EnumMQA constants changes the value the device receives.
     */
    fun applyMqa(mqa: MQAInfo){
        DeviceSettingAction.setMqaReceiverCap(
            WAApplication.instance.selectedDevice,
            mqa.enumMQA.ordinal.toString(), object : ResponseCallback() {
                override fun onError(e: Exception?) {
                    super.onError(e)
                    Logger2.e("MUZO-UI", "SetMQAReceiverCap success e=$e")
                }

                override fun onSuccess(body: Any?) {
                    super.onSuccess(body)
                    if (body == null || body !is ApiResponse) {
                        onError(Exception("fail"))
                        return
                    }
                    val event = FragMQASetting.MqaEvent()
                    event.mqaType = mqa.enumMQA
                    event.text = mqa.name
                    EventBus.getDefault().post(event)
                    Logger2.e("MUZO-UI", "SetMQAReceiverCap success body=${body.body}")
                    // NO_MQA_SUPPORT stops after the event. Either renderer option also turns EQ
                    // off, sets channel mode 0 and sets volume control 1. Example: choosing
                    // Renderer only sends RENDERER's ordinal, posts the event, then fires three
                    // independent requests with no fixed completion order.
                    if(mqa.enumMQA== FragMQASetting.EnumMQA.RENDERER || mqa.enumMQA== FragMQASetting.EnumMQA.DECODER_AND_RENDERER) {
                        setEqEnabled(false)
                        setMonoChannel(false)
                        setVolumeControl(1)
                    }
                }
            })
    }

    /**
     * Maps enable to channel mode 3 and disable to 0, addressing the device by IP. Returns without
     * a request when no device is selected.
     */
    fun setMonoChannel(enable:Boolean){
        val channelType = if (enable) 3 else 0
        val dev = WAApplication.instance.selectedDevice ?: return
        DeviceSettingAction.setChannelMode(dev.IP, channelType, object : ResponseCallback() {
            override fun onError(e: Exception?) {
                super.onError(e)
                Logger2.e("MUZO-UI", "setChannelMode e$e")
            }

            override fun onSuccess(body: Any?) {
                super.onSuccess(body)
                if (body == null || body !is ApiResponse) {
                    onError(Exception("fail"))
                    return
                }
                // The raw response body is forwarded as-is in the ChannelEvent, without parsing.
                val state = body.body
                val event = FragAudioSetting.ChannelEvent()
                event.body = state
                EventBus.getDefault().post(event)
                Logger2.e("MUZO-UI", "setChannelMode success body=$state")
            }
        })
    }
}
