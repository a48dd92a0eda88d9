/*
 * Builds the unsupported Wi-Fi frequency step of the repair flow. createView inflates the layout,
 * then bindView fills it from the device and listener set beforehand. The message names the
 * device, and the second info line is hidden. The two buttons answer through the listener: Next
 * with onNext(null), Done with onCancel. The listener is read when a button is clicked, not at
 * bind time, so it can be set or changed after bindView.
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
import com.galsaza.utils.TouchUtils
import config.ThemeColors

/**
 * Step shown when the device reports a Wi-Fi frequency it does not support: Next goes on to the
 * 2.4 GHz guidance, Done leaves the flow.
 */
class WlanFrequencyRepairView(private val activity: FragmentActivity) {

    private var deviceItem: DeviceItem? = null
    private var listener: RepairListener? = null

    fun createView(): View {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_change_24ghz_view, null)
    }

    fun setDeviceItem(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
    }

    fun setListener(listener: RepairListener?) {
        this.listener = listener
    }

    fun bindView(view: View?) {
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            // If the device is null, the %s slot shows "null".
            text = String.format(ResourceUtils.getString("NewDeviceList__s_is_connected_to_a_Wi_Fi_frequency_it_does_not_support_"), deviceItem?.Name)
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<TextView>(R.id.tv_info_2)?.visibility = View.GONE
        view?.findViewById<Button>(R.id.btn_next)?.apply {
            text = ResourceUtils.getString("adddevice_Next")
            background = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            setTextColor(ThemeColors.menuTextColor)
            // Next carries no data. RepairListener also sends onConfirm and onResult to onNext, so
            // a listener handling onNext alone covers them all.
            TouchUtils.setClickEffect(this) { listener?.onNext(null) }
        }
        view?.findViewById<Button>(R.id.btn_done)?.apply {
            text = ResourceUtils.getString("setting_Done")
            setTextColor(ThemeColors.selectedTextColor)
            // Done leaves through onCancel, whose RepairListener default does nothing. The
            // listener must override it for this tap to have any effect.
            TouchUtils.setClickEffect(this) { listener?.onCancel() }
        }
    }
}
