/*
 * Builds the page that asks the user to find a missing device. createView inflates the layout,
 * setDeviceItem and setCallback store the device and the listener, and bindView writes the texts
 * and wires the buttons. The device name is read at bind time, so setDeviceItem must come first.
 * Next calls the listener's onNext with null and Forget calls its onCancel; with no listener set,
 * both buttons do nothing. A second line naming the router SSID is filled in only for devices not
 * flagged offline.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.graphics.Color
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.TouchUtils
import config.ThemeColors
import app.resources3.ResourceUtils

class MissingDevicePage(private val activity:FragmentActivity) {
    private var deviceItem: DeviceItem? = null
    private var callback : RepairListener? = null

    private fun onLinkClick(index:Int) {

    }

    private fun onNextClick(view: View){
        this.callback?.onNext(null)
    }

    private fun onForgetClick(view: View){
        this.callback?.onCancel()
    }

    fun createView(): View {
        // Inflates with the application context and no parent, so layout attributes on the
        // layout's root have nothing to apply to until the page is attached somewhere.
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_missing_device_view,null)
    }

    fun setDeviceItem(deviceItem: DeviceItem?){
        this.deviceItem = deviceItem
    }

    fun setCallback(callback: RepairListener?){
        this.callback = callback
    }

    fun bindView(view: View?){
        val tvInfo1: TextView? = view?.findViewById(R.id.tv_info1)
        tvInfo1?.let {
            val text = ResourceUtils.getString("NewDeviceList_Let_s_find_your_missing_device__Please_make_sure_it_s_plugged_in_and_powered_on_")
            val content = String.format(text, deviceItem?.Name)
            it.text = content
            it.setTextColor(ThemeColors.titleTextColor)
        }

        // Skipped entirely when deviceItem is null, which leaves tv_info2 as the layout defines
        // it.
        deviceItem?.let { item ->
            if (!item.bOfflineDevice) {
                val tvInfo2: TextView? = view?.findViewById(R.id.tv_info2)
                tvInfo2?.let {
                    it.visibility = View.VISIBLE
                    val pssidHex = item.cloudDeviceStates?.result?.data?.routerssid
                    // routerssid is passed through StringUtils.hexToString; if any link in the
                    // chain is null, pssidString is null and content stays empty.
                    val pssidString: String? = pssidHex?.let { StringUtils.hexToString(it) }
                    var content: String? = ""
                    if (!TextUtils.isEmpty(pssidString)) {
                        val text = ResourceUtils.getString("NewDeviceList_Your_device_is_connected_to___")
                        content = String.format(text, pssidString)
                    }
                    val helper = ClickableSpanHelper()
                    helper.setText(content)
                    helper.setUnderline(false)
                    // The SSID inside the text becomes a span coloured with selectedTextColor, and
                    // taps on it reach onLinkClick with the index the helper passes.
                    helper.setTexts(arrayOf(pssidString), ThemeColors.selectedTextColor)
                    helper.applyMultiSpans { onLinkClick(it) }
                    val spannableString = helper.spannable
                    it.text = spannableString
                    // A transparent highlight hides the tap background on the span, and
                    // LinkMovementMethod below is what lets the span receive clicks at all.
                    it.highlightColor = Color.TRANSPARENT
                    it.setTextColor(ThemeColors.titleTextColor)

                    // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX
                    // to avoid scaling it a second time.
                    val fontSize = WAApplication.appResources.getDimension(R.dimen.font_16)
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
                    it.movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }

        val btnNext: Button? = view?.findViewById(R.id.btn_next)
        btnNext?.let {
            it.text = ResourceUtils.getString("adddevice_Next")
            it.background = ResourceUtils.createStateDrawable( "btn_background", ThemeColors.progressColor,
                    "btn_background", ThemeColors.seekBarColor)
            it.setTextColor(ThemeColors.menuTextColor)
            TouchUtils.setClickEffect(it) { view ->
                onNextClick(view)
            }
        }

        val btnForget: Button? = view?.findViewById(R.id.btn_forget)
        btnForget?.let {
            // Forget maps to the listener's onCancel, the same call the base dialog makes when it
            // is cancelled.
            it.text = ResourceUtils.getString("NewDeviceList_Forget_this_device")
            it.setTextColor(ThemeColors.selectedTextColor)
            TouchUtils.setClickEffect(it) { view ->
                onForgetClick(view)
            }
        }
    }
}
