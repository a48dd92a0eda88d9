/*
 * Builds the page that asks the user to reboot the router and confirm before continuing. Next
 * starts disabled unless the toggle is already checked, and tapping either the toggle or the
 * confirm text switches Next between enabled and disabled. bindView fills the texts with the
 * device name at bind time, so setDeviceItem must come before it; the listener is read only when
 * Next is tapped. Next calls the listener's onNext with null.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import config.ThemeColors
import app.resources3.ResourceUtils

class UncheckedDevicePage(private val activity: FragmentActivity) {
    private var deviceItem: DeviceItem? = null
    private var callback : RepairListener? = null

    private fun onToggleChanged(btnNext: Button?, toggleButton: CompoundButton, isChecked: Boolean){
        // Only real presses change Next. When onTextToggleClick sets isChecked in code the button
        // is not pressed, so this listener skips and does not undo what that method has just set.
        if(toggleButton.isPressed){
            btnNext?.isEnabled = isChecked
        }
    }

    private fun onTextToggleClick(btnNext: Button?, tb: ToggleButton?, view: View){
        // Next's enabled state, not the toggle, decides the flip: a disabled Next becomes enabled
        // with the toggle checked, and an enabled Next becomes disabled with it unchecked. With no
        // btnNext, every tap sets the toggle to checked.
        val isChecked = btnNext?.isEnabled ?: false
        btnNext?.isEnabled = !isChecked
        tb?.isChecked = !isChecked
    }

    private fun onNextClick(view: View){
        callback?.onNext(null)
    }

    fun createView(): View {
        val view = LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_unchecked_device_view, null)
        return view
    }

    fun setDeviceItem(deviceItem: DeviceItem?){
        this.deviceItem = deviceItem
    }

    fun setCallback(callback: RepairListener?){
        this.callback = callback
    }

    fun bindView(view: View?){
        val btnNext : Button? = view?.findViewById(R.id.btn_next)
        val tvInfo1 : TextView? = view?.findViewById(R.id.tv_info1)
        tvInfo1?.let {
            val text = ResourceUtils.getString("NewDeviceList_Please_reboot_your_router_and_wait_for_your_device_to_be_connected_with_it__i_e___you_ll_hear_the_ch")
            // deviceItem is read here, so setting it after bindView leaves the earlier name in the
            // text.
            val content = String.format(text, deviceItem?.Name)
            it.text = content
            it.setTextColor(ThemeColors.titleTextColor)
        }

        val tvInfo2 : TextView? = view?.findViewById(R.id.tv_info2)
        tvInfo2?.let {
            // Hidden, though it is filled with the same text as tv_info1.
            it.visibility = View.GONE
            val text = ResourceUtils.getString("NewDeviceList_Please_reboot_your_router_and_wait_for_your_device_to_be_connected_with_it__i_e___you_ll_hear_the_ch")
            val content = String.format(text, deviceItem?.Name)
            it.text = content
            it.setTextColor(ThemeColors.titleTextColor)
        }

        val toggleButton : ToggleButton? = view?.findViewById(R.id.tb_checked)
        toggleButton?.let {
            val checkedDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "select_icon_operate_device_checked")
            val drawable = ResourceUtils.tintDrawable(ResourceUtils.wrapDrawable(checkedDrawable), ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.accentColor))
            // If tinting yields null, the layout's own background stays.
            drawable?.let { d ->
                it.background = d
            }

            it.setOnCheckedChangeListener { buttonView, isChecked ->
                onToggleChanged(btnNext, buttonView, isChecked)
            }
        }

        val tvInfo3 : TextView? = view?.findViewById(R.id.tv_info3)
        tvInfo3?.let {
            it.text = ResourceUtils.getString("NewDeviceList_Confirm_above_operations")
            it.setTextColor(ThemeColors.titleTextColor)
            it.setOnClickListener { view ->
                onTextToggleClick(btnNext, toggleButton, view)
            }
        }

        btnNext?.let {
            // Starts in step with the toggle's initial checked state, or disabled when there is no
            // toggle.
            it.isEnabled = toggleButton?.isChecked ?: false
            it.text = ResourceUtils.getString("adddevice_Next")
            it.background = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            it.setTextColor(ThemeColors.menuTextColor)
            it.setOnClickListener { view ->
                onNextClick(view)
            }
        }
    }
}
