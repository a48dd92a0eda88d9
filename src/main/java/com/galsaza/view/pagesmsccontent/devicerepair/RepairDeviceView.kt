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
 * First step of the repair of a device that is online but that the phone can't reach: tells the
 * user the phone's network is the likely cause; "view settings" goes on to the Wi-Fi settings step.
 */
class RepairDeviceView(private val activity: FragmentActivity) {

    interface RepairDeviceCallback {
        fun onNext()
    }

    var callback: RepairDeviceCallback? = null
    private var device: DeviceItem? = null

    fun setDevice(device: DeviceItem?) {
        this.device = device
    }

    fun createView(): View {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_change_wifi_view, null)
    }

    fun bindView(view: View?) {
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            // If the device is null, the %s slot shows "null".
            text = String.format(ResourceUtils.getString("NewDeviceList__s_is_online__but_your_phone_can_t_reach_it__Check_your_phone_s_Wi_Fi_settings_"), device?.Name)
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<Button>(R.id.btn_next)?.apply {
            text = ResourceUtils.getString("NewDeviceList_View_settings")
            background = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            setTextColor(ThemeColors.menuTextColor)
            TouchUtils.setClickEffect(this) { callback?.onNext() }
        }
        view?.findViewById<Button>(R.id.btn_done)?.visibility = View.GONE
    }
}
