/*
 * Asks whether to share device usage and crash reports, and leads on to
 * FragChromecastWorkWithGoogle. Yes sends the enable request and moves on only after success; on
 * failure it shows a tip and stays. No writes 0 into the cached cast_usage_report, sends the
 * disable request, and moves on after success, after failure, or after a 15-second timeout,
 * whichever comes first. When fragInfo or its deviceItem is missing, No moves on at once and Yes
 * does nothing. onCreateView runs initView, bindSlots and initUtils in that order, the same as the
 * other cast screens.
 */
package com.galsaza.view.pagesmsccontent.chromecast

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.setup.ViewAdapter
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.ProjectConfigReader
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import logging.Logger2
import app.resources3.ResourceUtils

class FragChromecastImprove : FragChromecastBase(), ViewAdapter {

    private var header: View? = null
    private var backButton: Button? = null
    private var titleText: TextView? = null
    private var descriptionText: TextView? = null
    private var learnMoreText: TextView? = null
    private var logoImage: ImageView? = null
    private var yesButton: Button? = null
    private var noButton: Button? = null

    private fun sendOptOut() {
        // With no device, no request can be sent, so the user is moved straight to the next screen
        // without a loading view.
        if (fragInfo == null || fragInfo?.deviceItem == null) {
            showWorkWithGoogle()
            return
        }
        showLoadingView()
        // Move on even if the device does not answer in time.
        val timeout = Runnable {
            dismissLoadingView()
            showWorkWithGoogle()
        }
        // 15000 ms is 15 seconds. If uihd is null, no timeout is posted, and only the callback
        // moves the user on.
        uihd?.postDelayed(timeout, 15000)
        // The cached value is set to 0 before the answer arrives, whatever the outcome.
        fragInfo?.deviceItem?.devStatus?.cast_usage_report = 0
        DeviceSettingAction.disableUsageReport(
            fragInfo?.deviceItem,
            object : ResponseCallback() {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    dismissLoadingView()
                    val response = if (t is ApiResponse) t.body else ""
                    Logger2.e("Device-Setting", "SetChromecast:Success: $response")
                    // Removing the pending timeout keeps it from pushing the next screen a second
                    // time once the device has answered.
                    uihd?.removeCallbacks(timeout)
                    showWorkWithGoogle()
                }

                override fun onFailure(ex: Exception?) {
                    super.onFailure(ex)
                    dismissLoadingView()
                    WAApplication.instance.showDialogTip(
                        activity,
                        true,
                        ResourceUtils.getString("content_Fail")
                    )
                    Logger2.e("Device-Setting", "SetChromecast:Failed: ${ex?.localizedMessage}")
                    uihd?.removeCallbacks(timeout)
                    // Unlike enabling, a failed opt-out still leads to the next screen after the
                    // tip.
                    showWorkWithGoogle()
                }
            })
    }

    private fun enableCastUsageReport() {
        // Returns without any feedback or navigation when there is no device. The cached
        // cast_usage_report is left unchanged here.
        if (fragInfo == null || fragInfo?.deviceItem == null) return
        showLoadingView()
        DeviceSettingAction.enableUsageReport(
            fragInfo?.deviceItem,
            object : ResponseCallback() {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    dismissLoadingView()
                    val response = if (t is ApiResponse) t.body else ""
                    Logger2.e("Device-Setting", "SetChromecast:Success: $response")
                    showWorkWithGoogle()
                }

                override fun onFailure(ex: Exception?) {
                    super.onFailure(ex)
                    dismissLoadingView()
                    WAApplication.instance.showDialogTip(
                        activity,
                        true,
                        ResourceUtils.getString("content_Fail")
                    )
                    Logger2.e("Device-Setting", "SetChromecast:Failed: ${ex?.localizedMessage}")
                }
            })
    }

    private fun showWorkWithGoogle() {
        // The next screen shares this screen's fragInfo. If fragInfo is null, the fragment is
        // created but never added.
        val fragment: FragChromecastBase = FragChromecastWorkWithGoogle()
        fragment.setFragInfo(fragInfo)
        fragInfo?.let {
            // Adds it into the container whose id is fragInfo.frameId.
            FragmentNavigator.addFragment(activity, it.frameId, fragment, true)
        }
    }

    private fun openUrl(url: String?) {
        // A null or empty URL, for example a missing config key, opens nothing.
        if (TextUtils.isEmpty(url)) {
            return
        }
        val navigator = Intent()
        navigator.action = Intent.ACTION_VIEW
        navigator.data = Uri.parse(url)
        activity?.startActivity(navigator)
    }

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener {
            onBackKeyDown()
        }

        yesButton?.setOnClickListener {
            enableCastUsageReport()
        }

        // learnMoreText is hidden in initView, so in practice its handler can only fire if the
        // view is shown again. Each click reads chromecast_learn_more_url through a new
        // ProjectConfigReader.
        TouchUtils.setClickEffect(learnMoreText) {
            openUrl(ProjectConfigReader().getString("chromecast_learn_more_url"))
        }

        // No goes through TouchUtils.setClickEffect, while Yes uses a plain click listener.
        TouchUtils.setClickEffect(noButton) {
            sendOptOut()
        }
    }

    override fun getAdaptRootView(): View? {
        return cview?.findViewById(R.id.contentContainer)
    }

    override fun initUtils() {
        super.initUtils()
        setupHeader(header)
        learnMoreText?.apply {
            setTextColor(ThemeColors.selectedTextColor)
        }
        yesButton?.apply {
            val bg = ResourceUtils.mutateDrawable(WAApplication.instance.resources.getDrawable(R.drawable.btn_background))
            // Same pressed-state tint as the help screen's Done button: progressColor and
            // seekBarColor over the mutated btn_background.
            background = ResourceUtils.tintDrawable(bg, ResourceUtils.createPressedStateList(ThemeColors.progressColor, ThemeColors.seekBarColor))
            setTextColor(ThemeColors.menuTextColor)
        }
        noButton?.apply {
            // With its background removed, No appears as text only, in selectedTextColor.
            background = null
            setTextColor(ThemeColors.selectedTextColor)
        }
    }

    override fun initView() {
        super.initView()
        header = cview?.findViewById(R.id.vheader)
        backButton = cview?.findViewById(R.id.vback)
        logoImage = cview?.findViewById(R.id.iv_logo)
        titleText = cview?.findViewById(R.id.tv_label_1)
        descriptionText = cview?.findViewById(R.id.tv_label_2)
        learnMoreText = cview?.findViewById(R.id.tv_label_3)
        yesButton = cview?.findViewById(R.id.btn_yes)
        noButton = cview?.findViewById(R.id.btn_no)
        logoImage?.setImageDrawable(ResourceUtils.getDrawableByName("icon_chromecast_built_in_logo"))
        titleText?.apply {
            text = ResourceUtils.getString("NewDeviceList_Help_Improve_Chromecast_built_in")
            setTextColor(ThemeColors.titleTextColor)
        }
        descriptionText?.apply {
            // The single item is the "Learn more" phrase inside the full sentence. The click
            // lambda ignores the index, because any click on the span opens the same URL.
            var items: Array<String?> = arrayOf(ResourceUtils.getString("NewDeviceList_Learn_more___"))
            var strFull = ResourceUtils.getString("NewDeviceList_Do_you_want_to_help_improve_everyone_s_experience_by_sharing_device_stats_and_crash_reports_with_Goo")
            var helper = ClickableSpanHelper()
            helper.setText(strFull)
            helper.setUnderline(false)
            helper.setTexts(items, ThemeColors.selectedTextColor)
            helper.applyMultiSpans {
                openUrl(ProjectConfigReader().getString("chromecast_learn_more_url"))
            }
            text = helper.getSpannable()
            // The transparent highlight and LinkMovementMethod below let the span take clicks
            // without a tap highlight.
            highlightColor = Color.TRANSPARENT
            setTextColor(ThemeColors.cardBackgroundColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension(R.dimen.font_16))
            movementMethod = LinkMovementMethod.getInstance()
        }
        learnMoreText?.apply {
            // Hidden because the link inside descriptionText already offers the same action.
            visibility = View.GONE
            text = ResourceUtils.getString("NewDeviceList_Learn_more___")
        }
        yesButton?.text = ResourceUtils.getString("NewDeviceList_YES__I_m_In")
        noButton?.text = ResourceUtils.getString("NewDeviceList_No_Thanks")
    }

    override fun onBackKeyDown() {
        super.onBackKeyDown()
        FragmentNavigator.popTopFragment(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Chooses the tablet layout when TabletUtils.isSupported() is true, and inflates without a
        // parent.
        cview = inflater.inflate(if (TabletUtils.isSupported()) R.layout.frag_chromecast_improve_tablet else R.layout.frag_chromecast_improve, null)
        initView()
        bindSlots()
        initUtils()
        return cview
    }
}
