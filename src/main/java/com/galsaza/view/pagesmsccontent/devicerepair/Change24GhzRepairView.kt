/*
 * Shows a repair page telling the user their device is on a 2.4 GHz network, with a link for
 * routers that only offer 2.4 GHz, a help button and a done button. The caller inflates the layout
 * with createView, supplies the device item and listener, then calls bindView, which fills in text
 * and colours and wires up the clicks. The link reports onNext and the done button reports
 * onCancel, so the listener decides which page follows; the help button opens a help page inside
 * ContainerActivity.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesmsccontent.ContainerActivity
import config.ThemeColors
import app.resources3.ResourceUtils

class Change24GhzRepairView(private val activity: FragmentActivity) {

    private var deviceItem: DeviceItem? = null
    private var listener: RepairListener? = null

    /**
     * Inflated without a parent, so the caller must attach the returned view itself and then pass
     * it to bindView.
     */
    fun createView(): View {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_change_24ghz_view, null)
    }

    fun setDeviceItem(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
    }

    fun setListener(listener: RepairListener?) {
        this.listener = listener
    }

    /**
     * Reads deviceItem once, so setDeviceItem must come first; a null view or a missing id skips
     * that part without error through the safe calls.
     */
    fun bindView(view: View?) {
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            var value = ResourceUtils.getString("NewDeviceList_Now_your_device_is_connected_to_2_4_GHz_network__Your_device_can_support_2_4_GHz_and_5_GHz_network__")
            // The device name fills the template's placeholder; with no device item, String.format
            // writes "null" into a %s slot.
            value = String.format(value, deviceItem?.Name)
            text = value
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<TextView>(R.id.tv_info_2)?.apply {
            text = ResourceUtils.getString("NewDeviceList_Your_router_only_support_2_4_GHz_network__")
            setTextColor(ThemeColors.selectedTextColor)
            TouchUtils.setPressEffect(this)
            // Tapping this link does not navigate by itself; it only hands onNext(null) to the
            // listener.
            setOnClickListener { onNextClicked(it) }
        }
        view?.findViewById<Button>(R.id.btn_next)?.apply {
            text = ResourceUtils.getString("NewDeviceList_Need_more_help_")
            background = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            setTextColor(ThemeColors.menuTextColor)
            TouchUtils.setClickEffect(this) { openFaq(it) }
        }
        view?.findViewById<Button>(R.id.btn_done)?.apply {
            text = ResourceUtils.getString("setting_Done")
            setTextColor(ThemeColors.selectedTextColor)
            TouchUtils.setClickEffect(this) { onDoneClicked(it) }
        }

    }

    private fun onNextClicked(view: View) {
        // Passes no value, so the listener alone decides what comes next.
        listener?.onNext(null)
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
        listener?.onCancel()
    }

}
