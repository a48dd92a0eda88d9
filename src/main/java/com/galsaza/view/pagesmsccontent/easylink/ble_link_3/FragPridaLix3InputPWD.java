/*
 * Drives the Wi-Fi credential page of a BLE setup flow: it shows which network the device should
 * join, prefills a stored password for that network, and passes both to the next page.
 * onCreateView inflates a layout and then runs initView, bindSlots, initUtils,
 * bindSlots4StepPrevNext and onLinkDeviceReady in that order, so the view fields are set before
 * listeners and theming use them. On each resume, refreshWifiInfo fills the shared apItem from the
 * phone's current network. It also replaces the placeholder name that onLinkDeviceReady put in the
 * SSID label. Next sends SSIDs containing GUEST to a guest-network page and all others to the
 * connecting page, storing the password first on that second path.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.LpBleServiceManager;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.setup.ViewAdapter;
import reconnect.BleReconnector;
import config.AppConfig;
import config.ThemeColors;
import storage.PasswordStore;

public class FragPridaLix3InputPWD extends FragPridaLix3Base implements ViewAdapter {
    private ImageView productImage;
    private TextView setupTitle, hintText, ssidLabel, wifiNameHint, passwordHint, changeWifiLink;
    private EditText passwordInput;
    private Button nextButton;
    private ToggleButton showPasswordToggle;
    private View logoView;
    /**
     * Network being configured. It is taken from the hosting activity in initView and rewritten by
     * refreshWifiInfo, so it is null before initView has run.
     */
    private ApItem apItem;
    /**
     * Must be set through setDeviceInfo before the view is created. initView passes it to
     * getProductDrawable, and openNetworkSelection calls it without a null check.
     */
    private BleDevice2 deviceInfo;
    private PasswordStore passwordStore = null;
    /**
     * Network list passed on as is to the select-network and guest pages; setDeviceList replaces
     * it.
     */
    private List deviceList = new ArrayList();
    private Handler handler = new Handler();
    /**
     * Keeps the Next button reachable while something covers the bottom of the window. It is
     * registered in onResume and removed in onPause, so it runs only while the page is resumed.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Visible-frame bottom and button bottom from the previous pass. When both match the
        // current values the pass returns at once, so repeated layout passes do no work.
        int lastRectBottom = 0;
        int lastNextBottom = 0;
        public void onGlobalLayout() {
            // Layout passes can still arrive after the fragment is detached, when there is no
            // window to measure.
            if (getActivity() == null) {
                return;
            }
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int full = getActivity().getWindow().getDecorView().getHeight();
            if (lastRectBottom == r.bottom && lastNextBottom == nextButton.getBottom()) {
                return;
            }
            lastRectBottom = r.bottom;
            lastNextBottom = nextButton.getBottom();
            // Simplifies to the button bottom minus the visible bottom. For example, with a 2000
            // px decor view, a visible frame ending at 1200 and the button bottom at 1900, dy is
            // 700 and the root scrolls by 800, counting the fixed extra 100.
            int dy = full - r.bottom - (full - nextButton.getBottom());
            // A visible bottom above the decor height means part of the window is covered, such as
            // by the soft keyboard. The button is then moved from the parent's bottom edge to just
            // below the password row, with a 100 px gap.
            if (r.bottom < full) {
                rootView.scrollTo(0, dy+100);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_pwd);
                layoutParams.topMargin = 100;
                nextButton.setLayoutParams(layoutParams);
            } else {
                // Frame fully visible again: the scroll is undone and the button is pinned back to
                // the bottom edge with no margin.
                rootView.scrollTo(0, 0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.removeRule(RelativeLayout.BELOW);
                layoutParams.topMargin = 0;
                nextButton.setLayoutParams(layoutParams);
            }
        }
    };

    private void applyButtonTheme() {
        {
            // The state list is built from two theme colours. When it is null, the wrapped
            // drawable stays untinted but is still used.
            ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
            Drawable drawable = getResources().getDrawable(R.drawable.btn_background);
            Drawable tinted = ResourceUtils.wrapDrawable(drawable);
            if (csl != null) {
                tinted = ResourceUtils.tintDrawable(tinted, csl);
            }
            if (tinted != null && nextButton != null) {
                // bounds are taken from the original, untinted drawable
                tinted.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // The tinted background is applied only under this flag, while the text colour
                // below is set either way.
                if (AppConfig.tintButtonBackground) {
                    nextButton.setBackground(tinted);
                }
                nextButton.setTextColor(ThemeColors.menuTextColor);
            }
        }
    }

    private void applyShowerTheme() {
        // Both selector states get the same subtext colour, so the toggle icon looks the same
        // checked or unchecked. A null drawable leaves the toggle's background unchanged.
        Drawable bg = ResourceUtils.wrapDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0, "select_icon_pwd_shower_ggmm"));
        int normalColor = ThemeColors.subtextColor;
        int previousCategory = ThemeColors.subtextColor;
        ColorStateList cl = ResourceUtils.createSelectorColorStateList(normalColor, previousCategory);
        bg = ResourceUtils.tintDrawable(bg, cl);
        if (showPasswordToggle != null) {
            if (bg != null) {
                showPasswordToggle.setBackground(bg);
            }
        }
    }

    private void openNetworkSelection() {
        // Unconfigured non-ZentaLia devices are sent to the system Wi-Fi settings so the phone
        // itself changes network, which refreshWifiInfo picks up on return. All other devices
        // choose from deviceList on the select-network page.
        if (!deviceInfo.isZentaLiaDevice() && !deviceInfo.isConfigured()) {
            openWifiSettings();
        } else {
            goToSelectNetwork();
        }
    }

    private void onNextClicked(View view) {
        // Disabled so a second tap cannot start another navigation. It is re-enabled here only
        // when the SSID label is empty, because both other paths leave the page.
        nextButton.setEnabled(false);
        hideKeyboard();
        String ssid = ssidLabel.getText().toString();
        if (!TextUtils.isEmpty(ssid)) {
            // Case-insensitive match: for example, a label reading "Home-Guest" takes the
            // guest-network path.
            if (ssid.toUpperCase().contains("GUEST")) {
                goToGuestNetwork();
            } else {
                connectToDevice();
            }
        } else {
            nextButton.setEnabled(true);
        }
    }

    private void onShowPasswordToggled(CompoundButton button, boolean isChecked) {
        hideKeyboard();
        if (isChecked) {
            // Visible-password variation shows the characters in plain text; the else branch masks
            // them again.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so focus is restored and the cursor is
        // placed back at the end of the text.
        passwordInput.requestFocus();
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    private void onChangeWifiClicked(View view) {
        openNetworkSelection();
    }

    private void goToSelectNetwork() {
        FragPridaLix3SelectNetwork fragment = new FragPridaLix3SelectNetwork();
        // The select page receives the current ssid, the device and the network list. openNetwork
        // is set so the page can open with the network choice.
        fragment.setTargetSsid(apItem.getSsid());
        fragment.setDeviceInfo(deviceInfo);
        fragment.setApList(deviceList);
        fragment.openNetwork = true;
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
    }

    private void openWifiSettings() {
        // Action string of the system Wi-Fi settings screen; startActivity throws if no activity
        // handles it.
        Intent intentWifiSettings = new Intent("android.settings.WIFI_SETTINGS");
        startActivity(intentWifiSettings);
    }

    private void refreshWifiInfo() {
        // Both format arguments below get the display name wrapped in a font tag coloured with the
        // accent tint, rendered by Html.fromHtml.
        String hintFormat = ResourceUtils.getString("newadddevice_Make_sure_your____is_connected_to_2_4GHz_Wi_Fi__This____does_not_support_5GHz_network__");
        String fontOpen = "<font color='" + HtmlTips.toHexColor(ThemeColors.accentTintColor) + "'>";
        String fontClose = "</font>";
        String wifi = NetworkUtils3.getSsid();
        String wifiBase64;
        if (wifi == null) {
            wifiBase64 = "";
        } else {
            // The ssid kept in apItem is the hex of the name's bytes in the platform default
            // charset; for example, "AB" becomes "4142". The readable name is stored apart as the
            // display SSID. With no current network, the ssid becomes empty and the display SSID
            // null.
            wifiBase64 = com.blankj.utilcode.util.ConvertUtils.bytes2HexString(wifi.getBytes());
        }
        // Unconfigured non-ZentaLia devices always follow the phone's current network. For other
        // devices, an ssid already in apItem (for example, one chosen on the select-network page)
        // is kept, and only an empty one is filled in.
        if (deviceInfo != null && !deviceInfo.isZentaLiaDevice() && !deviceInfo.isConfigured()) {
            apItem.setSsid(wifiBase64);
            apItem.setDisplaySSID(wifi);
        } else if (TextUtils.isEmpty(apItem.getSsid())) {
            apItem.setSsid(wifiBase64);
            apItem.setDisplaySSID(wifi);
        }
        hintFormat = String.format(hintFormat, fontOpen+apItem.getDisplaySSID()+fontClose,fontOpen+apItem.getDisplaySSID()+fontClose);
        hintText.setText(Html.fromHtml(hintFormat));
        ssidLabel.setText(apItem.getDisplaySSID());
        // Passwords are stored by apItem's ssid value, so returning to the same network prefills
        // the last password saved for it by connectToDevice.
        String pwd = passwordStore.getPassword(apItem.getSsid());
        passwordInput.setText(pwd);
        if (deviceInfo != null && deviceInfo.isZentaLiaDevice()) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.GONE);
        }

    }

    private void connectToDevice() {
        String pwd = passwordInput.getText().toString();
        // Nothing is stored for an empty ssid, but the connecting page still opens.
        if (!TextUtils.isEmpty(apItem.getSsid())) {
            passwordStore.savePassword(apItem.getSsid(), pwd);
        }

        FragPridaLix3Connecting fragment = new FragPridaLix3Connecting();
        fragment.setBleDevice(this.deviceInfo);
        // ZentaLia devices receive the hex-form ssid, and other devices the readable display name.
        // The typed password goes along unchanged in both cases.
        if (deviceInfo != null && deviceInfo.isZentaLiaDevice()) {
            fragment.setWifiInfo(apItem.getSsid(), pwd);
        } else {
            fragment.setWifiInfo(apItem.getDisplaySSID(), pwd);
        }
        fragment.setApItem(apItem);
        ((LinkDeviceAddActivity)this.getActivity()).replaceFragment(fragment, false);
    }

    private void goToGuestNetwork() {
        // The password is handed to the guest page here but, unlike in connectToDevice, is not
        // stored.
        String pwd = passwordInput.getText().toString();
        FragPridaLix3GuestNetWork guest = new FragPridaLix3GuestNetWork();
        guest.setSelectedAp(apItem, pwd);
        guest.setBleDevice(this.deviceInfo);
        guest.setNetworkList(this.deviceList);
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(guest, false);
    }

    public void bindSlots() {
        super.bindSlots();
        // Runs after initView in onCreateView because these views are looked up there; the base
        // class bindings run first.
        nextButton.setOnClickListener(view -> onNextClicked(view));
        showPasswordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onShowPasswordToggled(buttonView, isChecked));
        changeWifiLink.setOnClickListener(view -> onChangeWifiClicked(view));

    }

    @Override
    public View getAdaptRootView() {
        // Null until onCreateView has inflated the layout.
        if (this.rootView != null) {
            return this.rootView.findViewById(R.id.contentContainer);
        }
        return null;
    }

    public void initUtils() {
        super.initUtils();
        // Theming runs after initView has filled the view fields, and updateTheme null-checks each
        // of them.
        setupAdaptView(rootView);
        updateTheme();
    }

    public void initView() {
        super.initView();
        // The cast assumes the fragment is hosted by LinkDeviceAddActivity; the same assumption
        // holds for every navigation call in this class.
        apItem = ((LinkDeviceAddActivity) getActivity()).getApItem();
        showPasswordToggle = rootView.findViewById(R.id.tb_shower);
        ssidLabel = rootView.findViewById(R.id.tv_wifi_name);
        wifiNameHint = rootView.findViewById(R.id.tv_wifiname_hint);
        passwordHint = rootView.findViewById(R.id.tv_pwd_hint);
        setupTitle = rootView.findViewById(R.id.tv_setup);
        hintText = rootView.findViewById(R.id.tv_hint);
        nextButton = rootView.findViewById(R.id.btn_next);
        passwordInput = rootView.findViewById(R.id.et_pwd);
        changeWifiLink = rootView.findViewById(R.id.tv_change_wifi);
        logoView = rootView.findViewById(R.id.iv_logo);
        productImage = rootView.findViewById(R.id.iv_product);
        // deviceInfo is read here, so setDeviceInfo must be called before the view is created.
        if (productImage != null) {
            Drawable d = this.getProductDrawable(deviceInfo);
            productImage.setImageDrawable(d);
        }
        showHeaderTitleView(rootView, true);
        if (AppConfig.useNewSetupLayout) {
            setHeaderTitle(rootView, ResourceUtils.getString(""));
        } else {
            setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Device_setup"));
        }
        if (AppConfig.showNextArrow) {
            setNextButtonArrow(rootView, true);
        } else {
            showNextViewInVisible(rootView, false);
        }
        showPrevViewInVisible(rootView, true);
    }

    public void onLinkDeviceReady() {
        if (setupTitle != null) {
            // With the device-name-header flag, the title is formatted with a fixed resource name.
            // Otherwise the new layout formats in the device's own name, and the old layout uses a
            // fixed string with no argument.
            String s1 = ResourceUtils.getString("newadddevice_Set_up_Wi_Fi_for____");
            if (AppConfig.useDeviceNameHeader) {
                s1 = String.format(s1, ResourceUtils.getString("Device_name_header"));
                setupTitle.setText(s1);
            } else {
                if (AppConfig.useNewSetupLayout) {
                    s1 = String.format(s1, getDeviceName2(deviceInfo));
                    setupTitle.setText(s1);
                } else {
                    s1 = ResourceUtils.getString("newadddevice_Set_up_Wi_Fi_for_Device");
                    setupTitle.setText(s1);
                }
            }
        }

        if (wifiNameHint != null) {
            wifiNameHint.setText(ResourceUtils.getString("newadddevice_Wi_Fi_name_"));
        }
        if (changeWifiLink != null) {
            changeWifiLink.setText(" | "+ResourceUtils.getString("newadddevice_Change_Wi_Fi"));
        }
        if (ssidLabel != null) {
            // Placeholder only: refreshWifiInfo, run from onResume after onCreateView, overwrites
            // it with the real display SSID.
            ssidLabel.setText(ResourceUtils.getString("newadddevice_Wi_Fi_name_"));
        }
        if (passwordHint != null) {
            passwordHint.setText(ResourceUtils.getString("newadddevice_Enter_password_"));
        }
        if (nextButton != null) {
            if (AppConfig.useNewSetupLayout) {
                nextButton.setText(ResourceUtils.getString("devicelist_Connect"));
            } else {
                nextButton.setText(ResourceUtils.getString("adddevice_Next"));
            }
        }
        // Skin fonts make all labels and the input bold and the button regular; without them, each
        // view gets a named text style from LPFontUtils.
        if (AppConfig.useSkinFont) {
            FontManager.getInstance().applyFont(setupTitle, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(hintText, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(ssidLabel, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(passwordInput, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(changeWifiLink, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(wifiNameHint, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(passwordHint, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(nextButton, FontConfig.getInstance().getRegularFont());
        } else {
            LPFontUtils.getInstance().applyTextStyle(setupTitle , LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
            LPFontUtils.getInstance().applyTextStyle(hintText , LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextStyle(ssidLabel , LPFontUtils.LP_Enum_Text_Type.Text_Tab);
            LPFontUtils.getInstance().applyTextStyle(passwordInput , LPFontUtils.LP_Enum_Text_Type.Text_Tab);
            LPFontUtils.getInstance().applyTextStyle(nextButton , LPFontUtils.LP_Enum_Text_Type.Text_Button);
            LPFontUtils.getInstance().applyTextStyle(changeWifiLink , LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextStyle(wifiNameHint , LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextStyle(passwordHint , LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        }
    }

    public void onClickPrev() {
        super.onClickPrev();
        // Leaving this page stops any BLE reconnect attempts and drops the BLE link before
        // navigating.
        if (AppConfig.bleReconnectEnabled) {
            BleReconnector.getInstance().stop();
        }

        LpBleServiceManager.getInstance().disconnect();
        // When UPnP devices are already known, the whole add-device activity closes; otherwise the
        // flow returns to the device search step.
        if (UpnpDeviceManager.getInstance().hasDevices()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        this.logTag = "FragBLELink3InputPWD";
        super.onCreate(savedInstanceState);
        passwordStore = new PasswordStore(getActivity());
        // Pan mode shifts the window instead of resizing it. layoutListener compares the visible
        // display frame with the decor height to move the Next button.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout;
        // The new-layout flag overrides this first choice, which gives four layouts: phone or
        // tablet, old or new.
        if (TabletUtils.isSupported()) {
            layout = R.layout.frag_pridalix3_input_pwd_tablet;
        } else {
            layout = R.layout.frag_pridalix3_input_pwd;
        }
        if (AppConfig.useNewSetupLayout) {
            if (TabletUtils.isSupported()) {
                layout = R.layout.frag_pridalix3_input_pwd_new_tablet;
            } else {
                layout = R.layout.frag_pridalix3_input_pwd_new;
            }
        }
        rootView = inflater.inflate(layout, null);

        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        onLinkDeviceReady();
        return rootView;
    }

    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the listener is not left attached while the
        // page is paused.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void onResume() {
        super.onResume();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Reads the phone's network again on every return, for example after openWifiSettings.
        refreshWifiInfo();
    }

    protected void hideKeyboard() {
        // "input_method" is the INPUT_METHOD_SERVICE name. The password field's window token is
        // used, so initView must have set passwordInput.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setDeviceInfo(BleDevice2 info) {
        deviceInfo = info;
    }

    public void setDeviceList(List list) {
        deviceList = list;
    }

    /**
     * Each text view is null-checked before its theme colour is set; the button and toggle theming
     * follows at the end.
     */
    public void updateTheme() {
        if (this.setupTitle != null) {
            this.setupTitle.setTextColor(ThemeColors.primaryTextColor);
        }
        if (this.changeWifiLink != null) {
            this.changeWifiLink.setTextColor(ThemeColors.highlightColor);
        }
        if (this.hintText != null) {
            this.hintText.setTextColor(ThemeColors.subtextColor);
        }
        if (this.ssidLabel != null) {
            this.ssidLabel.setTextColor(ThemeColors.primaryTextColor);
        }
        if (this.wifiNameHint != null) {
            this.wifiNameHint.setTextColor(ThemeColors.primaryTextColor);
        }
        if (this.passwordInput != null) {
            this.passwordInput.setTextColor(ThemeColors.primaryTextColor);
            this.passwordInput.setHintTextColor(ThemeColors.subtextColor);
        }
        if (this.passwordHint != null) {
            this.passwordHint.setTextColor(ThemeColors.primaryTextColor);
        }
        this.applyButtonTheme();
        applyShowerTheme();
    }
}
