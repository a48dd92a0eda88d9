/*
 * Shows a device's screen settings and writes each change back to the device. Brightness, adaptive
 * brightness and screen display come from a ScreenBrightnessInfo that is fetched and saved through
 * DeviceSettingAction. The 24-hour clock and standby screen-off flags live in the UI config held
 * by FragScreenSettingsBase. onCreateView runs initView, bindSlots, initUtils and updateTheme in
 * that order, so the device is resolved and listeners are bound before either config request
 * starts. Each user change mutates the held object in place and sends the whole object back, and a
 * saved brightness change is posted as a BrightnessEvent and redrawn.
 */
package com.galsaza.view.pagesdevcenter.screenSettings

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.zentalia.lpmdpkit.utils.JsonUtils as GsonJson
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.model.ScreenBrightnessInfo
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.utils.JsonUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import org.greenrobot.eventbus.EventBus
import app.resources3.ResourceUtils

/**
 * Two objects hold the state: brightnessInfo for brightness, and the inherited uiConfig for the
 * clock and standby flags. Both stay null until they are loaded or set, and while an object is
 * null the setters that use it send nothing to the device.
 */
class FragScreenSettings : FragScreenSettingsBase() {
    private var brightnessContent: LinearLayout? = null
    private var adaptiveSwitch: SwitchCompat? = null
    private var brightnessValue: TextView? = null
    private var adaptiveLabel: TextView? = null
    private var brightnessLabel: TextView? = null
    private var brightnessSeekBar: SeekBar? = null
    private var iconLeft: ImageView? = null
    private var iconRight: ImageView? = null
    /**
     * initView looks the device up by this id, first among UPnP devices and then in the slave
     * list. Set it with setDeviceId before the view is created.
     */
    private var deviceId: String = ""
    /**
     * Stays null until loadBrightnessConfig succeeds or setBrightnessInfo supplies a value. A
     * value supplied before onCreateView is shown without a fetch.
     */
    private var brightnessInfo: ScreenBrightnessInfo? = null
    private var playSettingRow: RelativeLayout? = null
    private var playSettingLabel: TextView? = null
    private var playSettingDesc: TextView? = null
    private var clock24Row: RelativeLayout? = null
    private var clock24Label: TextView? = null
    private var clock24Switch: SwitchCompat? = null
    private var standbyWallpaperRow: RelativeLayout? = null
    private var standbyWallpaperTurnSwitch: SwitchCompat? = null
    private var standbyWallpaperTurnLabel: TextView? = null
    private var standbyLayout: LinearLayout? = null
    private var standbyTitle: TextView? = null
    private var standbyWallpaperLabel: TextView? = null
    private var screenDisplayRow: RelativeLayout? = null
    private var screenDisplayLabel: TextView? = null
    private var screenDisplaySwitch: SwitchCompat? = null
    private var brightnessTitle: TextView? = null
    private var uiLayout: LinearLayout? = null

    override fun initUtils() {
        super.initUtils()
        // Brightness is fetched only when nothing was supplied, but the UI config is requested on
        // every call.
        if (brightnessInfo == null) {
            this.loadBrightnessConfig()
        }
        this.loadUiConfig()
    }

    override fun initView() {
        super.initView()
        // The UPnP lookup runs only with a non-empty id. The slave-list lookup runs whenever no
        // device is set yet, and the device chosen here is where every later request in this page
        // is sent.
        if (!TextUtils.isEmpty(deviceId)) {
            this.setDevice(UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId))
        }
        if (this.getDevice() == null) {
            this.setDevice(WASlaveListDeviceManager.getInstance().getDeviceByUuid(deviceId))
        }

