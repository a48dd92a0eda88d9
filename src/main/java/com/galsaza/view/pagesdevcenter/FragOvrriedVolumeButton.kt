package com.galsaza.view.pagesdevcenter

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import config.ThemeColors
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import app.resources3.ResourceUtils
import app.statusbar.StatusBarUtils
import app.thread.MainHandler

/**
 * Toggles whether the volume buttons are remapped to next/previous track. The switch reflects the
 * device's VolumeUp mapping.
 */
class FragOvrriedVolumeButton : Fragment() {
    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var labelView: TextView? = null
    private var toggle: Switch? = null
    private var tipsView: TextView? = null
    private var rootView: View? = null
    private var device: DeviceItem? = null
    private var loaded = false

    /**
     * state is "On" or "Off", and it is posted only after the device answers "OK".
     */
    class ButtonStateEvent {
        var state = ""
    }

    private fun handleBack(view: View) {
        activity?.finish()
    }

    private fun handleToggleChanged(view: CompoundButton, isChecked: Boolean) {
        sendButtonMapping(isChecked)
    }

    fun loadButtonMapping() {
        DeviceSettingAction.getReloadButton(device, object : ResponseCallback() {
            override fun onSuccess(response: Any?) {
                super.onSuccess(response)
                if (response !is ApiResponse) {
                    onFailure(Exception("fail"))
                    return
                }
                var serverEnabled = false
                val body = response.body
                // An empty body or "unknown command" returns before the switch is touched.
                if (TextUtils.isEmpty(body)) {
                    onFailure(Exception("body is empty"))
                    return
                } else if (body.equals("unknown command", ignoreCase = true)) {
                    onFailure(Exception("unknown command"))
                    return
                } else if (body!!.contains("buttons")) {
                    try {
                        val serverJson = JSONObject(body)
                        if (serverJson.has("buttons")) {
                            val buttons = serverJson.getJSONArray("buttons")
                            val size = buttons.length()
                            for (i in 0 until size) {
                                val item = buttons.getJSONObject(i)
                                // The override is on when VolumeUp is mapped to "next"
                                if (item.getString("index") == "VolumeUp") {
                                    // Only the first VolumeUp entry decides, and only the value
                                    // "next" counts as on. VolumeDown is not checked. This must
                                    // match the payload built in sendButtonMapping.
                                    serverEnabled = item.getString("value") == "next"
                                    break
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        // A parse error or a missing "index"/"value" key leaves serverEnabled as
                        // it stood, normally false.
                        e.printStackTrace()
                    }
                }
                // The listener is detached while isChecked is set, so the read state is not sent
                // back to the device, then attached again by bindSlots.
                toggle?.setOnCheckedChangeListener(null)
                toggle?.isChecked = serverEnabled
                bindSlots()
                loaded = true
            }

            override fun onFailure(e: Exception?) {
                super.onFailure(e)
            }
        })
    }

    fun sendButtonMapping(enabled: Boolean) {
        // The whole six-button table is sent every time. "On" maps VolumeUp to next and VolumeDown
        // to prev; "off" maps each button to itself.
        val payload: String = if (enabled) {
            "{\"version\":\"1.0\", \"buttons\":[" +
                    "{\"index\":\"playPause\",\"value\":\"playPause\"}," +
                    "{\"index\":\"VolumeUp\",\"value\":\"next\"}," +
                    "{\"index\":\"VolumeDown\",\"value\":\"prev\"}," +
                    "{\"index\":\"factoryreset\",\"value\":\"factoryreset\"}," +
                    "{\"index\":\"wpssetup\",\"value\":\"wpssetup\"}," +
                    "{\"index\":\"btpair\",\"value\":\"btpair\"}" +
                    "]}"
        } else {
            "{\"version\":\"1.0\", \"buttons\":[" +
                    "{\"index\":\"playPause\",\"value\":\"playPause\"}," +
                    "{\"index\":\"VolumeUp\",\"value\":\"VolumeUp\"}," +
                    "{\"index\":\"VolumeDown\",\"value\":\"VolumeDown\"}," +
                    "{\"index\":\"factoryreset\",\"value\":\"factoryreset\"}," +
                    "{\"index\":\"wpssetup\",\"value\":\"wpssetup\"}," +
                    "{\"index\":\"btpair\",\"value\":\"btpair\"}" +
                    "]}"
        }
        // The callback keeps a reference to this fragment until the request finishes.
        DeviceSettingAction.updateReloadButton(device, payload, ButtonStateCallback(enabled, this))
    }

    fun postState(state: String) {
        val event = ButtonStateEvent()
        event.state = state
        EventBus.getDefault().post(event)
    }

    fun bindSlots() {
        backButton?.setOnClickListener { view: View -> handleBack(view) }
        toggle?.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            handleToggleChanged(buttonView, isChecked)
        }
    }

    fun initUtils() {
        updateTheme()
    }

    fun initView() {
        device = WAApplication.instance!!.selectedDevice
        headerView = rootView?.findViewById(R.id.vheader)
        backButton = headerView?.findViewById(R.id.vback)
        titleView = headerView?.findViewById(R.id.vtitle)
        titleView?.text = ResourceUtils.getString("NewDeviceList_Override_volume_buttons")
        labelView = rootView?.findViewById(R.id.vtvlab)
        labelView?.text = ResourceUtils.getString("NewDeviceList_Override_volume_buttons")
        toggle = rootView?.findViewById(R.id.onOff)
        tipsView = rootView?.findViewById(R.id.tv_tips)
        tipsView?.text = ResourceUtils.getString(
            "NewDeviceList_Override_volume_____buttons_with_Next_Prev_to_control_playback"
        )
        // The read starts here, before bindSlots attaches the switch listener.
        loadButtonMapping()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ovrried_volume_button, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        MainHandler.log("Override volume buttons")
        Logger2.e("UI", "page=" + FragOvrriedVolumeButton::class.java.simpleName)
        com.galsaza.utils.ThemeUtils.applyDarkBackground(rootView)
    }

    fun updateTheme() {
        StatusBarUtils.setStatusBarPadding(rootView, true)
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
        titleView?.setTextColor(ThemeColors.titleTextColor)
        // Clears the default background so only the thumb and track drawables show.
        toggle?.background = null
        val thumbColor = ThemeColors.accentColor
        toggle?.setThumbResource(R.drawable.global_switch_thumb)
        val trackDrawable =
            ResourceUtils.getDrawable(WAApplication.instance, 0, "global_switch_track")
        // The track is tinted with a blend of the hint and accent colours. If tinting returns
        // null, the default track stays.
        val tintedTrack = ResourceUtils.tintDrawable(
            trackDrawable,
            ResourceUtils.blendColors(ThemeColors.hintTextColor, thumbColor)
        )
        if (tintedTrack != null) {
            toggle?.setTrackDrawable(tintedTrack)
        }
        // Tips text is the title colour at 55% alpha.
        tipsView?.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor))
    }

    private class ButtonStateCallback constructor(
        private val enabled: Boolean,
        private val fragment: FragOvrriedVolumeButton
    ) : ResponseCallback() {
        override fun onSuccess(response: Any?) {
            super.onSuccess(response)
            if (response !is ApiResponse) {
                onFailure(Exception("fail"))
                return
            }
            val body = response.body
            Logger2.e("MUZO-UI", "Reload_Button_UPDATE:$body")
            // Only an exact "OK" posts an event. Any other reply posts nothing and leaves the
            // switch where the user put it.
            if (body == "OK") {
                if (enabled) {
                    fragment.postState("On")
                } else {
                    fragment.postState("Off")
                }
            }
        }

        override fun onFailure(e: Exception?) {
            super.onFailure(e)
        }
    }
}
