/*
 * Runs the Wi-Fi password step of a device-linking flow. It shows the SSID of the access point in
 * LinkDeviceAddActivity.selectedApScanItem, fills the password field from a PasswordStore, and on
 * continue checks that the phone is still on the saved network before moving the host activity to
 * the connecting step. onCreateView runs setup in order: initView finds views and creates the
 * store, bindSlots wires listeners, and initUtils applies theme colors. Encrypted networks need a
 * password of at least 5 characters, which is saved under both the decoded and the hex SSID; open
 * networks skip the field.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.app.Activity;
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
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import storage.PasswordStore;

import app.resources3.ViewUtils;
import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragDirectEZ3IntentWiFiPassword extends FragDirectLinkBase {

    View rootView;
    TextView wifiNameView;
    Button chooseWifiButton;
    TextView label;
    EditText passwordEdit;
    RelativeLayout wifiNameLayout;
    RelativeLayout wifiPwdLayout;
    Button continueButton;
    ToggleButton passwordToggle;
    /**
     * Overwritten with the selected device's uuid each time proceedToConnecting runs.
     */
    String deviceUuid = "";

    /**
     * Holds the last text read from passwordEdit for an encrypted network; set before the length
     * check, so it can hold a rejected value.
     */
    String password = "";
    /**
     * Created in initView. loadSavedPassword and proceedToConnecting both dereference it, so
     * neither may run before initView.
     */
    private PasswordStore wifiConnectHelper;

    View divider1;
    View divider2;

    /**
     * Fills passwordEdit with the stored password for the selected AP, or clears it when the AP
     * reports Encry "NONE". Without a selected AP the field is left as it is.
     */
    private void loadSavedPassword() {
        ApScanItem apItem = LinkDeviceAddActivity.selectedApScanItem;
        if (apItem == null) {
            return;
        }

        boolean pwdRequired = !"NONE".equals(apItem.Encry);

        if (pwdRequired) {
            // The scan item keeps the SSID hex-encoded, so it is decoded before the lookup.
            String ssid = ByteStringUtils.decodeHexString(apItem.SSID);
            String pwd = wifiConnectHelper.getPassword(ssid);
            // With no stored entry the field is emptied rather than given null.
            if (pwd == null) pwd = "";
            ViewUtils.setText(passwordEdit,pwd,Typeface.NORMAL);
        } else {
            ViewUtils.setText(passwordEdit,"",Typeface.NORMAL);
        }
    }


    /**
     * Compares the phone's current SSID, with quotes stripped, to LinkDeviceAddActivity.savedSsid.
     */
    private void onContinueClicked() {
        String wifiSsid = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());

        // Example: savedSsid "Home" while the phone is on "Guest" shows a dialog asking to
        // reconnect to Home and stays on this step.
        if (!LinkDeviceAddActivity.savedSsid.equals(wifiSsid)) {
            String msg = ResourceUtils.getString("adddevice_Please_reconnect")+" "+LinkDeviceAddActivity.savedSsid + " ";
            msg += ResourceUtils.getString("adddevice_to_continue_configure_process");
            WAApplication.instance.showDialogTip(getActivity(), true, msg);
        } else {
            // When no AP is selected, the click does nothing.
            if (LinkDeviceAddActivity.selectedApScanItem != null) {
                Editable text = passwordEdit.getText();
                String sText = "";
                if (text != null) {
                    sText = text.toString();
                }

                proceedToConnecting(LinkDeviceAddActivity.selectedApScanItem, getActivity());
            }
        }
    }

    /**
     * Branches on the AP's Encry value: "NONE" goes straight to the connecting step, and any other
     * value first validates and stores the typed password.
     */
    private void proceedToConnecting(final ApScanItem chooseAp, final Activity activity) {
        boolean pwdRequired = !chooseAp.Encry.equals("NONE");
        // Read before either branch, so it is set even when validation later fails.
        deviceUuid = WAApplication.instance.selectedDevice.uuid;

        if (pwdRequired) {
            String ssid = ByteStringUtils.decodeHexString(chooseAp.SSID);
            wifiConnectHelper.getPassword(ssid);
            Editable text = passwordEdit.getText();
            if (text != null) {
                String pwd = text.toString();
                password = pwd;
                // Example: "abcd" has length 4 and shows the dialog without saving or changing
                // step; "abcde" passes.
                if (password == null || password.length() <= 0 || password.length() < 5) {
                    WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    return;
                }

                // Saved only after the length check passes, under the decoded and the hex SSID.
                wifiConnectHelper.savePassword(ssid,pwd);
                wifiConnectHelper.savePassword(chooseAp.SSID,pwd);
                // The device name for the next step comes from currentDevice, falling back to
                // selectedDevice when that is null.
                if (WAApplication.instance.currentDevice != null) {
                    ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.instance.currentDevice.Name;
                } else {
                    ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.instance.selectedDevice.Name;
                }

                ((LinkDeviceAddActivity) getActivity()).wifiName = password;
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
                return;
            }
            return;
        } else {
            // Open networks never read or save the password field.
            if (WAApplication.instance.currentDevice != null) {
                ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.instance.currentDevice.Name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.instance.selectedDevice.Name;
            }

            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
        }

    }

    /**
     * Wraps btn_background and tints it with a state list built from progressColor and
     * seekBarColor, sized to the drawable's minimum width and height.
     */
    private void applyContinueButtonStyle() {
        ColorStateList csl = ResourceUtils.buttonColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable background = getResources().getDrawable(R.drawable.btn_background);
        Drawable drb = ResourceUtils.wrapDrawable(background);
        // With a null state list the wrapped drawable is used untinted.
        if (csl != null)
            drb = ResourceUtils.tintDrawable(drb, csl);
        if (drb != null && continueButton != null) {
            drb.setBounds(0, 0, background.getMinimumWidth(), background.getMinimumHeight());
            continueButton.setBackground(drb);
            continueButton.setTextColor(ThemeColors.menuTextColor);
        }
    }


    /**
     * Tints the show-password icon with subtextColor for both states, so checking the toggle does
     * not change its color.
     */
    private void applyToggleIconStyle() {
        Drawable icon = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "select_icon_pwd_shower_ggmm");
        icon = ResourceUtils.wrapDrawable(icon);
        int subColor = ThemeColors.subtextColor;
        ColorStateList csl = ResourceUtils.toggleColorStateList(subColor, subColor);
        icon = ResourceUtils.tintDrawable(icon, csl);
        if (passwordToggle != null && icon != null) {
            passwordToggle.setBackground(icon);
        }
    }

    /**
     * Each view is null-checked, so theming only skips views that initView did not find.
     */
    private void updateTheme() {
        if (passwordEdit != null) {
            passwordEdit.setTextColor(ThemeColors.cardBackgroundColor);
            passwordEdit.setHintTextColor(ThemeColors.subtextColor);
        }

        if (chooseWifiButton != null) {
            chooseWifiButton.setTextColor(ThemeColors.accentTintColor);
        }

        if (divider1 != null)
            divider1.setBackgroundColor(ThemeColors.accentTintColor);
        if (divider2 != null)
            divider2.setBackgroundColor(ThemeColors.accentTintColor);

        applyToggleIconStyle();
        applyContinueButtonStyle();
    }

    /**
     * Must run after initView: continueButton and chooseWifiButton are dereferenced without null
     * checks.
     */
    public void bindSlots() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });
        chooseWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips navigation when the fragment is no longer attached to an activity.
                if (getActivity() == null)
                    return;
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
            }
        });

        if (passwordToggle != null) {
            passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // The keyboard is hidden before the input type changes.
                    hideKeyboard();
                    // Checked shows the password as plain text; unchecked masks it again.
                    if (checked) {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Focus is requested again and the cursor is put after the last character, so
                    // typing goes on at the end of the text.
                    passwordEdit.requestFocus();
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            });
        }
    }

    protected void hideKeyboard() {
        // Needs an attached activity; getActivity() is used without a null check.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void initUtils() {
        // Base-class theming of the root view runs before this fragment's own colors are set.
        applyStepTheme(rootView);
        updateTheme();
    }

    public void initView() {
        divider1 = rootView.findViewById(R.id.vline1);
        divider2 = rootView.findViewById(R.id.vline2);
        label = (TextView)rootView.findViewById(R.id.tv_label1);
        wifiNameView = (TextView) rootView.findViewById(R.id.tv_wifi_name);
        chooseWifiButton = (Button) rootView.findViewById(R.id.btn_choose_wifi);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_password);
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.toggle_btn_password);
        wifiNameLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_name_layout);
        wifiPwdLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_pwd_layout);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);

        // Hides the base layout's previous and next controls; this step moves on only through its
        // own buttons.
        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);

        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Speaker_network").toUpperCase());
        continueButton.setText(ResourceUtils.getString("adddevice_Continue"));
        passwordEdit.setHint(ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password"));
        label.setText(ResourceUtils.getString("adddevice_Please_enter_a_password_for_this_network"));
        chooseWifiButton.setText(ResourceUtils.getString("adddevice_Use_Another_Network"));

        // The SSID label stays empty when no AP is selected.
        String ssid = "";
        if(LinkDeviceAddActivity.selectedApScanItem != null) {
            ssid = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID);
        }

        wifiNameView.setText(ssid);

        // The store must exist before loadSavedPassword, which reads from it next.
        wifiConnectHelper = new PasswordStore(getActivity());
        loadSavedPassword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is kept across onCreateView calls and inflated only once, but views are looked
        // up, listeners re-bound and the theme reapplied on every call.
        if (rootView == null) {
            // Inflated without a parent, so the caller's container is not used here.
            rootView = inflater.inflate(R.layout.frag_directez3_intent_wifi_password, null);
        }

        initView();
        bindSlots();
        initUtils();
        // Base-class binding of the step navigation comes last, after this fragment's views and
        // listeners are set up.
        bindSlots4StepPrevNext(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
