/*
 * Shows the page for when the device and the phone are on different Wi-Fi networks, naming the
 * device's network when it is known. The network name comes from the device item's cloud state as
 * a hex string and is decoded before display, so setDeviceItem must run before bindView. The help
 * button opens a help page in ContainerActivity and the done button reports onCancel to the
 * listener.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesmsccontent.ContainerActivity
import config.ThemeColors
import app.resources3.ResourceUtils

class WifiMismatchRepairView(private val activity: FragmentActivity) {

    private var deviceItem: DeviceItem? = null
    private var listener: RepairListener? = null

    fun createView(): View {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_change_wifi_view, null)
    }

    fun setDeviceItem(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
    }

    fun setListener(listener: RepairListener?) {
        this.listener = listener
    }

    fun bindView(view: View?) {
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            // 设备网络 WiFi
            var hexRouterssidData: String? = deviceItem?.cloudDeviceStates?.result?.data?.routerssid
            // Decoded only when present; a null hex string stays null.
            var routerssidData = hexRouterssidData?.let { StringUtils.hexToString(it) }
            // TextUtils.isEmpty treats null and "" alike, so both a missing state and an empty
            // decoded name fall back to the generic same-network advice.
            val value = if (TextUtils.isEmpty(routerssidData)) {
                ResourceUtils.getString("NewDeviceList_Please_make_sure_your_mobile_device_and_WiiM_device_are_on_the_same_Wi_Fi_network_for_them_to_work_t")
            } else {
                // The decoded name is passed twice, once for the device's current network and once
                // for the network the phone should switch to.
                String.format(
                    ResourceUtils.getString("NewDeviceList_Now_your_device_is_connected_to____that_it_isn_t_same_as_the_Wi_Fi_network_of_your_smartphone__Please_change_the_Wi_Fi_network_of_your_smartphone_to____"),
                    routerssidData, routerssidData
                )
            }

            text = value
            setTextColor(ThemeColors.titleTextColor)
        }

        view?.findViewById<Button>(R.id.btn_next)?.apply {
            text = ResourceUtils.getString("NewDeviceList_Need_more_help_")
            background = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            setTextColor(ThemeColors.menuTextColor)
            // The help button opens the help page directly, without telling the listener.
            TouchUtils.setClickEffect(this) { openFaq(it) }
        }
        view?.findViewById<Button>(R.id.btn_done)?.apply {
            text = ResourceUtils.getString("setting_Done")
            setTextColor(ThemeColors.selectedTextColor)
            TouchUtils.setClickEffect(this) { onDoneClicked(it) }
        }

    }

    private fun openFaq(view: View) {
        // The extras carry a fragment tag, a help page address and a localised header title for
        // the opened screen.
        val faqIntent = Intent(activity, ContainerActivity::class.java).apply {
            putExtra("FRAGMENT_TAG", "app pre FAQ")
            putExtra("faq_url", "https://support.example/support/solutions/articles/72000531116?from_type=app")
            putExtra("header_title", ResourceUtils.getString("adddevice_Help"))
        }
        activity.startActivity(faqIntent)
    }

    private fun onDoneClicked(view: View) {
        // Done only ends the flow through onCancel.
        listener?.onCancel()
    }

}
