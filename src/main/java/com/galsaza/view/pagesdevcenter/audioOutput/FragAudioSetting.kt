/*
 * Reads the speaker's channel mode by IP whenever the view is built, shows its localized name, and
 * lets the user pick another from a dialog list. After the device accepts setChannelMode, the row
 * updates and AudioSettingEvent carries the new mode on EventBus. A ChannelEvent from elsewhere
 * makes the page read the mode again. The fragment registers on EventBus in onCreateView and
 * unregisters in onDestroy, and channel keeps the last mode shown, which seeds the dialog.
 */
package com.galsaza.view.pagesdevcenter.audioOutput

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.view.dlg.DlgAudioChannelAdapter
import config.ThemeColors
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Audio settings page: shows the speaker's channel mode (stereo, mono, left or right only) and
 * changes it through setChannelMode. Each change is posted as AudioSettingEvent so the options list
 * refreshes.
 */
class FragAudioSetting : FragBaseAudioOutput() {

    /** Channel modes in the numbering of get/setChannelMode (Off is normal stereo, 3 is mono). */
    enum class EnumAudioChannel(val value: Int, private val key: String) {
        Off(0, "devicelist_Off"),
        LeftChannel(1, "devicelist_Left_Channel"),
        RightChannel(2, "devicelist_Right_Channel"),
        Mono(3, "devicelist_Mono");

        /**
         * Looked up on each read, so the name follows the current string resources.
         */
        val channelName: String
            get() = ResourceUtils.getString(key)

        companion object {
            // Compares the trimmed body with each value's decimal text, so "2\n" gives
            // RightChannel; null, empty or unknown codes such as "7" fall back to Off.
            fun of(body: String?): EnumAudioChannel =
                values().firstOrNull { it.value.toString() == body?.trim() } ?: Off
        }
    }

    class AudioSettingEvent(val channel: EnumAudioChannel)

    /** Posted with the raw reply after another page changed the channel mode. */
    class ChannelEvent {
        var body: String? = null
    }

    private var headerView: View? = null
    private var titleView: TextView? = null
    private var channelTitle: TextView? = null
    private var channelValue: TextView? = null
    /**
     * Off until the first reply, so a dialog opened before the read completes starts from Off.
     */
    private var channel = EnumAudioChannel.Off

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (overlayView == null) {
            overlayView = inflater.inflate(R.layout.frag_audio_setting, null)
        }
        // onCreateView can run again for the kept overlayView, and EventBus rejects a second
        // registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        bindSlots()
        initUtils()
        return overlayView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        headerView = overlayView?.findViewById(R.id.vheader)
        titleView = overlayView?.findViewById(R.id.vtitle)
        titleView?.text = ResourceUtils.getString("devicelist_Audio_Settings")
        channelTitle = overlayView?.findViewById(R.id.tv_channel_title)
        channelTitle?.text = ResourceUtils.getString("devicelist_Audio_Channel")
        channelValue = overlayView?.findViewById(R.id.tv_channel_value)
        loadChannelMode()
    }

    override fun bindSlots() {
        overlayView?.findViewById<Button>(R.id.vback)?.setOnClickListener { onBackKeyDown() }
        overlayView?.findViewById<View>(R.id.layout_channel)?.setOnClickListener { showChannelDialog() }
    }

    override fun initUtils() {
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
        titleView?.setTextColor(ThemeColors.titleTextColor)
        channelTitle?.setTextColor(ThemeColors.titleTextColor)
        channelValue?.setTextColor(ResourceUtils.applyAlpha(0.4f, ThemeColors.titleTextColor))
    }

    private fun showChannelValue(mode: EnumAudioChannel) {
        channel = mode
        channelValue?.text = mode.channelName
    }

    private fun loadChannelMode() {
        val device = WAApplication.instance.selectedDevice ?: return
        // A reply that is not an ApiResponse is treated as an error and only logged; the row keeps
        // its previous text.
        DeviceSettingAction.getChannelMode(device.IP, object : ResponseCallback() {
            override fun onSuccess(result: Any?) {
                if (result is ApiResponse) {
                    activity?.runOnUiThread { showChannelValue(EnumAudioChannel.of(result.body)) }
                } else {
                    onError(Exception("fail"))
                }
            }

            override fun onError(e: Exception?) {
                Logger2.e("MUZO-UI", "getChannelMode e$e")
            }
        })
    }

    private fun showChannelDialog() {
        val act = activity ?: return
        val list = RecyclerView(act)
        list.layoutManager = LinearLayoutManager(act)
        // The adapter gets the mode shown now. A tap closes the dialog and sends the tapped mode,
        // even when it equals the current one.
        val adapter = DlgAudioChannelAdapter(channel)
        list.adapter = adapter
        val dialog = AlertDialog.Builder(act).setView(list).create()
        adapter.setOnItemClickListener { _, _, position ->
            dialog.dismiss()
            setChannelMode(adapter.getItem(position))
        }
        dialog.show()
    }

    private fun setChannelMode(mode: EnumAudioChannel) {
        val device = WAApplication.instance.selectedDevice ?: return
        // Sends the enum's value, e.g. Mono as 3; the row and the event change only after the
        // device accepts, and failures leave the shown mode unchanged.
        DeviceSettingAction.setChannelMode(device.IP, mode.value, object : ResponseCallback() {
            override fun onSuccess(result: Any?) {
                if (result !is ApiResponse) {
                    onError(Exception("fail"))
                    return
                }
                // Both steps run on the UI thread, so channel is updated before subscribers
                // receive the event.
                activity?.runOnUiThread {
                    showChannelValue(mode)
                    EventBus.getDefault().post(AudioSettingEvent(mode))
                }
            }

            override fun onError(e: Exception?) {
                Logger2.e("MUZO-UI", "setChannelMode e$e")
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChannelEvent(event: ChannelEvent) {
        // The event's body is not read; the mode is fetched again from the device.
        loadChannelMode()
    }
}
