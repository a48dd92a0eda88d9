/*
 * Builds the warning shown when the device and the phone are on different networks. The owner
 * calls createView to inflate the layout, then passes that view to setupViews, which fills in the
 * texts, colours and the cancel button. The highlighted name comes from device, so set it before
 * setupViews. The cancel button reports to cancelListener if one is set.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.graphics.Color
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.TouchUtils
import config.ThemeColors
import app.resources3.ResourceUtils

class OtherNetworkWarningView(private val activity: FragmentActivity) {

    /**
     * Read only by setupViews, for the name inserted into the first message and highlighted there.
     */
    var device: DeviceItem? = null
    /**
     * Told through onCancel when the cancel button is tapped; with no listener the tap does
     * nothing.
     */
    var cancelListener: RepairListener? = null

    fun createView(): View {
        // Inflating with a null root means the layout's root parameters are not applied until the
        // caller attaches the view.
        val inflater = LayoutInflater.from(activity.applicationContext)
        val view = inflater.inflate(R.layout.layout_other_network_view, null)
        return view
    }

    /**
     * Each child is looked up by id and filled only if found, so a null parent or a missing id
     * skips that part without error.
     */
    fun setupViews(parent: View?) {
        parent?.findViewById<TextView>(R.id.tv_info1)?.let {
            val deviceName = device?.Name
            // The name is formatted into the localized sentence, then found again by the span
            // helper so that only that part is bold and in the selected-text colour.
            val text = java.lang.String.format(
                ResourceUtils.getString("NewDeviceList____and_your_mobile_device_are_connected_to_two_different_networks_"), deviceName)
            val spannable = ClickableSpanHelper().apply {
                setText(text)
                setUnderline(false)
                setTypeface(Typeface.DEFAULT_BOLD)
                setTexts(arrayOf(deviceName), ThemeColors.selectedTextColor)
                // Spans report clicks by the index of the matched text; here the only target is
                // the device name.
                applyMultiSpans { index -> onLinkClicked(index) }
            }
            it.setText(spannable.spannable)
            // The transparent highlight hides the tap flash on the span, and LinkMovementMethod
            // below lets the span receive touches.
            it.highlightColor = Color.TRANSPARENT
            it.setTextColor(ThemeColors.titleTextColor)
            // getDimension already yields pixels and TabletUtils.scaleValue adjusts them, so
            // COMPLEX_UNIT_PX keeps the result from being scaled again.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabletUtils.scaleValue(WAApplication.appResources.getDimension(R.dimen.font_16)))
            it.movementMethod = LinkMovementMethod.getInstance()
        }
        parent?.findViewById<TextView>(R.id.tv_info2)?.let {
            val sameNameTip = ResourceUtils.getString("NewDeviceList_If_the_two_different_networks_have_the_same_network_name__please_name_your_two_networks_differently_")
            val sameNetworkTip = ResourceUtils.getString("NewDeviceList_Please_connect_your_mobile_device_to_the_same_network_as_your_WiiM_device_when_using_it_")
            // Both tips share one TextView, separated by a blank line.
            it.setText(StringBuilder().append(sameNameTip).append("\n\n").append(sameNetworkTip).toString())
            it.setTextColor(ThemeColors.titleTextColor)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabletUtils.scaleValue(WAApplication.appResources.getDimension((R.dimen.font_14))))
        }
        parent?.findViewById<Button>(R.id.btn_cancel)?.let {
            it.setText(ResourceUtils.getString("devicelist_Cancel"))
            it.setTextColor(ThemeColors.titleTextColor)
            // The tap goes through TouchUtils.setClickEffect to onCancelClicked, which only
            // forwards to the listener.
            TouchUtils.setClickEffect(it) { onCancelClicked() }
        }
    }

    // The highlighted device name needs no click action.
    private fun onLinkClicked(index: Int) {
    }

    private fun onCancelClicked() {
        cancelListener?.onCancel()
    }

}
