/*
 * Shows a screen that asks the user to turn on casting for the device in fragInfo, with wording
 * that depends on whether fragInfo's type is the accept variant or the enable-service variant.
 * onCreateView inflates a tablet or phone layout, then calls initView to look up views and set
 * texts, bindSlots to attach click handlers, and initUtils to apply header and theme colours.
 * bindSlots and initUtils read the fields that initView assigns, so that call order matters.
 * Enabling sends a request through DeviceSettingAction and, on success, sets the device's
 * cast_enable to 1, posts a notification and opens FragChromecastImprove. Declining sets
 * cast_enable to 0, sends a disable request and goes back without waiting for the reply.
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
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DataFragInfo
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.ProjectConfigReader
import com.galsaza.utils.TouchUtils
import com.galsaza.utils.device.DeviceSettingsHelper
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import logging.Logger2

class FragChromecastEnableService : FragChromecastBase(), ViewAdapter {

    /**
     * View references assigned by initView from the inflated cview; each stays null when the
     * chosen layout has no view with that id.
     */
    private var headerView: View? = null
    private var backButton: Button? = null
    private var logoView: ImageView? = null
    private var label1View: TextView? = null
    private var label2View: TextView? = null
    private var enableButton: Button? = null
    private var laterButton: Button? = null

    /**
     * Hands the next screen the same fragInfo, so it works on the same device and type; with a
     * null fragInfo the fragment is created but never added, because frameId comes from fragInfo.
     */
    private fun openImproveFragment() {
        val f = FragChromecastImprove()
        f.fragInfo = fragInfo
        fragInfo?.let { FragmentNavigator.addFragment(activity, it.frameId, f, true) }
    }

    /**
     * Does nothing when there is no device. The loading view is shown before the request and
     * dismissed in both callbacks, so it covers the whole round trip; unlike disableCast, the
     * local cast_enable flag changes only after a successful reply.
     */
    private fun enableCast() {
        if (fragInfo != null && fragInfo!!.deviceItem != null) {
            showLoadingView()
            DeviceSettingAction.enableCast(fragInfo?.deviceItem, object : ResponseCallback() {
                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    dismissLoadingView()
                    WAApplication.instance.showDialogTip(activity,true,ResourceUtils.getString("content_Fail"))
                    Logger2.e("Device-Setting", "setEnableCast:" + "Failed: " + e?.localizedMessage)
                }

                override fun onSuccess(o: Any?) {
                    super.onSuccess(o)
                    dismissLoadingView()
                    // Keeps the cached device status in step with the device without querying it
                    // again.
                    fragInfo?.deviceItem?.devStatus?.cast_enable = 1
                    // Only an ApiResponse carries a body to log; any other result logs an empty
                    // text.
                    val text = if (o is ApiResponse) o.body else ""
                    Logger2.e("Device-Setting", "setEnableCast:" + "Success: " + text)
                    // Posted before openImproveFragment, so observers are notified even when there
                    // is no fragInfo to navigate with.
                    NotificationCenter.getInstance().post(
                        LPMSNotification.builder().type(12).build()
                    )
                    openImproveFragment()
                }
            })
        }
    }

    /**
     * Null or empty URLs are ignored; otherwise the link goes to whatever activity handles
     * ACTION_VIEW, and nothing happens when the fragment has no activity.
     */
    private fun openUrl(url: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if (activity != null) {
            activity?.startActivity(intent)
        }
    }

    /**
     * The flag is set to 0 at once and the screen closes without waiting; DisableCastCallback only
     * logs, so a failed request still leaves the local flag at 0.
     */
    private fun disableCast() {
        fragInfo?.deviceItem?.devStatus?.cast_enable = 0
        DeviceSettingAction.disableCast(fragInfo?.deviceItem, DisableCastCallback())
        goBack()
    }

    /**
     * The later button goes through TouchUtils so it gets a click effect, and back follows the
     * type-dependent path in onBackKeyDown.
     */
    override fun bindSlots() {
        super.bindSlots()
        enableButton?.setOnClickListener { enableCast() }
        TouchUtils.setClickEffect(laterButton) { disableCast() }
        backButton?.setOnClickListener { onBackKeyDown() }
    }

    /**
     * Returns null until onCreateView has set cview.
     */
    override fun getAdaptRootView(): View? {
        return cview?.findViewById(R.id.contentContainer)
    }

    /**
     * Runs after initView so the buttons already exist; the enable button gets a stateful themed
     * background built from progressColor and seekBarColor, while the later button loses its
     * background and shows as coloured text.
     */
    override fun initUtils() {
        super.initUtils()
        setupHeader(headerView)
        enableButton?.let { button ->
            button.background = ResourceUtils.createStatefulBackground(
                ResourceUtils.mutateDrawable(
                    WAApplication.instance.resources.getDrawable(R.drawable.btn_background)
                ),
                ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
            )
            button.setTextColor(ThemeColors.menuTextColor)
        }
        laterButton?.let { button ->
            button.background = null
            button.setTextColor(ThemeColors.selectedTextColor)
        }
    }

    override fun initView() {
        super.initView()
        val mView = cview
        headerView = mView?.findViewById(R.id.vheader)
        backButton = mView?.findViewById(R.id.vback)
        logoView = mView?.findViewById(R.id.iv_logo)
        label1View = mView?.findViewById(R.id.tv_label_1)
        label2View = mView?.findViewById(R.id.tv_label_2)
        enableButton = mView?.findViewById(R.id.btn_enable)
        laterButton = mView?.findViewById(R.id.btn_later)

        logoView?.setImageDrawable(ResourceUtils.getDrawable("icon_chromecast_built_in_logo"))
        // For typeAccept the accept wording is shown and for typeEnableService the enable wording;
        // for any other type, or a null fragInfo, the label keeps its layout text but still gets
        // the title colour.
        label1View?.let { label ->
            var label1Text = ""
            if (fragInfo != null && fragInfo?.type == DataFragInfo.typeAccept()) {
                label1Text = ResourceUtils.getString("NewDeviceList_Stream_the_music_you_love_using_your_favorite_apps_on_your_phone__tablet__or_laptop_to_this_device_")
                label.setText(label1Text)
            } else if (fragInfo != null && fragInfo?.type == DataFragInfo.typeEnableService()) {
                label1Text = ResourceUtils.getString("NewDeviceList_Stream_music_from_hundreds_of_apps_to_your_WiiM_Pro_via_Chromecast_built_in_")
                // The name is looked up from the device's project; if no info is found, an empty
                // string is used, so the model name is simply dropped from the sentence.
                val deviceName = DeviceSettingsHelper.findDeviceInfo(fragInfo?.deviceItem?.project)?.name ?: ""
                // Show the connected device's model name instead of the default one
                label1Text = label1Text.replace("WiiM Pro", deviceName, true)
                label.setText(label1Text)
            }
            label.setTextColor(ThemeColors.titleTextColor)
        }
        // Button texts follow the same two types as the first label: accept or enable-service
        // wording here, and skip or later wording on the later button; other types keep the layout
        // text.
        enableButton?.let { button ->
            var label2Text = ""
            if (fragInfo != null && fragInfo?.type == DataFragInfo.typeAccept()) {
                label2Text = ResourceUtils.getString("NewDeviceList_Accept")
                button.setText(label2Text)
            } else if (fragInfo != null && fragInfo?.type == DataFragInfo.typeEnableService()) {
                label2Text = ResourceUtils.getString("NewDeviceList_Enable_Service")
                button.setText(label2Text)
            }
        }
        laterButton?.let { button ->
            var label2Text = ""
            if (fragInfo != null && fragInfo?.type == DataFragInfo.typeAccept()) {
                label2Text = ResourceUtils.getString("NewDeviceList_Skip")
                button.setText(label2Text)
            } else if (fragInfo != null && fragInfo?.type == DataFragInfo.typeEnableService()) {
                label2Text = ResourceUtils.getString("NewDeviceList_Later")
                button.setText(label2Text)
            }
        }
        // Builds the terms sentence with two tappable phrases; for types other than the two
        // handled ones, label2Text stays empty.
        label2View?.let { label ->
            val label2Text1 = ResourceUtils.getString("NewDeviceList_Google_Terms_of_Service")
            val label2Text2 = ResourceUtils.getString("NewDeviceList_Google_Privacy_Policy")
            var label2Text = ""
            if (fragInfo != null && fragInfo?.type == DataFragInfo.typeAccept()) {
                label2Text = ResourceUtils.getString("NewDeviceList_By_clicking___Accept___below__you_are_indicating_your_agreement_to_the_Google_Terms_of_Service_and_G")
            } else if (fragInfo != null && fragInfo?.type == DataFragInfo.typeEnableService()) {
                label2Text = ResourceUtils.getString("NewDeviceList_By_clicking___Enable_Service___below__you_are_indicating_your_agreement_to_the_Google_Terms_of_servi")
            }
            val helper = ClickableSpanHelper()
            helper.setText(label2Text)
            helper.setUnderline(false)
            helper.setTexts(arrayOf(label2Text1, label2Text2), ThemeColors.selectedTextColor)
            // The index follows the order of the linked texts above
            helper.applyMultiSpans { which ->
                when (which) {
                    // A new ProjectConfigReader is created on each tap, and an empty URL is
                    // ignored inside openUrl.
                    0 -> openUrl(ProjectConfigReader().getString("google_terms_service_url"))
                    1 -> openUrl(ProjectConfigReader().getString("google_privacy_policy_url"))
                }
            }
            label.text = helper.getSpannable()
            // A transparent highlight colour hides the background flash when a link is tapped.
            label.highlightColor = Color.TRANSPARENT
            label.setTextColor(ThemeColors.titleTextColor)
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                WAApplication.appResources.getDimension(R.dimen.font_16)
            )
            // LinkMovementMethod is what routes taps to the clickable spans; without it the links
            // are drawn but do nothing.
            label.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * In the enable-service flow, back only pops this screen and leaves the device setting
     * unchanged. In any other flow, including a null fragInfo, back counts as declining and runs
     * disableCast, which also goes back.
     */
    override fun onBackKeyDown() {
        super.onBackKeyDown()
        if (fragInfo != null && fragInfo?.type == DataFragInfo.typeEnableService()) {
            FragmentNavigator.popTopFragment(activity)
        } else {
            disableCast()
        }
    }

    /**
     * The tablet layout is used when TabletUtils.isSupported(); the view is inflated with no
     * parent, so container is not used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        cview = inflater.inflate(
            if (TabletUtils.isSupported()) R.layout.frag_chromecast_enable_service_tablet else R.layout.frag_chromecast_enable_service,
            null
        )
        initView()
        bindSlots()
        initUtils()
        return cview
    }

    /**
     * Declared as a nested class, not inner, so it keeps no reference to the fragment while the
     * request finishes after goBack; it only logs the result.
     */
    class DisableCastCallback : ResponseCallback() {
        override fun onFailure(e: Exception?) {
            super.onFailure(e)
            Logger2.e("Device-Setting", "setDisableCast:" + "Failed: " + e?.localizedMessage)
        }

        override fun onSuccess(o: Any?) {
            super.onSuccess(o)
            val text = if (o is ApiResponse) o.body else ""
            Logger2.e("Device-Setting", "setDisableCast:" + "Success: " + text)
        }
    }
}