        brightnessContent = rootView?.findViewById(R.id.ll_brightness_content)
        adaptiveSwitch = rootView?.findViewById(R.id.swc_adaptive)
        adaptiveLabel = rootView?.findViewById(R.id.tv_adaptive)
        brightnessValue = rootView?.findViewById(R.id.tv_brightness_value)
        brightnessLabel = rootView?.findViewById(R.id.tv_brightness_lab)
        brightnessSeekBar = rootView?.findViewById(R.id.sb_brightness)
        iconRight = rootView?.findViewById(R.id.icon_right)
        iconLeft = rootView?.findViewById(R.id.icon_left)
        uiLayout = rootView?.findViewById(R.id.ll_ui)
        playSettingRow = rootView?.findViewById(R.id.rl_play_setting)
        clock24Row = rootView?.findViewById(R.id.rl_24hour)
        playSettingLabel = rootView?.findViewById(R.id.tv_play_setting_lab)
        playSettingDesc = rootView?.findViewById(R.id.tv_playsettting_des)
        clock24Label = rootView?.findViewById(R.id.tv_24hour_lab)
        clock24Switch = rootView?.findViewById(R.id.swc_24hour)
        standbyWallpaperRow = rootView?.findViewById(R.id.rl_standby_wallpaper_setting)
        standbyLayout = rootView?.findViewById(R.id.ll_standby)
        standbyTitle = rootView?.findViewById(R.id.tv_standby_title)
        standbyWallpaperTurnSwitch = rootView?.findViewById(R.id.swc_standby_wallpaper_turn)
        standbyWallpaperTurnLabel = rootView?.findViewById(R.id.tv_standby_wallpaper_turn_lab)
        screenDisplayRow = rootView?.findViewById(R.id.rl_screen_display)
        screenDisplayLabel = rootView?.findViewById(R.id.tv_screen_display)
        screenDisplaySwitch = rootView?.findViewById(R.id.swc_screen_display)

