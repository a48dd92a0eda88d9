/*
 * Shows a checklist page asking the user to switch the phone's Wi-Fi off and on, with a link to
 * the system Wi-Fi settings, a confirm toggle and a Next button. Next stays disabled until the
 * user confirms, either by tapping the toggle or by tapping the confirm text beside it. The two
 * paths keep the toggle and Next in step: a text tap flips both from Next's state, and a direct
 * toggle tap copies its new state to Next. Next reports onNext to the listener; the device item
 * only fills the name placeholders in the texts.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.TouchUtils
import config.ThemeColors
import app.resources3.ResourceUtils

class WifiSettingsRepairView(private val activity: FragmentActivity) {

    private var deviceItem: DeviceItem? = null
    private var listener: RepairListener? = null

    fun createView(): View {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_wifi_setting_view, null)
    }

    fun setDeviceItem(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
    }

    fun setListener(listener: RepairListener?) {
        this.listener = listener
    }

    fun bindView(view: View?) {
        // Looked up first so the toggle and text handlers below can capture it.
        val vNext = view?.findViewById<Button>(R.id.btn_next)
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            var value = ResourceUtils.getString("NewDeviceList_Please_toggle_your_phone_s_Wi_Fi_off_and_then_on__Wait_for_it_to_reconnect_to_the_network_")
            // With no device item, a %s slot in the template receives "null".
            value = String.format(value, deviceItem?.Name)
            text = value
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<TextView>(R.id.tv_info2)?.apply {
            var value = ResourceUtils.getString("NewDeviceList_Go_to_Wi_Fi_settings_")
            value = String.format(value, deviceItem?.Name)
            text = value
            setTextColor(ThemeColors.selectedTextColor)
            TouchUtils.setClickEffect(this) { openWifiSettings(it) }
        }
        view?.findViewById<ImageView>(R.id.iv_logo)?.apply {
            setImageDrawable(ResourceUtils.getDrawableByName("icon_repair_device_wifi_setting"))
        }
        val vChecked = view?.findViewById<ToggleButton>(R.id.tb_checked)
        vChecked?.apply {
            // Wraps and tints the checked-icon drawable with a two-state colour list; if the
            // result is null, the toggle keeps its layout background.
            val checkedBg = ResourceUtils.tintDrawable(
                ResourceUtils.wrapDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, "select_icon_operate_device_checked")),
                ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.accentColor)
            )
            if (checkedBg != null) {
                background = checkedBg
            }
            // Change events also fire when onToggleClicked sets isChecked in code; onToggleChanged
            // filters those out.
            setOnCheckedChangeListener { button, isChecked ->
                onToggleChanged(vNext, button, isChecked)
            }
        }
        view?.findViewById<TextView>(R.id.tv_info3)?.apply {
            text = ResourceUtils.getString("NewDeviceList_Confirm_above_operations")
            setTextColor(ThemeColors.titleTextColor)
            setOnClickListener { onToggleClicked(vNext, vChecked, it) }
        }

        vNext?.apply {
            // Starts Next in step with the toggle, so an unchecked toggle leaves it disabled.
            isEnabled = (vChecked?.isChecked == true)
            text = ResourceUtils.getString("adddevice_Next")
            background = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            setTextColor(ThemeColors.menuTextColor)
            setOnClickListener { onNextClicked(it) }
        }

    }

    private fun openWifiSettings(view: View) {
        // Opens the platform Wi-Fi settings screen; the user comes back to this page with Back.
        activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    /**
     * isPressed is true only while the user touches the toggle, so setting isChecked from
     * onToggleClicked does not reach this branch.
     */
    private fun onToggleChanged(vNext: Button?, button: CompoundButton, isChecked: Boolean) {
        // 是否由于用户操作导致的改变
        if (button.isPressed) {
            vNext?.isEnabled = isChecked
        }
    }

    private fun onToggleClicked(vNext: Button?, toggleButton: ToggleButton?, view: View) {
        // Next's enabled state is the source of truth: for example, a disabled Next gives
        // isOldChecked false, so Next becomes enabled and the toggle checked.
        val isOldChecked = vNext?.isEnabled ?: false
        vNext?.isEnabled = !isOldChecked
        toggleButton?.isChecked = !isOldChecked
    }

    private fun onNextClicked(view: View) {
        // Reached only while Next is enabled, that is, after the user confirmed.
        listener?.onNext(null)
    }

}
