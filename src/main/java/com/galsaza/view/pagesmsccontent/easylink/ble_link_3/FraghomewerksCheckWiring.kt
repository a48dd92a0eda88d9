/*
 * Shows fixed English wiring instructions with a diagram and makes the user confirm them before
 * moving on to the reconnecting screen. The view is inflated and wired only once, so later calls
 * to onCreateView reuse the same view and listeners. initView fills the texts, bindSlots attaches
 * the handlers and sets the next button's enabled state, and initUtils applies the theme colours.
 * Skip leads to the feedback screen, next to FraghomewerksReconnecting, and back pops the top
 * fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import config.ThemeColors

/**
 * "Please check wiring" screen of the BLE Link3 flow.
 *
 * Shows the wiring diagram and asks the user to confirm the wiring
 * before continuing. When the confirmation checkbox is visible, the
 * next button stays disabled until it is checked.
 */
class FraghomewerksCheckWiring : FragPridaLix3Base() {

    private var titleText: TextView? = null
    private var headingText: TextView? = null
    private var descriptionText: TextView? = null
    private var enlargeText: TextView? = null
    private var nextButton: TextView? = null
    private var skipButton: TextView? = null
    private var wiringImage: ImageView? = null
    private var confirmCheckBox: CheckBox? = null
    private var backLayout: RelativeLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When the fragment view is recreated, the cached rootView is returned and views and
        // listeners are not set up again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_pridalix3_homewerks_check_wiring, null)
            initView()
            bindSlots()
            initUtils()
        }
        return rootView
    }

    override fun initView() {
        super.initView()
        titleText = rootView.findViewById(R.id.vtv1)
        headingText = rootView.findViewById(R.id.vtv2)
        descriptionText = rootView.findViewById(R.id.vtv3)
        enlargeText = rootView.findViewById(R.id.vtv4)
        wiringImage = rootView.findViewById(R.id.iv1)
        confirmCheckBox = rootView.findViewById(R.id.checkBox)
        nextButton = rootView.findViewById(R.id.btn_next)
        skipButton = rootView.findViewById(R.id.btn_skip)
        backLayout = rootView.findViewById(R.id.vback_rl)

        titleText?.text = "Please check wiring:"
        headingText?.text = "WIRING"
        descriptionText?.text = "All wiring must be connected for full functionality. Do not use metal wall plate with switch."
        enlargeText?.text = "Click to enlarge"
        wiringImage?.setImageDrawable(ResourceUtils.drawableFromName("deviceadd_homewerks_wiring"))
        confirmCheckBox?.text = "Confirm above operations"
        skipButton?.text = ResourceUtils.resStr("alexa_Skip")
        nextButton?.text = ResourceUtils.resStr("Next")
    }

    override fun initUtils() {
        super.initUtils()
        updateTheme()
    }

    override fun bindSlots() {
        super.bindSlots()
        // Back navigation via the top icon
        backLayout?.setOnClickListener(this::onBackClicked)

        // Skip opens the feedback screen
        skipButton?.setOnClickListener {
            onFeedbackClicked(it)
        }
        // Visibility is checked only once, at bind time. A checkbox made visible later would not
        // disable the next button.
        if (confirmCheckBox != null) {
            if (confirmCheckBox!!.visibility == View.VISIBLE) {
                nextButton?.isEnabled = false
                // From here on, every check or uncheck enables or disables the next button, as
                // onConfirmChecked below does.
                confirmCheckBox!!.setOnCheckedChangeListener(this::onConfirmChecked)
            } else {
                // With the checkbox hidden, no confirmation is needed and the button is usable at
                // once.
                nextButton?.isEnabled = true
            }
        }

        // Primary CTA
        nextButton?.setOnClickListener(this::onReconnectClicked)
    }

    private fun onConfirmChecked(view: CompoundButton, isChecked: Boolean) {
        // Unchecking disables the button again, so continuing always needs the box to be currently
        // ticked.
        nextButton?.isEnabled = isChecked
    }

    private fun onBackClicked(view: View) {
        FragmentNavigator.popTopFragment(getActivity())
    }

    private fun onFeedbackClicked(view: View) {
        val fragment = FraghomewerksFeedback()
        // The cast allows null, but the !! below still throws if no activity is attached.
        val activity = getActivity() as LinkDeviceAddActivity?
        activity!!.replaceFragment(fragment, true)
    }

    private fun onReconnectClicked(view: View) {
        val fragment = FraghomewerksReconnecting()
        // Unlike the skip path, this replaces the content of the vlink_add_frame container through
        // FragmentNavigator rather than the activity's own replaceFragment.
        FragmentNavigator.replaceFragment(getActivity(), R.id.vlink_add_frame, fragment, true)
    }

    fun updateTheme() {
        titleText?.setTextColor(ThemeColors.titleTextColor)
        headingText?.setTextColor(ThemeColors.titleTextColor)
        descriptionText?.setTextColor(ThemeColors.titleTextColor)
        enlargeText?.setTextColor(ThemeColors.titleTextColor)
        confirmCheckBox?.setTextColor(ThemeColors.titleTextColor)
        skipButton?.setTextColor(ThemeColors.accentColor)
        val drawable = ResourceUtils.createSelectorDrawable("btn_background", ThemeColors.progressColor,"btn_background",ThemeColors.seekBarColor)
        // If no selector could be built, the button keeps both its layout background and its text
        // colour.
        if (drawable != null) {
            nextButton?.background = drawable
            nextButton?.setTextColor(ThemeColors.menuTextColor)
        }
    }
}