        standbyWallpaperTurnLabel?.text =
            ResourceUtils.getString("NewDeviceList_Turn_Off_Screen_in_Standby_Mode")
        standbyTitle?.text = ResourceUtils.getString("NewDeviceList_Standby")
        standbyWallpaperLabel = rootView?.findViewById(R.id.tv_standby_wallpaper_lab)
        getTitleView()?.text = ResourceUtils.getString("NewDeviceList_Screen_Settings")
        brightnessTitle = rootView?.findViewById(R.id.tv_brightness_title)
        brightnessTitle?.text = ResourceUtils.getString("NewDeviceList_Brightness")
        adaptiveLabel?.text = ResourceUtils.getString("NewDeviceList_Adaptive_Brightness")
        brightnessLabel?.text = ResourceUtils.getString("NewDeviceList_Screen_Brightness")
        playSettingLabel?.text = ResourceUtils.getString("NewDeviceList_Playback_Screen")
        playSettingDesc?.text =
            ResourceUtils.getString("NewDeviceList_Choose_the_default_page_to_display_when_media_is_playing_")
        clock24Label?.text = ResourceUtils.getString("NewDeviceList_24_Hour_Clock")
        standbyWallpaperLabel?.text =
            ResourceUtils.getString("NewDeviceList_Standby_Screen_Wallpaper")
        screenDisplayLabel?.text = ResourceUtils.getString("NewDeviceList_Screen_Display")
        // Draws whatever brightnessInfo holds right now. If nothing is loaded, the label reads 1
        // and both switches are off until the fetch succeeds and redraws.
        this.refreshBrightnessUi()
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept, so a second onCreateView reuses it and the setup steps below
        // run again on the same views.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_screen_setting, null)
        }

        // initView must run first because it finds the views the listeners attach to and sets the
        // device that the requests in initUtils are sent to.
        this.initView()
        this.bindSlots()
        this.initUtils()
        this.updateTheme()
        return this.rootView
    }

    override fun bindSlots() {
        this.getBackButton()?.setOnClickListener { onBackClick(it) }
        this.brightnessSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, seekByUser: Boolean) {
                // The label shows the 1-based level, so progress 4 displays "5" and progress 0
                // displays "1".
                if (progress >= 0) {
                    // Progress set in code by refreshBrightnessUi also arrives here, so the label
                    // follows both drags and loads. Nothing is saved until the touch ends.
                    activity?.run {
                        runOnUiThread {
                            brightnessValue?.text = formatBrightness((progress + 1))
                        }
                    }

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Saving on release sends one request per drag, not one per step the thumb passes.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    // Seek bar progress starts at 0, brightness levels start at 1
                    setBrightnessLevel(seekBar.progress + 1)
                }
            }
        })

        // Each switch handler acts only while its switch is pressed. Setting isChecked in code, as
        // refreshBrightnessUi and onUiConfigLoaded do, therefore never writes back to the device.
        adaptiveSwitch?.setOnCheckedChangeListener { button: CompoundButton, b ->
            onAdaptiveCheckChanged(
                button,
                b
            )
        }

        screenDisplaySwitch?.setOnCheckedChangeListener { button: CompoundButton, b ->
            onScreenDisplayCheckChanged(
                button,
                b
            )
        }

        clock24Switch?.setOnCheckedChangeListener { button: CompoundButton, b ->
            on24HourCheckaChanged(
                button,
                b
            )
        }
        standbyWallpaperTurnSwitch?.setOnCheckedChangeListener { button: CompoundButton, b ->
            onStandbyTurnOffChanged(
                button,
                b
            )
        }

        playSettingRow?.setOnClickListener { onPlaybackScreenClick(it) }
        standbyWallpaperRow?.setOnClickListener { onStandbyWallpaperClick(it) }

    }

    override fun updateTheme() {
        super.updateTheme()
        // Setting boxes use the title colour at 4% alpha and secondary text uses 55%, so every
        // surface follows the current theme colours.
        brightnessContent?.background = ResourceUtils.getBackgroundDrawable(
            "setting_box_item",
            ResourceUtils.getAlphaColor(0.04f, ThemeColors.titleTextColor)
        )
        screenDisplayRow?.background = ResourceUtils.getBackgroundDrawable(
            "setting_box_item",
            ResourceUtils.getAlphaColor(0.04f, ThemeColors.titleTextColor)
        )
        standbyLayout?.background = ResourceUtils.getBackgroundDrawable(
            "setting_box_item",
            ResourceUtils.getAlphaColor(0.04f, ThemeColors.titleTextColor)
        )

        tintSwitch(adaptiveSwitch)
        tintSwitch(screenDisplaySwitch)
        brightnessTitle?.setTextColor(ResourceUtils.getAlphaColor(0.55f, ThemeColors.titleTextColor))
        standbyTitle?.setTextColor(ResourceUtils.getAlphaColor(0.55f, ThemeColors.titleTextColor))
        brightnessLabel?.setTextColor(ThemeColors.titleTextColor)
        screenDisplayLabel?.setTextColor(ThemeColors.titleTextColor)
        adaptiveLabel?.setTextColor(ThemeColors.titleTextColor)
        brightnessValue?.setTextColor(ThemeColors.titleTextColor)

        playSettingRow?.background = ResourceUtils.getBackgroundDrawable(
            "setting_box_item",
            ResourceUtils.getAlphaColor(0.04f, ThemeColors.titleTextColor)
        )
        clock24Row?.background = ResourceUtils.getBackgroundDrawable(
            "setting_box_item",
            ResourceUtils.getAlphaColor(0.04f, ThemeColors.titleTextColor)
        )
        playSettingLabel?.setTextColor(ThemeColors.titleTextColor)
        playSettingDesc?.setTextColor(
            ResourceUtils.getAlphaColor(
                0.55f,
                ThemeColors.titleTextColor
            )
        )
        clock24Label?.setTextColor(ThemeColors.titleTextColor)

        standbyWallpaperTurnLabel?.setTextColor(ThemeColors.titleTextColor)
        tintSwitch(clock24Switch)
        tintSwitch(standbyWallpaperTurnSwitch)
    }

    /** The track is tinted with the hint and accent colours; without a track drawable the layout's stays. */
    private fun tintSwitch(switch: SwitchCompat?) {
        ResourceUtils.tintDrawable(ResourceUtils.getDrawable("global_switch_track"), ResourceUtils.createSwitchColorStateList(ThemeColors.hintTextColor, ThemeColors.accentColor))
            ?.let { switch?.trackDrawable = it }
    }

    /**
     * The base class calls this when the device returns an empty body or "unknown command" for the
     * UI config, and it removes the ll_ui block entirely.
     */
    override fun hideUiLayout() {
        uiLayout?.visibility = View.GONE
    }

    override fun onUiConfigLoaded() {
        val uiconfig = uiConfig
        // Elvis binds tighter than ==, so a missing config or field reads as 0. The switch is on
        // only for exactly 1; a value of 2 leaves it off.
        clock24Switch?.isChecked = uiconfig?.behavior?.clock_24_hours ?: 0 == 1
        standbyWallpaperTurnSwitch?.isChecked =
            uiconfig?.behavior?.standby_turn_off_screen ?: 0 == 1
    }

    private fun onBackClick(view: View?) {
        activity?.finish()
    }

    /**
     * Work is posted to the UI thread so the method can be called from network callbacks. With no
     * activity attached, nothing is drawn.
     */
    fun refreshBrightnessUi() {
        activity?.run {
            runOnUiThread {
                brightnessValue?.text = formatBrightness(brightnessInfo?.default_bright)
                // When auto_sense_enable is 1, manual control and both icons are disabled and
                // their text is dimmed to 55%. Any other value, null included, enables them again.
                if (brightnessInfo?.auto_sense_enable ?: 0 == 1) {
                    adaptiveSwitch?.isChecked = true
                    brightnessSeekBar?.isEnabled = false
                    iconLeft?.isEnabled = false
                    iconRight?.isEnabled = false
                    brightnessLabel?.setTextColor(
                        ResourceUtils.getAlphaColor(
                            0.55f,
                            ThemeColors.titleTextColor
                        )
                    )
                    brightnessValue?.setTextColor(
                        ResourceUtils.getAlphaColor(
                            0.55f,
                            ThemeColors.titleTextColor
                        )
                    )
                } else {
                    adaptiveSwitch?.isChecked = false
                    brightnessSeekBar?.isEnabled = true
                    iconLeft?.isEnabled = true
                    iconRight?.isEnabled = true
                    brightnessLabel?.setTextColor(ThemeColors.titleTextColor)
                    brightnessValue?.setTextColor(ThemeColors.titleTextColor)
                }

                // The device flag is inverted: disable 0 means the display is on. A null
                // brightnessInfo compares as not 0 and leaves the switch off.
                screenDisplaySwitch?.isChecked = brightnessInfo?.disable == 0

                brightnessInfo?.run {
                    // Levels are 1-based and progress is 0-based, so default_bright 5 gives
                    // progress 4. Nothing is set when no info is held.
                    brightnessSeekBar?.progress = default_bright - 1
                }
            }
        }

    }

    /**
     * An empty body or "unknown command" counts as a failure and is only logged. brightnessInfo
     * then stays null, so the brightness setters below send nothing.
     */
    fun loadBrightnessConfig() {
        DeviceSettingAction.getLightOperationBrightConfig(
            getDevice(),
            object : ResponseCallback() {
                override fun onFailure(e: Exception) {
                    Logger2.e("Device-Setting", "getLightOperationBrightConfig error:$e")
                }

                override fun onSuccess(response: Any?) {
                    try {
                        if (response !is ApiResponse) {
                            onFailure(Exception("response is null"))
                            return
                        }
                        val body: String? = response.body
                        if (TextUtils.isEmpty(body) || TextUtils.equals(
                                "unknown command",
                                body
                            )
                        ) {
                            onFailure(Exception(body))
                            return
                        }

                        // This object is the one the setters mutate and saveBrightnessConfig
                        // serialises.
                        brightnessInfo = JsonUtils.instance.fromJson(body!!, ScreenBrightnessInfo::class.java) as ScreenBrightnessInfo?
                        refreshBrightnessUi()
                    } catch (e: Exception) {
                        onFailure(e)
                    }
                }
            })
    }

    /**
     * A null level is shown as 1, the lowest level setBrightnessLevel allows.
     */
    fun formatBrightness(value: Int?): String {
        return (value ?: 1).toString()
    }

    fun getBrightnessInfo(): ScreenBrightnessInfo? {
        return brightnessInfo
    }

    /**
     * The whole object is sent, not just the changed field, and nothing is sent while
     * brightnessInfo is null. The setters have already changed the local value, and a failed
     * request only logs, so the controls keep showing the new value.
     */
    fun saveBrightnessConfig() {
        brightnessInfo?.run {
            val json = GsonJson.toJson(this)
            DeviceSettingAction.setLightOperationBrightConfig(
                getDevice(),
                json,
                object : ResponseCallback() {
                    override fun onFailure(e: Exception) {
                        Logger2.e("Device-Setting", "setLightOperationBrightConfig error:$e")
                    }

                    // On success, subscribers receive the current brightnessInfo and the page
                    // redraws from it. Turning adaptive brightness on or off disables or enables
                    // the seek bar only at this point.
                    override fun onSuccess(response: Any?) {
                        super.onSuccess(response)
                        EventBus.getDefault().post(
                            BrightnessEvent(
                                getBrightnessInfo()
                            )
                        )
                        refreshBrightnessUi()
                    }
                })
        }
    }

    /**
     * EventBus payload that carries the brightnessInfo held at the moment of a successful save,
     * for any subscriber that tracks brightness.
     */
    class BrightnessEvent(private val brightnessInfo: ScreenBrightnessInfo?) {
        fun getBrightnessInfo(): ScreenBrightnessInfo? {
            return brightnessInfo
        }
    }

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    fun setBrightnessInfo(info: ScreenBrightnessInfo?) {
        this.brightnessInfo = info
    }

    fun setAdaptiveBrightness(enable: Boolean) {
        brightnessInfo?.auto_sense_enable = if (enable) 1 else 0
        saveBrightnessConfig()
    }

    fun setBrightnessLevel(level: Int) {
        var levelValue = level
        // Only a lower bound is enforced: 0 or a negative level becomes 1, and larger values pass
        // through unchanged.
        if (levelValue <= 1) {
            levelValue = 1
        }
        brightnessInfo?.default_bright = levelValue
        saveBrightnessConfig()
    }

    fun setScreenDisplayEnabled(enable: Boolean) {
        // The device stores the opposite flag, so enabling the display sends disable = 0.
        val disable = if (enable) 0 else 1
        brightnessInfo?.disable = disable
        saveBrightnessConfig()
    }

    private fun onAdaptiveCheckChanged(button: CompoundButton, b: Boolean) {
        if (button.isPressed) setAdaptiveBrightness(b)
    }

    private fun onScreenDisplayCheckChanged(button: CompoundButton, b: Boolean) {
        if (button.isPressed) setScreenDisplayEnabled(b)
    }

    /**
     * Sets the flag inside uiConfig and sends the whole config. If no config has loaded, nothing
     * is changed or sent.
     */
    private fun on24HourCheckaChanged(button: CompoundButton, b: Boolean) {
        if (button.isPressed) {
            this.uiConfig?.run {
                this.behavior?.clock_24_hours = if (b) 1 else 0
            }
            saveUiConfig()
        }
    }

    /**
     * Follows the 24-hour switch pattern, this time for the standby screen-off flag.
     */
    private fun onStandbyTurnOffChanged(button: CompoundButton, b: Boolean) {
        if (button.isPressed) {
            this.uiConfig?.run {
                this.behavior?.standby_turn_off_screen = if (b) 1 else 0
            }
            saveUiConfig()
        }
    }

    /**
     * Hands the next page this device's id and the uiConfig held here. If the config has not
     * loaded yet, the page receives null.
     */
    private fun onPlaybackScreenClick(view: View?) {
        var fragScreenSettings = FragPlaybackScreen()
        fragScreenSettings.setDeviceId(deviceId)
        fragScreenSettings.setUiConfig(uiConfig)
        FragmentNavigator.addFragmentWithAnim(
            activity, R.id.activity_container,
            fragScreenSettings, true, true
        )
    }


    /**
     * The wallpaper page takes the device id through setSelectedId, and uiConfig is passed the
     * same way as for the playback page.
     */
    private fun onStandbyWallpaperClick(view: View?) {
        var fragScreenSettings = FragStandbyScreenWallpaper()
        fragScreenSettings.setSelectedId(deviceId)
        fragScreenSettings.setUiConfig(uiConfig)
        FragmentNavigator.addFragmentWithAnim(
            activity, R.id.activity_container,
            fragScreenSettings, true, true
        )
    }
}
