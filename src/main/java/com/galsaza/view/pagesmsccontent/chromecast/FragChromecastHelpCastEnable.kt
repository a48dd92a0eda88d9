/*
 * Shows a screen that explains cast usage reporting and offers a switch that turns the device's
 * usage and crash reports on or off. onCreateView inflates a phone or tablet layout, then calls
 * initView to find and style the widgets, bindSlots to wire the listeners and set the switch from
 * the device's cached cast_usage_report, and initUtils to style the header and the button. The
 * later two steps rely on the fields that initView fills, so the order matters. Moving the switch
 * by hand writes the new value into the cached device status, then sends the enable or disable
 * request, whose outcome is handled by one shared callback.
 */
package com.galsaza.view.pagesmsccontent.chromecast

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.setup.ViewAdapter
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import logging.Logger2
import app.resources3.ResourceUtils

class FragChromecastHelpCastEnable : FragChromecastBase(), ViewAdapter {

    private var header: View? = null
    private var backButton: Button? = null
    private var titleText: TextView? = null
    private var enabledText: TextView? = null
    private var reportText: TextView? = null
    private var noteText: TextView? = null
    private var googleHomeText: TextView? = null
    private var logoImage: ImageView? = null
    private var usageSwitch: Switch? = null
    private var enableButton: Button? = null
    private var onOffLayout: LinearLayout? = null

