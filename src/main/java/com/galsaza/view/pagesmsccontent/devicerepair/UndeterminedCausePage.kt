/*
 * Builds the page that asks the user to restart the device and confirm before Next becomes usable.
 * A checkbox-style toggle and a tappable confirm text both switch Next between enabled and
 * disabled, and Next calls the listener's onNext with null. The device name is formatted into the
 * first text at bind time, so setDeviceItem must precede bindView; the listener is read only when
 * Next is tapped.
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

open class UndeterminedCausePage(private val activity:FragmentActivity) {
    private var deviceItem: DeviceItem? = null
    private var callback : RepairListener? = null

    private fun onToggleChanged(btnNext: Button?, toggleButton: CompoundButton, isChecked: Boolean){
        // isPressed filters out the change that onTextToggleClick makes in code, so Next is only
        // changed here when the user taps the toggle itself.
        if(toggleButton.isPressed){
            btnNext?.isEnabled = isChecked
        }
    }

    private fun onTextToggleClick(btnNext: Button?, tb: ToggleButton?, view: View){
        // Flips from Next's current state: a disabled Next becomes enabled with the toggle
        // checked, and an enabled Next becomes disabled with it unchecked.
        val isChecked = btnNext?.isEnabled ?: false
        btnNext?.isEnabled = !isChecked
        tb?.isChecked = !isChecked
    }

    private fun onNextClick(view: View){
        callback?.onNext(null)
    }

    fun createView(): View {
        // Inflates with the application context and no parent, so the root's layout attributes
        // only take effect once the page is attached.
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_unable_determine_cause_view,null)
    }

    fun setDeviceItem(deviceItem: DeviceItem?){
        this.deviceItem = deviceItem
    }

    fun setCallback(callback: RepairListener?){
        this.callback = callback
    }

    fun bindView(view: View?){
        val btnNext : Button? = view?.findViewById(R.id.btn_next)
        val tvInfo1: TextView? = view?.findViewById(R.id.tv_info1)
        tvInfo1?.let {
            val text = ResourceUtils.getString("NewDeviceList_Please_restart_your_device_and_wait_for_it_to_be_on_")
            // Formatted once here, so a device set after bindView does not change this text.
            val content = String.format(text, deviceItem?.Name)
            it.text = content
            it.setTextColor(ThemeColors.titleTextColor)
        }

        val tb : ToggleButton? = view?.findViewById(R.id.tb_checked)
        tb?.let {
            val checkedDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "select_icon_operate_device_checked")
            val drawable = ResourceUtils.tintDrawable(ResourceUtils.wrapDrawable(checkedDrawable), ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.accentColor))
            // If tinting yields null, the toggle keeps the layout's background.
            drawable?.let{d ->
                it.background = d
            }
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                onToggleChanged(btnNext, buttonView, isChecked)
            }
        }

        val tvInfo2: TextView? = view?.findViewById(R.id.tv_info2)
        tvInfo2?.let {
            it.text = ResourceUtils.getString("NewDeviceList_Confirm_above_operations")
            it.setTextColor(ThemeColors.titleTextColor)
            it.setOnClickListener { view ->
                onTextToggleClick(btnNext, tb, view)
            }
        }

        btnNext?.let {
            // Matches the toggle's initial checked state, and is false when there is no toggle.
            it.isEnabled = tb?.isChecked ?: false
            val drawable = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor,
                    "btn_background", ThemeColors.seekBarColor)
            it.text = ResourceUtils.getString("adddevice_Next")
            it.background = drawable
            it.setTextColor(ThemeColors.menuTextColor)
            it.setOnClickListener { view ->
                onNextClick(view)
            }
        }
    }
}
