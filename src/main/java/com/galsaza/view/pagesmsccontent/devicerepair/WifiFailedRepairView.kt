/*
 * Shows the page for a device that could not be reached after the router search, with a hint
 * pointing at the help button. The caller inflates it with createView, sets the device item and
 * listener, then calls bindView to fill in text, colours and clicks. The help button opens a help
 * page inside ContainerActivity, and the done button reports onCancel to the listener.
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

class WifiFailedRepairView(private val activity: FragmentActivity) {

    private var deviceItem: DeviceItem? = null
    private var listener: RepairListener? = null

    fun createView(): View {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_restart_router_search_failed_view, null)
    }

    fun setDeviceItem(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
    }

    fun setListener(listener: RepairListener?) {
        this.listener = listener
    }

    fun bindView(view: View?) {
        // As with the other views, a null view or a missing id silently skips that element.
        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            text = ResourceUtils.getString("NewDeviceList_Unable_to_connect_to_your_device_")
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<TextView>(R.id.tv_info2)?.apply {
            // The help button's own label is inserted into the hint, so the hint and the button
            // use the same wording.
            var value = ResourceUtils.getString("NewDeviceList_Please_tap__Need_More_Help__for_additional_solutions_")
            value = String.format(value, ResourceUtils.getString("NewDeviceList_Need_More_Help"))
            text = value
            setTextColor(ThemeColors.titleTextColor)
        }
        view?.findViewById<Button>(R.id.btn_help)?.apply {
            background = ResourceUtils.createStateDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor)
            text = ResourceUtils.getString("NewDeviceList_Need_More_Help")
            setTextColor(ThemeColors.menuTextColor)
            // Uses a plain click listener rather than TouchUtils.setClickEffect.
            setOnClickListener { openFaq(it) }
        }
        view?.findViewById<Button>(R.id.btn_done)?.apply {
            text = ResourceUtils.getString("devicelist_Done")
            setTextColor(ThemeColors.progressColor)
            TouchUtils.setPressEffect(this)
            // Press effect and click listener are set separately here.
            setOnClickListener { onDoneClicked(it) }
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
        // Done only ends the flow through onCancel; nothing is retried here.
        listener?.onCancel()
    }

}
