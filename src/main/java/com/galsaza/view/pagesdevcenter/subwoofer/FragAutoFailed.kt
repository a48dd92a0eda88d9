/*
 * Shows the failure screen after a subwoofer sync measurement, with a retry button, a done button
 * and a feedback link. The caller sets errorType before the view is created, and that value
 * chooses the tip text in initUtils: VOLUME_LOW gets the volume advice, and any other value,
 * including null, gets the generic message. Retry starts a fresh FragMeasurement. If there is a
 * parent fragment, the new one goes inside it; otherwise the activity back stack is cleared and
 * the new one replaces the activity container. Done finishes the whole activity. The feedback link
 * opens SendDebugLogFragment on top of this screen.
 */
package com.galsaza.view.pagesdevcenter.subwoofer

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zentalia.baseui.FragmentNavigator as BaseFragmentNavigator
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import app.resources3.ResourceIds
import app.resources3.ResourceUtils

class FragAutoFailed : FragDevCenterBase() {

    private var feedbackText: TextView? = null
    private var retryButton: Button? = null
    private var doneButton: TextView? = null
    private var errorIcon: ImageView? = null
    private var tipText: TextView? = null
    private var noText: TextView? = null
    /**
     * Stays null unless setErrorType is called; null selects the generic tip.
     */
    private var errorType: ErrorType? = null

    override fun initView() {
        super.initView()
        feedbackText = rootView?.findViewById(R.id.tv_feedback)
        retryButton = rootView?.findViewById(R.id.btn_confirm)
        doneButton = rootView?.findViewById(R.id.tv_option)
        errorIcon = rootView?.findViewById(R.id.iv_error)
        tipText = rootView?.findViewById(R.id.tv_tip)
        noText = rootView?.findViewById(R.id.tv_no)
    }

    override fun bindSlots() {
        super.bindSlots()

        retryButton?.setOnClickListener(::onRetryClick)
        doneButton?.setOnClickListener(::onDoneClick)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        rootView ?: run {
            rootView = inflater.inflate(R.layout.frag_subwoofer_auto_failed, null)
        }

        initView()
        bindSlots()
        initUtils()

        return rootView
    }

    /**
     * Does nothing if the fragment is detached. Otherwise it swaps in a new FragMeasurement, so
     * the measurement restarts from its start screen rather than returning to an earlier instance.
     */
    private fun onRetryClick(v: View) {
        activity ?: return

        val measurement = FragMeasurement()
        val parent = parentFragment
        if (parent != null) {
            BaseFragmentNavigator.clearAndReplaceFragment(parent, measurement, true)
        } else {
            // The back stack is cleared first so that the failed measurement screens under this
            // one are dropped before the replacement.
            FragmentNavigator.clearBackStack(activity)
            FragmentNavigator.replaceFragment(activity, R.id.activity_container, measurement, false)
        }
    }

    private fun onDoneClick(v: View) {
        activity?.finish()
    }

    override fun initUtils() {
        super.initUtils()

        retryButton?.text = ResourceUtils.getString("setting_Retry")
        retryButton?.setTextColor(ThemeColors.titleTextColor)

        doneButton?.text = ResourceUtils.getString("setting_Done")
        doneButton?.setTextColor(ThemeColors.selectedTextColor)

        // The button drawable is tinted with a color state list built from progressColor and
        // seekBarColor. When no list comes back, the untinted drawable is used as is.
        var colors = ResourceUtils.getColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        var btnBg = ResourceUtils.getDrawable("devicemanage_roomcorrection_next")
        colors?.run {
            btnBg = ResourceUtils.getTintListDrawable(btnBg, colors)
        }
        retryButton?.background = btnBg

        errorIcon?.setImageResource(ResourceIds.getDrawableId("devicemanage_roomcorrection_addfail"))
        // Only VOLUME_LOW selects the volume advice; every other value, null included, falls to
        // the generic retry message.
        if (errorType == ErrorType.VOLUME_LOW)
            tipText?.text = ResourceUtils.getString("NewDeviceList_An_error_occurred__Please_increase_your_device_s_volume_or_raise_the_crossover_frequency_of_your_sub")
        else
            tipText?.text = ResourceUtils.getString("NewDeviceList_An_error_occurred__Please_try_again_")

        noText?.text = ResourceUtils.getString("NewDeviceList_Oh_No_")

        setupFeedbackLink()
    }

    /**
     * Builds the feedback sentence by inserting the link text into the format string. The helper
     * then makes only that substring clickable, in selectedTextColor and without an underline.
     * LinkMovementMethod is needed so taps reach the span, and the transparent highlight stops a
     * colored flash on tap. It returns early when the layout has no tv_feedback.
     */
    private fun setupFeedbackLink() {
        val tv_res = feedbackText ?: return
        val linkText = ResourceUtils.getString("NewDeviceList_send_us_feedback")
        val finalAgreement = String.format(ResourceUtils.getString("NewDeviceList_To_better_address_this_issue__kindly____"), linkText)
        val helper = ClickableSpanHelper()
        helper.text = finalAgreement
        helper.setTargetText(linkText, ThemeColors.selectedTextColor)
        helper.setTextSize(WAApplication.instance.resources.getDimension(R.dimen.font_14))
        helper.setUnderline(false)
        helper.applySingleSpan(::sendDebugLog)
        tv_res.text = helper.spannable
        tv_res.highlightColor = Color.TRANSPARENT
        tv_res.movementMethod = LinkMovementMethod.getInstance()
        tv_res.setTextColor(ResourceUtils.getAlphaColor(0.75f, ThemeColors.titleTextColor))
    }

    /**
     * The link can be tapped while the fragment is detaching, so the guard stops navigation
     * without an activity. The debug log screen is opened in standalone mode and added over this
     * screen.
     */
    private fun sendDebugLog() {
        if (!isAdded || activity == null) return

        val frag = SendDebugLogFragment()
        frag.setStandalone(true)
        FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, frag, true, false)
    }

    /**
     * Must be called before the view is created, because initUtils reads the value only once.
     */
    fun setErrorType(errorType: ErrorType) {
        this.errorType = errorType
    }
}
