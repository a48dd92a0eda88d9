/*
 * Shows the room-correction failure screen, with a message chosen from the fftType, and if that
 * matches nothing, from the failedType. The caller must set these through setFftType and
 * setFailedType, and the channel mode through setChannelMode, before the view is created, because
 * initUtils reads them once. Retry restarts measurement at the stereo or left-channel step,
 * depending on channelMode, and replaces the current fragments. The Done controls finish the
 * activity, and a clickable phrase in the feedback text opens SendDebugLogFragment.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment
import com.galsaza.view.pagesdevcenter.roomcorrection.base.FragRCStepMeasureBase
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ChannelMode
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FailedType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FftType
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.setup.ViewAdapter
import config.ThemeColors
import app.resources3.ResourceIds
import app.resources3.ResourceUtils

class FragRCStepFailed : FragDevCenterBase(), ViewAdapter {
    private var doubleButtonLayout: LinearLayout? = null
    private var confirmButton: Button? = null
    private var optionText: TextView? = null
    private var doneButton: Button? = null
    private var feedbackText: TextView? = null
    private var noText: TextView? = null
    private var tipText: TextView? = null
    private var errorImage: ImageView? = null
    /**
     * When both fields are set, fftType takes precedence, because failureMessage checks all the
     * fftType values first.
     */
    private var fftType: FftType? = null
    private var failedType: FailedType? = null
    /**
     * The mode defaults to STEREO. Passing null to setChannelMode makes Retry do nothing.
     */
    private var channelMode: ChannelMode? = ChannelMode.STEREO

    fun setChannelMode(channelMode: ChannelMode?) {
        this.channelMode = channelMode
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, arguments: Bundle?): View? {
        if (this.rootView == null) this.rootView = inflater.inflate(R.layout.frag_room_correction_failed, null)
        initView()
        bindSlots()
        initUtils()
        return this.rootView
    }

    override fun bindSlots() {
        super.bindSlots()
        // Only the DeviceError case shows this button. Every other case shows the double-button
        // layout.
        this.doneButton?.setOnClickListener {
            val activity = activity
            activity?.finish()
        }
        this.confirmButton?.setOnClickListener {
            val activity = activity
            if (activity == null) return@setOnClickListener
            var fragment: FragRCStepMeasureBase? = null
            // Only STEREO and PER_CHANNEL produce a step, so any other mode leaves the click
            // without effect.
            if (channelMode == ChannelMode.STEREO) {
                fragment = FragRCStepMeasureStereo()
            } else if (channelMode == ChannelMode.PER_CHANNEL) {
                fragment = FragRCStepMeasureLeft()
            }
            if (fragment == null) return@setOnClickListener
            fragment.stepIndex = -1
            val parentFragment = getParentFragment()
            // When nested in a parent fragment, the parent's fragments are cleared and replaced
            // through the other FragmentNavigator. Otherwise the activity-level navigator clears
            // the back stack and then replaces the content of activity_container.
            if (parentFragment != null) {
                com.zentalia.baseui.FragmentNavigator.clearAndReplaceFragment(parentFragment, fragment, true)
                return@setOnClickListener
            }
            // getActivity() returns the same activity that was checked for null above.
            FragmentNavigator.clearBackStack(getActivity())
            FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, fragment, false)
        }
        this.optionText?.setOnClickListener {
            val activity = activity
            activity?.finish()
        }
    }

    override fun getAdaptRootView(): View? = this.rootView?.findViewById(R.id.contentContainer)

    override fun initView() {
        super.initView()
        this.doubleButtonLayout = this.rootView?.findViewById(R.id.ll_double) as LinearLayout?
        doneButton = this.rootView?.findViewById(R.id.btn_done) as Button?
        confirmButton = this.rootView?.findViewById(R.id.btn_confirm) as Button?
        optionText = this.rootView?.findViewById(R.id.tv_option) as TextView?
        feedbackText = this.rootView?.findViewById(R.id.tv_feedback) as TextView?
        noText = this.rootView?.findViewById(R.id.tv_no) as TextView?
        tipText = this.rootView?.findViewById(R.id.tv_tip) as TextView?
        errorImage = this.rootView?.findViewById(R.id.iv_error) as ImageView?
    }

    override fun initUtils() {
        super.initUtils()
        noText?.setText(ResourceUtils.getString("NewDeviceList_Oh_No_"))
        // Reading failureMessage also sets which buttons are visible. It must run after initView,
        // and on every call it resets the layout to the double-button state first.
        tipText?.setText(this.failureMessage)
        confirmButton?.setText(ResourceUtils.getString("setting_Retry"))
        confirmButton?.setTextColor(ThemeColors.primaryTextColor)
        optionText?.setText(ResourceUtils.getString("setting_Done"))
        optionText?.setTextColor(ThemeColors.highlightColor)
        doneButton?.setText(ResourceUtils.getString("setting_Done"))
        doneButton?.setTextColor(ThemeColors.primaryTextColor)
        val colorStateList = ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.highlightColor)
        var drawable: Drawable = ResourceUtils.getDrawable("devicemanage_roomcorrection_next")
        if (colorStateList != null) drawable = ResourceUtils.getTintListDrawable(drawable, colorStateList)
        this.doneButton?.setBackground(drawable)
        // The same Drawable instance is used as the background of both buttons.
        this.confirmButton?.setBackground(drawable)
        this.errorImage?.setImageResource(ResourceIds.getDrawableResId("devicemanage_roomcorrection_addfail"))
        setupFeedbackLink()
    }

    // Also switches between the retry/done pair and the single done button.
    private val failureMessage: String?
        get() {
            // These defaults hold unless DeviceError is the deciding case. For example, fftType
            // SNR with failedType DeviceError shows the noise message and keeps the double-button
            // layout, because the SNR check returns first.
            this.doubleButtonLayout?.setVisibility(View.VISIBLE)
            this.doneButton?.setVisibility(View.GONE)
            if (this.fftType == FftType.SNR) return ResourceUtils.getString("NewDeviceList_The_background_noise_level_is_currently_too_high__Please_remain_quiet_and_try_again__During_the_tuni")
            if (this.fftType == FftType.DB_HIGH) return ResourceUtils.getString("NewDeviceList_The_recorded_sound_volume_is_too_high__Please_decrease_your_device_s_volume_and_try_again_")
            if (this.fftType == FftType.OTHER_ERROR) return ResourceUtils.getString("NewDeviceList_An_error_occurred__Please_try_again_")
            if (this.failedType == FailedType.CloudError) return ResourceUtils.getString("NewDeviceList_Room_Correction_is_currently_unavailable__Please_wait_a_moment_before_trying_again_")
            if (this.failedType == FailedType.DeviceError) {
                this.doubleButtonLayout?.setVisibility(View.GONE)
                this.doneButton?.setVisibility(View.VISIBLE)
                return ResourceUtils.getString("NewDeviceList_Cannot_communicate_with_your_device__Please_restart_and_try_again_")
            }
            // When neither type matches, including when both are null, null is returned and the
            // tip text is left empty.
            if (this.failedType != FailedType.OtherError) return null
            return ResourceUtils.getString("NewDeviceList_An_error_occurred__Please_try_again_")
        }

    private fun setupFeedbackLink() {
        // Without a feedback view, no link is set up.
        val textView = this.feedbackText ?: return
        val clickText = ResourceUtils.getString("NewDeviceList_send_us_feedback")
        // String.format puts clickText into the template, and the same string is then found again
        // as the target of the clickable span.
        val fullText = String.format(ResourceUtils.getString("NewDeviceList_To_better_address_this_issue__kindly____"), clickText)
        val helper = ClickableSpanHelper()
        helper.setText(fullText)
        helper.setTargetText(clickText, ThemeColors.highlightColor)
        helper.setTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14))
        helper.setUnderline(false)
        helper.applySingleSpan {
            // The click can come after the fragment has been detached, so attachment is checked
            // again before navigating.
            if (isAdded && activity != null) {
                val sendDebugLogFragment = SendDebugLogFragment()
                sendDebugLogFragment.setStandalone(true)
                FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, sendDebugLogFragment, true, false)
            }
        }
        textView.setText(helper.getSpannable())
        // A transparent highlight hides the press color on the span. LinkMovementMethod is needed
        // so that touches reach the ClickableSpan.
        textView.setHighlightColor(Color.TRANSPARENT)
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.setTextColor(ResourceUtils.applyAlpha(0.75f, ThemeColors.primaryTextColor))
    }

    /**
     * This takes effect only if called before onCreateView, because the message and button choice
     * are computed in initUtils.
     */
    fun setFailedType(failedType: FailedType) {
        this.failedType = failedType
    }

    /**
     * This is checked before failedType. SNR, DB_HIGH and OTHER_ERROR each choose their own
     * message.
     */
    fun setFftType(fftType: FftType) {
        this.fftType = fftType
    }
}
