/*
 * Terms screen of the cast setup flow, showing a logo, a title, a message with two links, and
 * Accept and Skip buttons. Both buttons lead to openReadyFragment, which pushes
 * FragChromecastReady with the same frag info, so nothing here records which one was pressed. A
 * link tap maps its index to a URL key read through ProjectConfigReader and opens that URL with a
 * VIEW intent. onCreateView inflates one layout, then runs initView, bindSlots and initUtils in
 * that order.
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
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.ProjectConfigReader
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

class FragChromecastTos : FragChromecastBase() {

    private var header: View? = null
    private var backButton: Button? = null
    private var logo: ImageView? = null
    private var label1: TextView? = null
    private var label2: TextView? = null
    private var acceptButton: Button? = null
    private var skipButton: Button? = null

    private fun onBackButtonClicked(v: View) {
        onBackKeyDown()
    }

    private fun onAcceptButtonClicked(v: View) {
        acceptToReady()
    }

    private fun onSkipButtonClicked(v: View) {
        skipToReady()
    }

    private fun skipToReady() {
        openReadyFragment()
    }

    private fun acceptToReady() {
        openReadyFragment()
    }

    /**
     * The new fragment gets this screen's frag info; when that is null, nothing is added and the
     * user stays on this screen.
     */
    private fun openReadyFragment() {
        val frag = FragChromecastReady()
        frag.setFragInfo(getFragInfo())
        getFragInfo()?.let {
            FragmentNavigator.addFragment(activity, it.frameId, frag, true)
        }
    }

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener { onBackButtonClicked(it) }
        acceptButton?.setOnClickListener { onAcceptButtonClicked(it) }
        // The text-style Skip button gets its click through TouchUtils.setClickEffect, while
        // Accept uses a plain listener.
        TouchUtils.setClickEffect(skipButton) { onSkipButtonClicked(it) }
    }

    override fun initUtils() {
        super.initUtils()
        setupHeader(header)

        acceptButton?.let { btn ->
            val nd = ResourceUtils.wrapDrawable(WAApplication.instance.resources.getDrawable(R.drawable.btn_background))
            val cs = ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.highlightColor)
            val bg = ResourceUtils.tintDrawable(nd, cs)
            btn.background = bg
            btn.setTextColor(ThemeColors.buttonTextColor)
        }
        skipButton?.let { btn ->
            btn.background = null
            btn.setTextColor(ThemeColors.accentColor)
        }
    }

    override fun initView() {
        super.initView()

        header = cview?.findViewById(R.id.vheader)
        backButton = cview?.findViewById(R.id.vback)

        logo = cview?.findViewById(R.id.iv_logo)
        label1 = cview?.findViewById(R.id.tv_label_1)
        label2 = cview?.findViewById(R.id.tv_label_2)
        acceptButton = cview?.findViewById(R.id.btn_yes)
        skipButton = cview?.findViewById(R.id.btn_no)

        logo?.setImageDrawable(ResourceUtils.getDrawable("icon_chromecast_built_in_logo"))

        label1?.let { tv ->
            val s = ResourceUtils.getString("Cast_Terms_of_Service")
            tv.setText(s)
            tv.setTextColor(ThemeColors.titleTextColor)
        }
        label2?.let { tv ->
            val links = arrayOf(
                ResourceUtils.getString("NewDeviceList_Google_Terms_of_Service"),
                ResourceUtils.getString("NewDeviceList_Google_Privacy_Policy")
            )
            // The string is used as-is with no format arguments, unlike the message on the ready
            // screen.
            val s = ResourceUtils.getString("NewDeviceList_By_clicking___Accept___below__you_are_indicating_your_agreement_to_the_Google_Terms_of_Service_and_G")
            val helper = ClickableSpanHelper()
            helper.setText(s)
            helper.setUnderline(false)
            helper.setTexts(links, ThemeColors.accentColor)
            helper.applyMultiSpans { i ->
                onLinkClicked(i)
            }
            tv.setText(helper.getSpannable())
            tv.setHighlightColor(Color.TRANSPARENT)
            tv.setTextColor(ThemeColors.primaryTextColor)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension(R.dimen.font_16))
            tv.setMovementMethod(LinkMovementMethod.getInstance())
        }

        // Accept and Skip carry different labels but open the same ready screen.
        acceptButton?.setText(ResourceUtils.getString("NewDeviceList_Accept"))
        skipButton?.setText(ResourceUtils.getString("NewDeviceList_Skip"))
    }

    private fun onLinkClicked(index: Int) {
        // Any other index falls through and nothing opens.
        when (index) {
            0 -> {
                // A new reader is created on each tap, and the URL comes from the project config
                // key, not from the link text.
                openUrl(ProjectConfigReader().getString("google_terms_service_url"))
            }
            1 -> {
                openUrl(ProjectConfigReader().getString("google_privacy_policy_url"))
            }
        }
    }

    private fun openUrl(url: String?) {
        // A null or empty config value stops here, so a missing key makes the tap do nothing.
        if (TextUtils.isEmpty(url)) return
        val toView = Intent()
        toView.action = "android.intent.action.VIEW"
        toView.data = Uri.parse(url)
        activity?.startActivity(toView)
    }

    override fun onBackKeyDown() {
        super.onBackKeyDown()
        FragmentNavigator.popTopFragment(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This screen has no tablet variant and is not a ViewAdapter, so it has no adapt root.
        cview = inflater.inflate(R.layout.frag_chromecast_tos, null)
        initView()
        bindSlots()
        initUtils()
        return cview
    }
}
