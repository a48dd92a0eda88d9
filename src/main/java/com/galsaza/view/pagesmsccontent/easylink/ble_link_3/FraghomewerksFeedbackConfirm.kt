/*
 * Shows the final confirmation screen of the setup flow. It tells the user the device is on 2.4
 * GHz wifi and lists where the setup steps continue. It also offers a video link and a support
 * phone number. The layout is inflated once, then initView fills the fields and texts, bindSlots
 * wires the clicks, and initUtils applies theme colours. A tap on the phone number span or on the
 * call icon opens one shared call dialog, which dials on confirm. The Done button returns to the
 * BLE search screen, and back pops the current fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galsaza.AudioPro.R
import com.galsaza.view.dlg.CallDialog
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import config.ThemeColors
import app.resources3.ResourceUtils

class FraghomewerksFeedbackConfirm : FragPridaLix3Base() {
    
    private var backLayout: RelativeLayout? = null
    private var skipButton: TextView? = null
    private var introText: TextView? = null
    private var callIcon: ImageView? = null
    private var stepsIntroText: TextView? = null
    private var stepTwoText: TextView? = null
    private var linkText: TextView? = null
    private var phoneText: TextView? = null
    /**
     * Set after the call dialog is shown and cleared only by its dismiss listener, so repeated
     * taps on the icon or span cannot stack dialogs.
     */
    private var dialogShowing = false
    
    /**
     * Serves both as the text shown in linkText and as the URI opened by onVideoClick, so changing
     * it updates both together.
     */
    private val VIDEO_URL = "https://youtu.be/example"
    /**
     * Used to build the tip text, to locate the clickable span by text search and to form the tel:
     * URI, so all three must stay in the same format.
     */
    private val SERVICE_PHONE = "1-555-010-0100"

    /**
     * The view is built only while rootView is null, so a reused instance returns the existing
     * view without rebinding listeners. initView must run first because bindSlots and initUtils
     * read the fields it sets.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_homewerks_feedback_confirm, null)
            this.initView()
            this.bindSlots()
            this.initUtils()
        }
        return this.rootView
    }
    
    override fun bindSlots() {
        super.bindSlots()
        
        // Back navigation
        backLayout?.setOnClickListener { view -> onBackClick(view) }
        
        // Open video link
        linkText?.setOnClickListener { view -> onVideoClick(view) }
        
        // Go back to search for devices
        skipButton?.setOnClickListener { view -> onRetryClick(view) }
        
        // Call support
        callIcon?.setOnClickListener { view -> onCallClick(view) }
    }
    
    override fun initUtils() {
        super.initUtils()
        updateTheme()
    }
    
    override fun initView() {
        super.initView()
        
        // Each field stays null if its id is missing from the layout, and every later use except
        // introText in updateTheme goes through a safe call.
        introText = rootView.findViewById(R.id.vtv1)
        stepTwoText = rootView.findViewById(R.id.vtv2)
        stepsIntroText = rootView.findViewById(R.id.vtv3)
        linkText = rootView.findViewById(R.id.vtv4)
        phoneText = rootView.findViewById(R.id.vtv5)
        skipButton = rootView.findViewById(R.id.btn_skip)
        backLayout = rootView.findViewById(R.id.vback_rl)
        callIcon = rootView.findViewById(R.id.iv_call)

        introText?.text = ResourceUtils.getString("Confirmed your device connecting to 2.4gHz wifi now, and the orange light flashing, you can turn on HW app and follow the steps to complete set up")
        stepsIntroText?.text = ResourceUtils.getString("Below the steps from HW app for set up:")
        linkText?.text = VIDEO_URL

        // Make phone number clickable
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showCallDialog()
            }
            
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ThemeColors.accentColor
                ds.isUnderlineText = false
            }
        }
        
        val tipText = String.format("Please call our customer service department at %s, 7:30am - 4:30pm, CST, Monday – Friday", SERVICE_PHONE)
        val spannableString = SpannableString(tipText)
        // The span runs from the first index of SERVICE_PHONE in tipText to that index plus its
        // length, and its exclusive ends keep text at either edge out of the link. This relies on
        // the format call inserting the number verbatim.
        spannableString.setSpan(clickableSpan, tipText.indexOf(SERVICE_PHONE), tipText.indexOf(SERVICE_PHONE) + SERVICE_PHONE.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        
        // Without LinkMovementMethod, taps on the TextView never reach the span's onClick. The
        // transparent highlight hides the selection colour that would otherwise flash over the
        // number.
        phoneText?.movementMethod = LinkMovementMethod.getInstance()
        phoneText?.highlightColor = Color.TRANSPARENT
        phoneText?.text = spannableString
    }
    
    /**
     * Called from initUtils after initView, so the fields are already looked up, and it overrides
     * the skip button's layout text with the localized "Done".
     */
    private fun updateTheme() {
        skipButton?.setTextColor(ThemeColors.accentColor)
        skipButton?.text = ResourceUtils.getString("Done")
        introText!!.setTextColor(ThemeColors.titleTextColor)
        linkText?.setTextColor(ThemeColors.accentColor)
        callIcon?.setImageDrawable(ResourceUtils.getDrawable("icon_call_phone"))
    }

    /**
     * Returns early when a dialog is already up or the fragment is detached, and only then builds
     * a new one. The activity check makes requireActivity below non-throwing.
     */
    private fun showCallDialog() {
        if (dialogShowing) {
            return
        }
        if (activity == null) {
            return
        }
        val callDialog = CallDialog(requireActivity())
        callDialog.setTexts("155 5010 0100", "Cancel", "Call")
        callDialog.setOnConfirmListener {
            dialSupportNumber()
        }
        callDialog.show()
        // The dismiss listener clears dialogShowing. The flag is set only after show and listener
        // setup, so every shown dialog can reset it.
        callDialog.setOnDismissListener { dialog ->
            onCallDialogDismissed(dialog)
        }
        dialogShowing = true
    }

    private fun dialSupportNumber() {
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call. Any
        // exception from startActivity, such as no app handling tel: URIs, is only printed.
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$SERVICE_PHONE"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCallDialogDismissed(dialogInterface: DialogInterface) {
        dialogShowing = false
    }
    
    private fun onBackClick(view: View) {
        FragmentNavigator.popTopFragment(activity)
    }
    
    private fun onVideoClick(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val contentUrl = Uri.parse(VIDEO_URL)
        intent.data = contentUrl
        startActivity(intent)
    }
    
    /**
     * Navigates only when the host is a LinkDeviceAddActivity. Under any other host the tap does
     * nothing.
     */
    private fun onRetryClick(view: View) {
        val searchFragment = FragPridaLix3SearchBLE()
        
        val activity = activity
        if (activity is LinkDeviceAddActivity) {
            activity.replaceFragment(searchFragment, false)
        }
    }
    
    private fun onCallClick(view: View) {
        showCallDialog()
    }
}
