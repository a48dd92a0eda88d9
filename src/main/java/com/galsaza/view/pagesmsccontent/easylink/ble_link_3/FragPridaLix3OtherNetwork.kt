/*
 * Collects a network name, a security mode, a password and, for enterprise modes, a username, then
 * hands them to FragPridaLix3Connecting as a manual network. The security mode lives in the
 * activity-scoped APViewModel, so FragSelectSecurity and this screen share it. onCreate resets the
 * mode to wpa2 and takes the starting name from SsidHolder before any view exists. Text watchers
 * copy each field into plain properties and re-run isNextEnabled after every edit. onNextClicked
 * then builds an ApItem from those properties.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import app.setup.ViewAdapter
import com.lp.ble.entity.BleDevice2
import com.lp.ble.manager.ApItem
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.FragSelectSecurity
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.AuthKey
import config.AppConfig
import config.ThemeColors
import app.netconfig.SsidHolder
import app.resources3.ResourceUtils
import veltefen.DeviceSourceLabels
import codec.BytesToStringCodec

/**
 * Screen for entering a network by hand: name, security, password and, for enterprise modes, a
 * username. It hands the result to FragPridaLix3Connecting as a manual network.
 */
class FragPridaLix3OtherNetwork : FragPridaLix3Base(), ViewAdapter {
    
