/*
 * Shows a setup step that warns about the chosen Wi-Fi in the BLE setup flow and lets the user
 * either continue or pick another network. The caller must pass the access point, password, BLE
 * device and scan list through the setters before the view is created, because onCreateView builds
 * the text and image from them at once. Yes saves the password when a store exists and moves on to
 * the connecting step. The other button returns to network selection with the same list. Both
 * buttons hand off through the hosting LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lp.ble.entity.BleDevice2
import com.lp.ble.manager.ApItem
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import config.AppConfig
import config.ThemeColors
import app.resources3.ResourceUtils
import app.resources3.ViewUtils
import storage.PasswordStore

class FragPridaLix3GuestNetWork : FragPridaLix3Base() {

    private var yesButton: Button? = null
    private var changeButton: Button? = null
    private var productImage: ImageView? = null
    private var labelText: TextView? = null
    private var loadingBar: SimpleProgressBar? = null


    /**
     * Created in onCreate, so it is null until then; onYesClicked checks it before saving.
     */
    private var wifiHelper: PasswordStore? = null
    /**
     * Set through setSelectedAp. Both click handlers force-unwrap it, so it must be non-null
     * before either button can be tapped.
     */
    private var selectedAp: ApItem? = null
    private var password: String? = null
    private var bleDevice: BleDevice2? = null
    private var tempSsid = ""
    private var tempPassword = ""
    /**
     * Kept only to hand back to the selection step; it stays an empty list unless setNetworkList
     * is called.
     */
    private var networkList:List<ApItem> = ArrayList()

    override fun initView() {
        super.initView()

        // The next arrow depends on the app config; the previous button and the header are hidden
        // in either case.
        if (AppConfig.showNextArrow) {
            setNextButtonArrow(rootView, true)
        } else {
            showNextViewInVisible(rootView, false)
        }
        showPrevViewInVisible(rootView, false)
        showHeaderTitleView(rootView, false)
        setHeaderTitle(rootView, ResourceUtils.getString(""))

        yesButton = rootView?.findViewById<Button>(R.id.btn_yes)
        changeButton = rootView?.findViewById<Button>(R.id.btn_change)
        labelText = rootView?.findViewById<TextView>(R.id.tv_label_1)
        productImage = rootView?.findViewById<ImageView>(R.id.iv_product)
        loadingBar = rootView?.findViewById<SimpleProgressBar>(R.id.anim_load)


        yesButton?.setText(ResourceUtils.getString("devicelist_Yes"))

        changeButton?.let { button ->
            button.setBackground(null)
            button.setText(ResourceUtils.getString("newadddevice_Choose_a_different_Wi_Fi"))
            button.setTextColor(ThemeColors.menuTextColor)
        }


        labelText?.let { tv ->
            val displaySsid = if (selectedAp != null) selectedAp!!.displaySSID else ""
            // The SSID is inserted into the localized sentence and then marked as the target, so
            // only it takes the accent colour; applySingleSpan gets no click handler.
            val str = java.lang.String.format(ResourceUtils.getString("newadddevice_It_seems_that_you_re_connecting_your_device_to_a_guest_Wi_Fi_"), displaySsid)
            val spannable = ClickableSpanHelper().apply {
                setText(str)
                setTargetText(displaySsid, ThemeColors.accentColor)
                setTextSize(WAApplication.instance.resources.getDimension(R.dimen.font_14))
                setUnderline(false)
                applySingleSpan(null)
            }
            ViewUtils.setSpannedText(labelText, spannable.spannable, Typeface.NORMAL)
            tv.highlightColor = Color.TRANSPARENT
            // LinkMovementMethod lets the span handle touches, and the transparent highlight hides
            // the selection flash.
            tv.movementMethod = LinkMovementMethod.getInstance()
            tv.setTextColor(ThemeColors.subtextColor)
        }

        productImage?.let {
            // Uses bleDevice as it was set before the view was created.
            it.setImageDrawable(getProductDrawable(bleDevice))
        }
    }

    override fun initUtils() {
        super.initUtils()
        // Runs after initView in onCreateView, so the buttons it styles have already been found.
        applyStepTheme(rootView)

        // The button background is the shared drawable, wrapped and tinted with a state list of
        // the progress and seek-bar colours; if no state list is built, the untinted wrapper is
        // kept.
        val colors = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        val mask = WAApplication.appResources.getDrawable(R.drawable.btn_background)
        var bg = ResourceUtils.wrapDrawable(mask)
        if (colors != null) {
            bg = ResourceUtils.tintDrawable(bg, colors)
        }

        if (bg != null) {
            yesButton?.let {
                // Bounds are set to the drawable's minimum size. The background is applied only
                // when the config asks for it, while the text colour is set either way.
                bg.setBounds(0, 0, bg.minimumWidth, bg.minimumHeight)

                if (AppConfig.useTintedButtonBackground) {
                    it.background = bg
                }

                it.setTextColor(ThemeColors.menuTextColor)
            }
        }

    }

    override fun bindSlots() {
        super.bindSlots()

        changeButton?.setOnClickListener { onChangeClicked() }
        yesButton?.setOnClickListener { onYesClicked() }
    }

    private fun onYesClicked() {
        // The password is stored under the raw SSID only when that SSID is non-empty and the store
        // exists; the flow moves on in either case.
        if(!TextUtils.isEmpty(selectedAp!!.ssid) && wifiHelper != null){
            wifiHelper!!.savePassword(selectedAp!!.ssid, password)
        }

        // The connecting step receives the same BLE device, password and access point that this
        // step was given.
        val f = FragPridaLix3Connecting()
        f.setBleDevice(bleDevice)
        // ZentaLia devices get the raw ssid and others get the display SSID. The password is the
        // same in both cases.
        if (bleDevice != null && bleDevice!!.isZentaLiaDevice) {
            f.setWifiInfo(selectedAp!!.ssid, password)
        } else {
            f.setWifiInfo(selectedAp!!.displaySSID, password)
        }
        f.setApItem(selectedAp)
        (activity as LinkDeviceAddActivity?)!!.replaceFragment(f, false)
    }

    private fun onChangeClicked() {
        val sel = FragPridaLix3SelectNetwork()
        // The selection step is seeded with the current SSID and the same scan list, so the user
        // returns to the list they came from.
        sel.setTargetSsid(selectedAp!!.ssid)
        sel.setDeviceInfo(bleDevice)
        sel.setApList(networkList)
        sel.openNetwork = false
        (activity as LinkDeviceAddActivity?)!!.replaceFragment(sel, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Order matters: initView finds the views before bindSlots attaches listeners and
        // initUtils styles them, and onLinkDeviceReady runs last, once all of this is in place.
        rootView = inflater.inflate(R.layout.frag_pridalix3_guest_network, null)

        initView()
        bindSlots()

        initUtils()
        bindSlots4StepPrevNext(rootView)

        onLinkDeviceReady()

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onCreateView runs, from the attached activity.
        wifiHelper = PasswordStore(activity)
    }

    fun setNetworkList(networkList: List<ApItem>) {
        this.networkList = networkList
    }

    /**
     * Sets the selected access point and its password.
     *
     * @param selectedAp
     */
    fun setSelectedAp(selectedAp: ApItem?, password: String?) {
        this.selectedAp = selectedAp
        this.password = password
    }

    fun setBleDevice(bleDevice: BleDevice2?) {
        this.bleDevice = bleDevice
    }

}
