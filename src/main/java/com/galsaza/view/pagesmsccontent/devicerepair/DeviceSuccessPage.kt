/*
 * Shows the confirmation that the device was found, with one button that hands control back to the
 * caller. As on the other repair pages, createView, setDevice and setCallback come before
 * bindViews, which reads the device name and wires the button to the callback.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import config.ThemeColors
import app.resources3.ResourceUtils

class DeviceSuccessPage(private val activity: FragmentActivity) {
    private var callback: RepairListener? = null
    private var device: DeviceItem? = null

    fun createView(): View? {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_checked_device_success_view, null)
    }

    fun setDevice(device: DeviceItem?) {
        this.device = device
    }

    fun setCallback(callback: RepairListener?) {
        this.callback = callback
    }

    fun bindViews(view: View?) {
        val tvInfo1: TextView? = view?.findViewById(R.id.tv_info1)
        if (tvInfo1 != null) {
            val fmt = ResourceUtils.getString("NewDeviceList_Congratulation__We_found_your_device_successfully_and_you_can_enjoy_it_now_")
            // Fills the device name into the message; with no device set, a %s placeholder
            // receives "null".
            val text = String.format(fmt, device?.Name)
            tvInfo1.text = text
            tvInfo1.setTextColor(ThemeColors.titleTextColor)
        }

        val btnNext = view?.findViewById<Button>(R.id.btn_next)
        if (btnNext != null) {
            // Uses the same state drawable as the other pages' main buttons: the shared button
            // image in the progress and seek-bar colours.
            val btnNextBg = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            btnNext.text = ResourceUtils.getString("devicelist_Done")
            btnNext.background = btnNextBg
            btnNext.setTextColor(ThemeColors.menuTextColor)
            // Done reports onNext with no payload, the same as the other pages' forward
            // buttons.
            btnNext.setOnClickListener { callback?.onNext(null)}
        }
    }

}