    /**
     * Activity-scoped, so the security mode picked on FragSelectSecurity is read back here through
     * authLiveData.
     */
    private val viewModel: APViewModel by activityViewModels()
    private lateinit var mActivity: LinkDeviceAddActivity
    private var nextButton: Button? = null
    private var bleDevice: BleDevice2? = null
    private var ssidLabel: TextView? = null
    private var securityLabel: TextView? = null
    private var passwordLabel: TextView? = null
    private var ssidEdit: EditText? = null
    private var passwordEdit: EditText? = null
    private var securityValue: TextView? = null
    private var usernameLayout: ConstraintLayout? = null
    private var usernameLabel: TextView? = null
    private var usernameEdit: EditText? = null
    /**
     * These three hold the live form values that the text watchers write and that isNextEnabled
     * and onNextClicked read, rather than reading the EditTexts directly.
     */
    private var ssid = ""
    private var password = ""
    private var identity = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation of this fragment, so each new instance starts at wpa2 whatever
        // mode was chosen earlier.
        viewModel.authLiveData.value = AuthKey.wpa2
        // Any value passed to setSsid before onCreate is overwritten here.
        ssid = SsidHolder.ssid
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.frag_setup_other_network, null)
        mActivity = getActivity() as LinkDeviceAddActivity
        bindSlots4StepPrevNext(rootView);
        showHeaderTitleView(rootView, true);
        showPrevViewInVisible(rootView, true);
        if (AppConfig.useNextArrow){
            setNextButtonArrow(rootView, true);
        }else{
            showNextViewInVisible(rootView, false);
        }
        setHeaderTitle(rootView, DeviceSourceLabels.normalizeSourceName("newadddevice_Other_Network"))
        // Views must be looked up in initView before bindSlots and updateTheme touch them.
        initView()
        bindSlots()
        initUtils()
        updateTheme()
        return rootView
    }

    override fun initView() {
        ssidEdit = rootView.findViewById(R.id.et_ssid)
        passwordEdit = rootView.findViewById(R.id.et_password)
        securityValue = rootView.findViewById(R.id.tv_security)
        nextButton = rootView.findViewById(R.id.btn_next)
        ssidLabel = rootView.findViewById(R.id.ssid_label)
        securityLabel = rootView.findViewById(R.id.security_label)
        passwordLabel = rootView.findViewById(R.id.password_label)
        usernameLayout = rootView.findViewById(R.id.username_layout)
        usernameLabel = rootView.findViewById(R.id.username_label)
        usernameEdit = rootView.findViewById(R.id.et_username)
        ssidLabel?.text = ResourceUtils.resStr("newadddevice_Network_name_")
        ssidEdit?.hint = ResourceUtils.resStr("adddevice_Please_enter_name")
        securityLabel?.text = ResourceUtils.resStr("newadddevice_Security_")
        passwordLabel?.text = ResourceUtils.resStr("adddevice_Password_")
        passwordEdit?.hint = ResourceUtils.resStr("newadddevice_Enter_password_")
        nextButton?.text = ResourceUtils.resStr("adddevice_Next")
        usernameLabel?.let {
            it.setTextColor(ThemeColors.cardBackgroundColor)
            it.text = ResourceUtils.resStr("newadddevice_Username_")
        }
        rootView.findViewById<ToggleButton>(R.id.pwd_toggle).setOnCheckedChangeListener { buttonView, isChecked ->
            onPasswordToggled(buttonView, isChecked)
        }
        // The name is filled in before the watcher is attached, so this prefill does not fire
        // afterTextChanged; ssid already holds the same value from onCreate.
        ssidEdit?.setText(ssid)
        ssidEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The name is passed through its UTF-8 bytes before being stored
                val newSsid = BytesToStringCodec.decode(s?.toString()?.toByteArray())!!
                ssid = newSsid
                nextButton?.isEnabled = isNextEnabled()
            }
        })
        passwordEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                password = s?.toString() ?: ""
                nextButton?.isEnabled = isNextEnabled()
            }
        })
        usernameEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                identity = s?.toString() ?: ""
                nextButton?.isEnabled = isNextEnabled()
            }
        })
        // The mode is read once here and not observed, so these rows show the value held when the
        // view is built. Example: none hides the password row, and wpaEnterprise or wpa2Enterprise
        // also shows the username row.
        val auth = viewModel.authLiveData.value
        rootView.findViewById<View>(R.id.password_layout).visibility =
            if (auth == AuthKey.none) View.GONE else View.VISIBLE
        usernameLayout?.visibility =
            if (auth == AuthKey.wpaEnterprise || auth == AuthKey.wpa2Enterprise) View.VISIBLE else View.GONE
        securityValue?.text = auth
    }

    override fun bindSlots() {
        rootView.findViewById<TextView>(R.id.tv_security).setOnClickListener { onSecurityClicked(it) }
        nextButton?.setOnClickListener { onNextClicked(it) }
    }

    override fun initUtils() {
        super.initUtils()
    }

    override fun getAdaptRootView(): View? {
        // Returns null when no view has been created yet.
        return rootView?.findViewById(R.id.contentContainer)
    }

    /**
     * The first test covers the open, WEP and personal modes, and the enterprise check then
     * overrides it. Example: ssid "Home" with a 7-character password gives false when
     * AuthKey.isWpaPersonal accepts the mode, and 8 characters gives true. With wpa2Enterprise, a
     * 1-character password plus any non-empty identity is enough.
     */
    fun isNextEnabled(): Boolean {
        val auth = viewModel.authLiveData.value
        var enabled = false
        if (ssid.isNotEmpty() &&
            (auth == AuthKey.none ||
                    (auth == AuthKey.wep && password.isNotEmpty()) ||
                            (AuthKey.isWpaPersonal(auth) && password.length >= 8))) {
            enabled = true
        }
        // Enterprise modes need a name, an identity and a password
        if (auth == AuthKey.wpaEnterprise || auth == AuthKey.wpa2Enterprise) {
            enabled = ssid.isNotEmpty() && identity.isNotEmpty() && password.isNotEmpty()
        }
        return enabled
    }

    private fun onSecurityClicked(view: View?) {
        // This opens the picker, which writes the chosen mode into the shared APViewModel.
        mActivity.replaceFragment(FragSelectSecurity(), true)
    }

    private fun onNextClicked(view: View) {
        val linkDeviceAddActivity = getActivity() as LinkDeviceAddActivity
        val auth = viewModel.authLiveData.value
        linkDeviceAddActivity.wifiName = password
        val apItem = ApItem()
        apItem.setSsid(ssid)
        apItem.setEncry("")
        // The stored mode key is translated through AuthKey.keyToLabel before it goes into the
        // ApItem.
        apItem.setAuth(AuthKey.keyToLabel[auth])
        apItem.setChannel(-1)
        // The display name is the raw text of the field, while setSsid above gets the decoded ssid
        // property.
        apItem.setDisplaySSID(ssidEdit?.text.toString())
        apItem.setIdentity(identity)
        val fragPridaLix3Connecting = FragPridaLix3Connecting()
        // bleDevice stays null unless setBleDevice was called on this instance.
        fragPridaLix3Connecting.setBleDevice(bleDevice)
        fragPridaLix3Connecting.setWifiInfo(ssid, password)
        fragPridaLix3Connecting.setApItem(apItem)
        fragPridaLix3Connecting.setManualNetwork(true)
        mActivity.replaceFragment(fragPridaLix3Connecting, false)
    }

    private fun onPasswordToggled(buttonView: CompoundButton, isChecked: Boolean) {
        hideKeyboard(passwordEdit)
        if (isChecked) {
            // Visible-password variation shows the characters; the other branch masks them again.
            passwordEdit?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            passwordEdit?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Changing inputType can move the cursor, so it is put back at the end of the text.
        passwordEdit?.let { it.setSelection(it.text.length)}
    }

    override fun onClickPrev() {
        super.onClickPrev()
        FragmentNavigator.popTopFragment(activity)
    }

    private fun updateToggleIcon() {
        val icon = ResourceUtils.wrapDrawable(ResourceUtils.loadDrawable(WAApplication.instance, 0, "select_icon_pwd_shower_ggmm"))
        val color = ThemeColors.subtextColor
        val drawable = ResourceUtils.tintDrawable(icon, ResourceUtils.createColorStateList(color, color))
        if (drawable != null) {
            var pwdToggle = rootView.findViewById<ToggleButton>(R.id.pwd_toggle)
            // The icon only replaces the toggle's background when tinting returns a drawable.
            pwdToggle?.background = drawable
        }

    }

    fun updateTheme() {
        // Called last in onCreateView, after every view field has been looked up.
        applyStepTheme(rootView)
        updateToggleIcon()
        rootView.findViewById<View>(R.id.easy_link_step_btm)?.setBackgroundColor(ThemeColors.toolbarColor)
        rootView.findViewById<TextView>(R.id.vtxt_title)?.setTextColor(ThemeColors.tabTextColor)
        val drawable = ResourceUtils.createSelectorDrawable("btn_background", ThemeColors.progressColor,"btn_background",ThemeColors.seekBarColor)
        drawable?.let {
            if (AppConfig.customButtonBackground) {
                // The selector is only applied when AppConfig.customButtonBackground is set,
                // otherwise the layout's background stays.
                nextButton?.background = drawable
            }
        }
        nextButton?.setTextColor(ThemeColors.menuTextColor)
        // Sets the starting enabled state, because the watchers only react to later edits.
        nextButton?.isEnabled = isNextEnabled()
        ssidEdit?.setTextColor(ThemeColors.cardBackgroundColor)
        passwordEdit?.setTextColor(ThemeColors.cardBackgroundColor)
        securityValue?.setTextColor(ThemeColors.cardBackgroundColor)
        ssidLabel?.setTextColor(ThemeColors.cardBackgroundColor)
        securityLabel?.setTextColor(ThemeColors.cardBackgroundColor)
        passwordLabel?.setTextColor(ThemeColors.cardBackgroundColor)
    }

    fun setSsid(ssid: String) {
        this.ssid = ssid
    }

    fun setPassword(password: String) {
        // Writes only the property; the password field on screen is not updated, and the next edit
        // there replaces this value.
        this.password = password
    }

    fun getNextButton(): Button? {
        return nextButton
    }

    fun setBleDevice(bleDevice: BleDevice2) {
        this.bleDevice = bleDevice
    }

    fun setIdentity(identity: String) {
        // Like setPassword, this is replaced as soon as the username field changes.
        this.identity = identity
    }
}
