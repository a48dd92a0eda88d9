/*
 * Builds the first screen of the calibration flow, which explains automatic latency measurement
 * for the selected device. onCreateView inflates the layout once, then initView labels the two
 * buttons and fills the icon, title and description from the application's selected device, and
 * bindSlots and initUtils wire and tint the buttons. Calibration stacks FragCalibrationTips into
 * the activity container, and Skip ends the step through finishStep.
 */
package com.galsaza.view.pagesmsccontent.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.device.DeviceSettingsHelper
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

/*
 *  Description screen for OOBE calibration flow
 *  Shows calibration explanation and Calibration/Skip buttons
 */

class FragCalibrationDesc : FragBaseCalibration(),
    ViewAdapter {
    /**
     * Returns the content container inside the inflated layout; it is null until onCreateView has
     * set rootView.
     */
    override fun getAdaptRootView(): View? = rootView?.findViewById(R.id.contentContainer)

    private var rootView: View? = null
    private var calibrationButton: TextView? = null
    private var skipButton: TextView? = null
    private var tv1Title: TextView? = null
    private var tv1Desc: TextView? = null
    private var iconLogo: ImageView? = null

    private var deviceItem: DeviceItem? = null
    /**
     * Uses the same tinting as the completion screen, applied to the Calibration button, so it
     * needs initView to have found that button first.
     */
    fun styleNextButton() {
        val themeColor = ThemeColors.progressColor
        val buttonDrawable = WAApplication.instance.resources.getDrawable(R.drawable.alexa_button1)
        val wrappedDrawable = ResourceUtils.mutate(buttonDrawable)
        val colorStateList = ResourceUtils.colorStateList(
            themeColor,
            ThemeColors.seekBarColor
        )
        // Apply tinted colors to the drawable
        val tintedDrawable = ResourceUtils.tint(
            wrappedDrawable,
            colorStateList
        )

        // Set tinted drawable as button background
        calibrationButton?.background = tintedDrawable
        // Apply text color to match theme
        calibrationButton?.setTextColor(ThemeColors.menuTextColor)
    }

    override fun bindSlots() {
        skipButton?.setOnClickListener {
            finishStep()
        }

        // Adds a new tips fragment on each tap rather than reusing one instance.
        calibrationButton?.setOnClickListener {
            val desc = FragCalibrationTips()
            FragmentNavigator.addFragment(
                activity,
                R.id.activity_container,
                desc,
                false
            )
        }
    }

    override fun initUtils() {

        styleNextButton()
    }

    override fun initView() {
        // The buttons are found and labelled before the device check below, so they still work,
        // and can still be styled, when no device is selected.
        calibrationButton = rootView?.findViewById(R.id.btn_next)
        calibrationButton?.text = ResourceUtils.getString("devicelist_Calibration")

        skipButton = rootView?.findViewById(R.id.btn_skip)
        skipButton?.text = ResourceUtils.getString("devicelist_Skip")

        iconLogo = rootView?.findViewById(R.id.icon_logo)
        tv1Title = rootView?.findViewById(R.id.tv1)
        tv1Desc = rootView?.findViewById(R.id.tv2)
        deviceItem = WAApplication.instance.selectedDevice
        // Without a selected device the icon, title and description keep whatever the layout
        // defines.
        if (deviceItem == null) return
        // deviceConfig stays null when the device has no status or when getDeviceImage finds
        // nothing, and in that case the default icon is kept.
        val deviceConfig = deviceItem?.devStatus?.let {
            DeviceSettingsHelper.getDeviceImage(deviceItem?.project,
                it.ModuleColorNumber
            )
        }
        var icon = ResourceUtils.getDrawableByName("icon_calibration1")
        if(deviceConfig!=null) {
            // When a device image entry exists, its calibration_desc value is used as a drawable
            // name and replaces the default icon.
            icon = ResourceUtils.getDrawableByName(deviceConfig.ble_info?.calibration_desc)
        }

        iconLogo?.setImageDrawable(icon)
        tv1Title?.setTextColor(ThemeColors.shadowColor)

        tv1Title?.text = ResourceUtils.getString("devicelist_Auto_Measurement_of_Audio_Delay")

        // Set description with device name
        tv1Desc?.let { textView ->
            val deviceInfo = DeviceSettingsHelper.findDeviceInfo(deviceItem?.project)

            // The device name is found by the selected device's project and substituted into the
            // localized description text.
            textView.text = String.format(
                    ResourceUtils.getString("newadddevice_The_connected_speaker_or_receiver_may_have_different_audio_latency__The_latency_value_is_critical_to_maintain_the_perfect_synchronization_for_multiroom_audio_____measures_the_latency_with_the_on_device_MIC_automatically_"), deviceInfo?.name
            )

            // The title and description both use the theme's shadow colour.
            textView.setTextColor(ThemeColors.shadowColor)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Cached so the layout is inflated only once, while initView still runs on every call and
        // looks up the current selected device again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_oobe_calibration, null)

        // initView must run first because bindSlots and initUtils work through the button fields
        // it assigns.
        initView()
        bindSlots()

        initUtils()
        return rootView
    }
}
