/*
 * Final step of the cast setup flow, showing a device-specific image, a ready title, a message
 * with one tappable link and an OK button. onCreateView inflates the tablet or phone layout, then
 * calls initView, bindSlots and initUtils in that order, because binding and styling work on the
 * view fields that initView assigns. OK returns through the base goBack and the back button
 * through onBackKeyDown. The link launches the companion app, or its store page when that app is
 * not installed.
 */
package com.galsaza.view.pagesmsccontent.chromecast

import app.setup.ViewAdapter
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceUtils
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.device.DeviceSettingsHelper
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

class FragChromecastReady : FragChromecastBase(), ViewAdapter {
    private var header: View? = null
    private var backButton: Button? = null
    private var logo: ImageView? = null
    private var label1: TextView? = null
    private var label2: TextView? = null
    private var okButton: Button? = null

    private fun onBackButtonClicked(v: View) {
        onBackKeyDown()
    }

    private fun onOkButtonClicked(v: View) {
        onProceed()
    }

    /**
     * Uses the base goBack rather than onBackKeyDown, so the popTopFragment call in onBackKeyDown
     * is not part of this path.
     */
    private fun onProceed() {
        goBack()
    }

    private fun openChromecastApp() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and only then is the store page opened with a VIEW intent. With no
        // attached activity, nothing starts.
        val intent = getChromecastLaunchIntent()
        if (intent != null) {
            activity?.startActivity(intent)
        } else {
            // Google Home app is not installed, open its store page instead
            val toView = Intent()
            toView.action = "android.intent.action.VIEW"
            val url = "https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app"
            toView.data = Uri.parse(url)
            activity?.startActivity(toView)
        }
    }

    private fun getChromecastLaunchIntent(): Intent? {
        return WAApplication.instance.applicationContext.packageManager.getLaunchIntentForPackage("com.google.android.apps.chromecast.app")
    }

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener { onBackButtonClicked(it) }
        okButton?.setOnClickListener { onOkButtonClicked(it) }
    }

    override fun getAdaptRootView(): View? {
        // Root handed to the ViewAdapter side; it is null before cview is inflated or when the
        // layout has no contentContainer.
        return cview?.findViewById(R.id.contentContainer)
    }

    override fun initUtils() {
        super.initUtils()
        setupHeader(header)

        okButton?.let { btn ->
            val nd = ResourceUtils.wrapDrawable(WAApplication.instance.resources.getDrawable(R.drawable.btn_background))
            val cs = ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.highlightColor)
            val bg = ResourceUtils.tintDrawable(nd, cs)
            btn.background = bg
            btn.setTextColor(ThemeColors.buttonTextColor)
        }
    }

    override fun initView() {
        super.initView()
        header = cview?.findViewById(R.id.vheader)
        backButton = cview?.findViewById(R.id.vback)

        logo = cview?.findViewById(R.id.iv_logo)
        label1 = cview?.findViewById(R.id.tv_label_1)
        label2 = cview?.findViewById(R.id.tv_label_2)
        okButton = cview?.findViewById(R.id.btn_yes)

        logo?.let { iv ->
            val project = getFragInfo()?.deviceItem?.project
            val wiimuVersion = getFragInfo()?.deviceItem?.devStatus?.ModuleColorNumber
            val di = DeviceSettingsHelper.getDeviceImage(project, wiimuVersion)
            val imgName = di?.chromecast_info?.built_in_cast_to_ready
            val drw = ResourceUtils.getDrawable(imgName)
            iv.setImageDrawable(drw)
        }

        label1?.let { tv ->
            val s = ResourceUtils.getString("NewDeviceList_Chromecast_built_in_is_Ready")
            tv.setText(s)
            tv.setTextColor(ThemeColors.titleTextColor)
        }
        label2?.let { tv ->
            val links = arrayOf(
                ResourceUtils.getString("NewDeviceList_Google_Home_App___")
            )
            var s = ResourceUtils.getString("NewDeviceList_Now_you_can_stream_music_to_your_WiiM_Pro_via_Chromecast_built_in__Learn_more_from_Google_Home_App__")
            // The link text is formatted into the message's placeholder, so the same text passed
            // to setTexts below appears in the message.
            s = String.format(s, links[0])
            // The text names a sample product; show the current device's name instead
            val deviceName = DeviceSettingsHelper.findDeviceInfo(getFragInfo()?.deviceItem?.project).name ?: ""
            // The replace ignores case. When the device info has no name, the sample name is
            // replaced by an empty string.
            s = s.replace("WiiM Pro", deviceName, true)
            val helper = ClickableSpanHelper()
            helper.setText(s)
            helper.setUnderline(false)
            helper.setTexts(links, ThemeColors.accentColor)
            // The index follows the links array, and onLinkClicked ignores it, so every link opens
            // the app.
            helper.applyMultiSpans { i ->
                onLinkClicked(i)
            }
            tv.setText(helper.getSpannable())
            // A transparent highlight keeps a pressed link from getting a colored background.
            tv.setHighlightColor(Color.TRANSPARENT)
            tv.setTextColor(ThemeColors.primaryTextColor)
            // getDimension returns pixels, hence the COMPLEX_UNIT_PX unit.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension(R.dimen.font_16))
            // Without LinkMovementMethod, the clickable spans would not receive taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance())
        }
        okButton?.setText(ResourceUtils.getString("devicelist_OK"))
    }

    private fun onLinkClicked(index: Int) {
        openChromecastApp()
    }

    override fun onBackKeyDown() {
        super.onBackKeyDown()
        FragmentNavigator.popTopFragment(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        cview = if (TabletUtils.isSupported()) {
            inflater.inflate(R.layout.frag_chromecast_ready_tablet, null)
        } else {
            inflater.inflate(R.layout.frag_chromecast_ready, null)
        }
        initView()
        bindSlots()
        initUtils()
        return cview
    }
}
