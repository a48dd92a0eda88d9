/*
 * Asks the user to restart the router and to confirm it before Next is enabled. bindViews links
 * the toggle, the confirmation text tv_info3 and the Next button, whose enabled state follows the
 * confirmation. Tapping either the toggle or the text changes that state, and Next reports onNext
 * to the callback. setDevice stores a device that this page does not read.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import config.ThemeColors
import app.resources3.ResourceUtils

class RestartRouterPage(private val activity: FragmentActivity) {
    private var callback: RepairListener? = null
    private var device: DeviceItem? = null

    fun createView(): View? {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_restart_router_view, null)
    }

    fun setDevice(device: DeviceItem?) {
        this.device = device
    }

    fun setCallback(callback: RepairListener?) {
        this.callback = callback
    }

    fun bindViews(view: View?) {
        // Looked up first because the toggle and text listeners below capture it.
        val btnNext = view?.findViewById<Button>(R.id.btn_next)
        val tvInfo1: TextView? = view?.findViewById(R.id.tv_info1)
        if (tvInfo1 != null) {
            tvInfo1.text = ResourceUtils.getString("NewDeviceList_Restart_Your_Router_to_Resolve_Network_Issues")
            tvInfo1.setTextColor(ThemeColors.titleTextColor)
        }
        val tvInfo2: TextView? = view?.findViewById(R.id.tv_info2)
        if (tvInfo2 != null) {
            tvInfo2.text = ResourceUtils.getString("NewDeviceList_Restart_your_router_to_fix_network_connection_issues_and_restore_a_stable_network_connection__ensuri")
            tvInfo2.setTextColor(ThemeColors.titleTextColor)
        }
        val tbChecked: ToggleButton? = view?.findViewById(R.id.tb_checked)
        if (tbChecked != null) {
            // The checked icon is wrapped and then tinted with a colour state list built from the
            // progress and accent colours.
            val drawable: Drawable? = ResourceUtils.tintDrawable(
                ResourceUtils.wrapDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, "select_icon_operate_device_checked")),
                ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.accentColor)
            )
            if (drawable != null) tbChecked.background = drawable
            tbChecked.setOnCheckedChangeListener { button, isChecked ->
                // Only react to changes made by the user, not programmatic ones
                if (button.isPressed) {
                    btnNext?.isEnabled = isChecked
                }
            }
        }
        val tvInfo3: TextView? = view?.findViewById(R.id.tv_info3)
        if (tvInfo3 != null) {
            tvInfo3.text = ResourceUtils.getString("NewDeviceList_Confirm_above_operations")
            tvInfo3.setTextColor(ThemeColors.titleTextColor)
            // Tapping the text flips both controls together: an enabled Next becomes disabled and
            // the toggle unchecked, and otherwise both switch on. The toggle is set in code, so
            // its listener ignores the change because the button is not pressed. If Next is
            // missing, isChecked is null and counts as false, so the toggle becomes checked.
            tvInfo3.setOnClickListener {
                val isChecked: Boolean? = btnNext?.let {
                    it.isEnabled
                }
                btnNext?.isEnabled = !(isChecked ?: false)
                tbChecked?.isChecked = !(isChecked ?: false)
            }
        }
        if (btnNext != null) {
            val tbBack: Boolean? = tbChecked?.isChecked
            // Starts from the toggle's current state, or disabled when the toggle is missing, so
            // Next stays off until the user confirms.
            btnNext.isEnabled = tbBack ?: false
            btnNext.text = ResourceUtils.getString("adddevice_Next")
            btnNext.background = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            btnNext.setTextColor(ThemeColors.menuTextColor)
            // Next carries no data; onNext always gets null.
            btnNext.setOnClickListener { callback?.onNext(null) }
        }
    }
}
