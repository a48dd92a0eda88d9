/*
 * Password step of direct device setup. It shows the selected network's name decoded from its hex
 * SSID and fills in a saved password from PasswordStore unless the network's Encry is "NONE". The
 * user can toggle masking or go back to the network list. Continue first requires the phone's
 * current SSID to equal LinkDeviceAddActivity.savedPassword. It then saves the entered text, and
 * for encrypted networks it requires at least 5 characters before it stores values on the activity
 * and moves to the connecting step. initView must run before bindSlots and initUtils, because both
 * use the views it finds.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import veltefen.DeviceSourceLabels;
import config.ThemeColors;
import storage.PasswordStore;

public class FragDirectEZ4EnterPassword extends FragDirectLinkBase {

    TextView wifiLabel;
    TextView passwordLabel;

    TextView label1;
    TextView wifiNameView;
    TextView changeWifiView;
    EditText passwordEdit;

    ToggleButton passwordToggle;

    View rootView;
    View line1;
    View line2;

    Button continueButton;

    RelativeLayout wifiNameLayout;
    RelativeLayout wifiPwdLayout;


    String deviceUuid = "";
    String password = "";

    private PasswordStore passwordStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Only inflation is skipped on a recreated view; initView, the listeners and the
        // saved-password fill run again on every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez4_enter_wifi_password, null);
        }
        initView();
        bindSlots();
        initUtils();
        // The base class wires its previous/next step controls on the same root view.
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void initView() {
        line1 = rootView.findViewById(R.id.vline1);
        line2 = rootView.findViewById(R.id.vline2);
        wifiLabel = rootView.findViewById(R.id.wifi_label);
        passwordLabel = rootView.findViewById(R.id.password_label);
        label1 = rootView.findViewById(R.id.tv_label1);
        wifiNameView = rootView.findViewById(R.id.tv_wifi_name);
        changeWifiView = rootView.findViewById(R.id.tv_change_wifi);
        passwordEdit = rootView.findViewById(R.id.edit_password);
        passwordToggle = rootView.findViewById(R.id.toggle_btn_password);

        wifiNameLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_name_layout);
        wifiPwdLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_pwd_layout);

        continueButton = rootView.findViewById(R.id.btn_continue);

        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);

        setHeaderTitle(rootView, DeviceSourceLabels.normalizeSourceName("adddevice_Speaker_network"));

        if (wifiLabel != null) {
            wifiLabel.setText(ResourceUtils.getString("newadddevice_Wi_Fi_name_"));
        }

        if (passwordLabel != null) {
            passwordLabel.setText(ResourceUtils.getString("newadddevice_Enter_password_"));
        }

        continueButton.setText(ResourceUtils.getString("adddevice_Continue"));

        passwordEdit.setHint(ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password"));

        label1.setText(ResourceUtils.getString("adddevice_Please_enter_a_password_for_this_network"));

        // The leading " | " separates this link from the network name shown beside it.
        changeWifiView.setText(" | " + ResourceUtils.getString("newadddevice_Change_Wi_Fi"));

        String wifiName = "";
        if (LinkDeviceAddActivity.selectedApScanItem != null) {
            wifiName = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID);
        }
        wifiNameView.setText(wifiName);

        // The store must exist before fillSavedPassword, which reads from it.
        passwordStore = new PasswordStore(getActivity());

        fillSavedPassword();
    }

    private void fillSavedPassword() {

        ApScanItem apScanItem = LinkDeviceAddActivity.selectedApScanItem;
        if (apScanItem == null) {
            return;
        }

        // Encry "NONE" marks an open network, so the field is cleared instead of filled.
        boolean passwordEmpty = "NONE".equals(apScanItem.Encry);

        String wifiname, savedPwd = "";

        if (!passwordEmpty) {
            wifiname = ByteStringUtils.decodeHexString(apScanItem.SSID);
            savedPwd = passwordStore.getPassword(wifiname);
            // A network with no stored password shows an empty field rather than null.
            if (savedPwd == null) savedPwd = "";
            ViewUtils.setText(passwordEdit, savedPwd, Typeface.NORMAL);
        } else {
            ViewUtils.setText(passwordEdit, "", Typeface.NORMAL);
        }
    }

    private void updateTheme() {

        if (passwordEdit != null) {
            passwordEdit.setTextColor(ThemeColors.cardBackgroundColor);
            passwordEdit.setHintTextColor(ThemeColors.subtextColor);
        }

        if (changeWifiView != null) {
            changeWifiView.setTextColor(ThemeColors.highlightColor);
        }
        if (label1 != null) {
            label1.setTextColor(ThemeColors.cardBackgroundColor);
        }

        wifiNameView.setTextColor(ThemeColors.cardBackgroundColor);

        if (wifiLabel != null) {
            wifiLabel.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (passwordLabel != null) {
            passwordLabel.setTextColor(ThemeColors.cardBackgroundColor);
        }

        if (line1 != null) {
            line1.setBackgroundColor(ThemeColors.accentTintColor);
        }
        if (line2 != null) {
            line2.setBackgroundColor(ThemeColors.accentTintColor);
        }

        applyToggleTheme();
        applyButtonTheme();
    }

    private void applyToggleTheme() {
        Drawable drawable = ResourceUtils.wrapDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0, "select_icon_pwd_shower_ggmm"));
        // Both toggle states get subtextColor, so the icon colour does not change when toggled.
        ColorStateList c = ResourceUtils.toggleColorStateList(ThemeColors.subtextColor, ThemeColors.subtextColor);
        drawable = ResourceUtils.tintDrawable(drawable, c);
        if (passwordToggle != null && drawable != null) {
            passwordToggle.setBackground(drawable);
        }
    }

    private void applyButtonTheme() {
        ColorStateList colorList = ResourceUtils.buttonColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable background = getResources().getDrawable(R.drawable.btn_background);
        Drawable drawable = ResourceUtils.wrapDrawable(background);
        if (colorList != null) {
            drawable = ResourceUtils.tintDrawable(drawable, colorList);
        }
        if (drawable != null && continueButton != null) {
            // Bounds come from the untinted background's minimum size so the tinted wrapper keeps
            // the same size.
            drawable.setBounds(0, 0, background.getMinimumWidth(), background.getMinimumHeight());
            continueButton.setBackground(drawable);
            continueButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    public void initUtils() {
        applyStepTheme(rootView);
        updateTheme();
    }

    public void bindSlots() {
        continueButton.setOnClickListener(view -> onContinueClicked(view));
        changeWifiView.setOnClickListener(view -> onChangeWifiClicked(view));
        if (passwordToggle != null) {
            passwordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordVisibilityChanged(buttonView, isChecked));
        }
    }


    private void onContinueClicked(View v) {

        validateAndContinue();
    }

    private void onChangeWifiClicked(View v) {
        // Guards against clicks after the fragment is detached.
        if(getActivity() == null)
            return;
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CHOOSE_APLIST);
    }

    private void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        // The keyboard is hidden before the input type changes.
        hideKeyboard();
        if (isChecked) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 文本/密码可见
        } else {
            // Masks the characters.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 隐藏密码

        }
        passwordEdit.requestFocus();// 焦点移至textview
        passwordEdit.setSelection(passwordEdit.getText().toString().length());// 焦点移到文字最后
    }

    private void validateAndContinue() {

        // The phone's current SSID must equal LinkDeviceAddActivity.savedPassword. Otherwise a
        // dialog naming that value is shown and nothing else happens; equals is called on
        // savedPassword, so it must be non-null.
        String wifiName = WiFiUtils.getCurrentSsid();

        if (!(LinkDeviceAddActivity.savedPassword.equals(wifiName))) {
            String s = ResourceUtils.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.savedPassword + " ";
            s += ResourceUtils.getString("adddevice_to_continue_configure_process");
            WAApplication.instance.showDialogTip(getActivity(), true, s);
            return;
        }

        if (LinkDeviceAddActivity.selectedApScanItem != null) {
            Editable editable = passwordEdit.getText();
            String password = "";
            if (editable != null)
                password = editable.toString();
            if (LinkDeviceAddActivity.selectedApScanItem != null) {
                // The key is the SSID field as stored. The encrypted branch of proceedToConnecting
                // stores the text again under the decoded name, which is the key fillSavedPassword
                // reads.
                passwordStore.savePassword(LinkDeviceAddActivity.selectedApScanItem.SSID, password);
            }
            proceedToConnecting(LinkDeviceAddActivity.selectedApScanItem, getActivity());
        }
    }

    private void proceedToConnecting(ApScanItem selectedApScanItem, Activity activity) {

        // Encry must be non-null, and the app's selectedDevice must be set for the uuid read
        // below.
        boolean passwordEmpty = selectedApScanItem.Encry.equals("NONE");

        String wifiname;

        WAApplication app = WAApplication.instance;
        deviceUuid = app.selectedDevice.uuid;

        Editable et_Pwd;
        if (!passwordEmpty) {
            wifiname = ByteStringUtils.decodeHexString(selectedApScanItem.SSID);
            passwordStore.getPassword(wifiname);

            et_Pwd = passwordEdit.getText();

            if (et_Pwd == null)
                return;
            password = et_Pwd.toString();

            // Example: "abcd" has length 4, so a dialog asks for at least 5 characters and the
            // step stays; "abcde" passes. An empty field ends here too.
            if (password == null || password.length() <= 0 || password.length() < 5) {
                final boolean isEncrypted = true;
                WAApplication.instance.showDialogTip(activity, isEncrypted, ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                return;
            }
            passwordStore.savePassword(wifiname, password);

            // wifiPasswordText receives the device name, taken from currentDevice when set and
            // otherwise from selectedDevice. wifiName receives the password that the connecting
            // step passes to connectAp.
            if(WAApplication.instance.currentDevice != null){
                ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.currentDevice.Name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.selectedDevice.Name;
            }
            ((LinkDeviceAddActivity) getActivity()).wifiName = password;
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CONNECTING);
        } else {
            // For an open network nothing is saved and the activity's wifiName keeps whatever it
            // held before.
            if(WAApplication.instance.currentDevice != null){
                ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.currentDevice.Name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.selectedDevice.Name;
            }
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CONNECTING);
        }
    }

    protected void hideKeyboard() {
        // Hides the soft keyboard attached to the password field's window.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null & inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    passwordEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
