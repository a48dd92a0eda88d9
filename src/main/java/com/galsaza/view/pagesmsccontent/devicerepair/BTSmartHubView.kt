/*
 * Builds the BT Smart Hub step of the repair flow. createView inflates the layout, and the caller
 * sets the device and listener before bindView fills it in. The device is read once, at bind time,
 * for the title. The listener is read at each click, so a listener set after bindView still gets
 * the Done tap.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import config.ThemeColors

/**
 * Step shown when the phone is on a BT Smart Hub router, which keeps the app from reaching the
 * device; the button closes the flow.
 */
class BTSmartHubView(private val activity: FragmentActivity) {

    private var deviceItem: DeviceItem? = null
    private var listener: RepairListener? = null

    fun createView(): View {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.frag_bt_smart_hub_tips, null)
    }

    fun setDeviceItem(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
    }

    fun setListener(listener: RepairListener?) {
        this.listener = listener
    }

    fun bindView(view: View?) {
        view?.findViewById<TextView>(R.id.tv_title)?.apply {
            // A missing device or name leaves only the translated prefix as the title.
            text = ResourceUtils.getString("App can't connect to ") + (deviceItem?.Name ?: "")
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<TextView>(R.id.tv_tips)?.setTextColor(ThemeColors.subtextColor)
        view?.findViewById<TextView>(R.id.tv_learnMore)?.visibility = View.GONE
        view?.findViewById<Button>(R.id.btn_next)?.apply {
            text = ResourceUtils.getString("setting_Done")
            background = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            setTextColor(ThemeColors.menuTextColor)
            // Done passes no data. With RepairListener's defaults, onNext does nothing unless the
            // listener overrides it.
            setOnClickListener { listener?.onNext(null) }
        }
    }
}