    /**
     * Shared by both the enable and the disable request from setUsageReport. Each branch hides the
     * loading view that setUsageReport showed. Success only logs the body, or an empty string when
     * the result is not an ApiResponse. Failure also shows the "content_Fail" tip.
     */
    private val usageCallback = object : ResponseCallback() {
        override fun onSuccess(t: Any?) {
            super.onSuccess(t)
            dismissLoadingView()
            val response = if (t is ApiResponse) t.body else ""
            Logger2.e("Device-Setting", "setUsageReport:Success: $response")
        }

        override fun onFailure(ex: Exception?) {
            super.onFailure(ex)
            dismissLoadingView()
            WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("content_Fail"))
            Logger2.e("Device-Setting", "setUsageReport:Failed: ${ex?.localizedMessage}")
        }
    }

    /**
     * Builds the faint rounded panel behind the switch row: the title text colour at 4% alpha,
     * with a corner radius from the width_10 dimension. initView applies it to onOffLayout.
     */
    private fun createRoundedBackground(): GradientDrawable {
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        background.setColor(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        background.cornerRadius = WAApplication.appResources.getDimension(R.dimen.width_10)
        return background
    }

    // Opens the Google Home app, or its store page when it is not installed.
    private fun openCastApp() {
        // Null when the package manager finds no launchable activity for that package, for example
        // when the app is not installed.
        val intent = getCastAppLaunchIntent()
        if (intent != null) {
            // Does nothing when the fragment has no activity.
            activity?.startActivity(intent)
        } else {
            // Only the store-page fallback is guarded. If starting the view intent throws, the
            // stack trace is printed and nothing else is shown.
            try {
                val browserIntent = Intent()
                browserIntent.action = Intent.ACTION_VIEW
                browserIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app")
                activity?.startActivity(browserIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getCastAppLaunchIntent(): Intent? {
        // Looks the app up through the application context, so the lookup does not depend on the
        // fragment still having an activity.
        return WAApplication.instance.applicationContext.packageManager.getLaunchIntentForPackage("com.google.android.apps.chromecast.app")
    }

    private fun setUsageReport(enable: Boolean) {
        // The cached value is written before the request is sent, so a later bindSlots shows the
        // chosen state. If fragInfo, deviceItem or devStatus is null, the write is skipped, but
        // the action is still called, with a null device.
        showLoadingView()
        if (enable) {
            fragInfo?.deviceItem?.devStatus?.cast_usage_report = 1
            DeviceSettingAction.enableUsageReport(fragInfo?.deviceItem, usageCallback)
        } else {
            fragInfo?.deviceItem?.devStatus?.cast_usage_report = 0
            DeviceSettingAction.disableUsageReport(fragInfo?.deviceItem, usageCallback)
        }
    }

    override fun bindSlots() {
        super.bindSlots()
        // Back and Done both leave through onBackKeyDown. Done sends nothing of its own, because
        // the switch applies its changes as soon as it is moved.
        backButton?.setOnClickListener {
            onBackKeyDown()
        }
        
        enableButton?.setOnClickListener {
             onBackKeyDown()
        }

        // The switch is checked only when cast_usage_report is exactly 1; a null anywhere in the
        // chain, or any other value, leaves it unchecked. It is set before the listener is
        // attached, so this initial state does not send a request.
        usageSwitch?.isChecked = fragInfo?.deviceItem?.devStatus?.cast_usage_report == 1
        usageSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            // Only react to changes made by the user, not programmatic ones.
            if (buttonView.isPressed) {
                 setUsageReport(isChecked)
            }
        }
    }

    override fun getAdaptRootView(): View? {
        // Returns null until onCreateView has inflated cview.
        return cview?.findViewById(R.id.contentContainer)
    }

    override fun initUtils() {
        super.initUtils()
        setupHeader(header)
        
        enableButton?.apply {
            // The button background is passed through mutateDrawable before tinting. The tint is a
            // pressed-state list built from progressColor and seekBarColor.
            val bg = ResourceUtils.mutateDrawable(WAApplication.instance.resources.getDrawable(R.drawable.btn_background))
            background = ResourceUtils.tintDrawable(
                bg,
                ResourceUtils.createPressedStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
            )
            setTextColor(ThemeColors.menuTextColor)
        }
    }

    override fun initView() {
        super.initView()
        header = cview?.findViewById(R.id.vheader)
        backButton = cview?.findViewById(R.id.vback)
        logoImage = cview?.findViewById(R.id.iv_logo)
        titleText = cview?.findViewById(R.id.tv_label_1)
        enabledText = cview?.findViewById(R.id.tv_label_2)
        reportText = cview?.findViewById(R.id.tv_label_3)
        noteText = cview?.findViewById(R.id.tv_label_4)
        googleHomeText = cview?.findViewById(R.id.tv_label_5)
        onOffLayout = cview?.findViewById(R.id.onoff_layout)
        usageSwitch = cview?.findViewById(R.id.vonoff)
        enableButton = cview?.findViewById(R.id.btn_enable)
        
        logoImage?.setImageDrawable(ResourceUtils.getDrawableByName("icon_chromecast_built_in_logo"))
        titleText?.apply {
            text = ResourceUtils.getString("NewDeviceList_Help_Improve_Chromecast_built_in")
            setTextColor(ThemeColors.titleTextColor)
        }
        enabledText?.apply {
            text = ResourceUtils.getString("NewDeviceList_Cast_is_enabled_")
            setTextColor(ThemeColors.titleTextColor)
        }
        reportText?.apply {
            text = ResourceUtils.getString("NewDeviceList_Send_device_usage_and_crash_reports_to_Google")
            setTextColor(ThemeColors.titleTextColor)
        }
        noteText?.apply {
            text = ResourceUtils.getString("NewDeviceList_This_selection_does_not_affect_your_Google_Account_controls_at__my_account__google_com")
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.75f
        }
        
        googleHomeText?.apply {
            // items holds one phrase, "Google Home App", which the helper marks clickable inside
            // the full sentence in selectedTextColor. Index 0 is that phrase and opens the cast
            // app.
            val items: Array<String?> = arrayOf(ResourceUtils.getString("NewDeviceList_Google_Home_App"))
            val strFull = ResourceUtils.getString("NewDeviceList_Set_up_voice_control_and_multiroom_in_the_Google_Home_App_")
            val helper = ClickableSpanHelper()
            helper.setText(strFull)
            helper.setUnderline(false)
            helper.setTexts(items, ThemeColors.selectedTextColor)
            helper.applyMultiSpans { index ->
                if (index == 0) {
                    openCastApp()
                }
            }
            text = helper.getSpannable()
            // A transparent highlight hides the tap highlight on the link. LinkMovementMethod is
            // what lets the span receive clicks at all.
            highlightColor = Color.TRANSPARENT
            setTextColor(ThemeColors.cardBackgroundColor)
            alpha = 0.75f
            // The size is given in pixels, taken directly from the font_16 dimension.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension(R.dimen.font_16))
            movementMethod = LinkMovementMethod.getInstance()
        }

        usageSwitch?.apply {
            background = null
            val accentColor = ThemeColors.accentColor
            setThumbResource(R.drawable.global_switch_thumb)
            // The track drawable is looked up by name. It is tinted with hintTextColor and
            // accentColor only when createStateList returns a list, and it is set only when the
            // lookup found a drawable, so otherwise the switch keeps its default track.
            var trackDrawable = ResourceUtils.getDrawableFromName(WAApplication.instance, 0, "global_switch_track")
            ResourceUtils.createStateList(ThemeColors.hintTextColor, accentColor)?.let { trackColor ->
                trackDrawable = ResourceUtils.tintDrawable(trackDrawable, trackColor)
            }
            trackDrawable?.let { setTrackDrawable(it) }
        }
        onOffLayout?.background = createRoundedBackground()
        
        enableButton?.text = ResourceUtils.getString("devicelist_Done")
    }

    override fun onBackKeyDown() {
        super.onBackKeyDown()
        // Removes this screen by popping whatever fragment is on top after the base handling.
        FragmentNavigator.popTopFragment(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with a null parent and picks the tablet layout when TabletUtils.isSupported()
        // is true.
        cview = inflater.inflate(if (TabletUtils.isSupported()) R.layout.frag_chromecast_help_cast_enable_tablet else R.layout.frag_chromecast_help_cast_enable, null)
        initView()
        bindSlots()
        initUtils()
        return cview
    }
}
