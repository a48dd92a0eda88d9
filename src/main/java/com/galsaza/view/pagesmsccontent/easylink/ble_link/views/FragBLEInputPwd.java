/*
 * Asks for the Wi-Fi password during BLE setup. It reads the phone's current SSID, fills in any
 * password stored for it, and on Next saves the typed password under that SSID and moves to
 * FragBLEConnConfig with the BleDevice2 given through setBleDevice. onCreate builds the
 * PasswordStore and the intent filter that onCreateView and onResume later use. A receiver
 * registered in onResume and removed in onPause follows Wi-Fi state: it turns the connect view on
 * or off and reloads the SSID and password when Wi-Fi comes on. Back either finishes the activity
 * or pops this fragment, depending on finishOnBack.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import com.lp.ble.entity.BleDevice2;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.android.UpnpManager;

import storage.PasswordStore;

/**
 * 蓝牙配网 - 输入 Wi-Fi 密码页
 *
 */
public class FragBLEInputPwd extends FragEasyLinkBackBase implements Observer {
    /**
     * Inflated only once and reused when onCreateView runs again, but initView, bindSlots and
     * initUtils run again on every creation.
     */
    private View contentView = null;

    private TextView wifiNameView = null;
    private TextView warningHintView = null;
    private TextView tipView = null;
    private TextView connectView = null;
    private EditText passwordEdit = null;
    private TextView hintView = null;
    private ToggleButton passwordShower = null;
    private AnimationDrawable loadingAnimation = null;
    /**
     * The SSID exactly as WifiInfo returns it, possibly with quotes. It is the key for saving and
     * loading passwords; quotes are removed only for display.
     */
    private String currentSsid = null;
    private IntentFilter wifiStateFilter;
    private PasswordStore wifiPasswordStore = null;
    private BleDevice2 bleDevice;
    private ScrollView configScrollBox;
    /**
     * Set by the caller through setFinishOnBack; it decides whether back finishes the activity or
     * only pops this fragment.
     */
    boolean finishOnBack = false;
    private View line1View;
    private View line2View;
    private RelativeLayout tipLayout;

    /**
     * When EXTRA_WIFI_STATE is missing, the default of 0 equals WIFI_STATE_DISABLING, which
     * reaches the default branch, so nothing changes. Only the enabled and disabled states act.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null)
                return;
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    // Turns the connect view back on before reloading. An early return, when there
                    // is no WifiInfo or SSID, keeps the earlier SSID text and password.
                    if (!connectView.isEnabled()) {
                        connectView.setEnabled(true);
                    }
                    {
                        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
                        if (wifiInfo == null)
                            return;
                        currentSsid = wifiInfo.getSSID();
                        if (currentSsid == null)
                            return;
                        // Overwrites whatever was typed with the password stored for the SSID that
                        // is now current.
                        String pwd = wifiPasswordStore.getPassword(currentSsid);
                        passwordEdit.setText(pwd);
                        String showSSID = NetworkUtils3.stripQuotes(currentSsid);
                        wifiNameView.setText(showSSID);
                        // The label ends as "Wi-Fi:   " plus the unquoted SSID, while initView
                        // shows the bare name.
                        wifiNameView.setText("Wi-Fi:   " + showSSID);
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    if (connectView.isEnabled()) {
                        connectView.setEnabled(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses passwordEdit's window token, so it needs initView to have run and the fragment to be
     * attached.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void bindSlots() {

        // On connect, the keyboard is hidden and the password is saved under the raw SSID; saving
        // is skipped when there is no SSID. The config fragment then takes over with the same
        // bleDevice.
        connectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            hideKeyboard();

            String pwd = passwordEdit.getText().toString();
            if (currentSsid != null) {
                wifiPasswordStore.savePassword(currentSsid, pwd);
            }

            FragBLEConnConfig frg = new FragBLEConnConfig();
            frg.setBleDevice(bleDevice);
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(frg, true);
        }
    });

        passwordShower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            hideKeyboard();

            // Switches between a visible and a masked password field. Focus and a caret placed
            // after the last character keep editing where the user left off.
            if (isChecked)
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            else
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

            passwordEdit.requestFocus();

            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }
    });
}

    public void setBleDevice(BleDevice2 bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setFinishOnBack(boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        passwordShower = (ToggleButton) contentView.findViewById(R.id.pwd_shower);
        wifiNameView = (TextView) contentView.findViewById(R.id.vtxt_wifi_name);
        warningHintView = (TextView) contentView.findViewById(R.id.vwarningHint);
        passwordEdit = (EditText) contentView.findViewById(R.id.edit_router_pwd);
        connectView = (TextView) contentView.findViewById(R.id.vtxt_connect);
        tipView = (TextView) contentView.findViewById(R.id.tip2);

        line1View = contentView.findViewById(com.youth.banner.R.id.line1);
        line2View = contentView.findViewById(R.id.line2);
        tipLayout = (RelativeLayout) contentView.findViewById(R.id.rltip);

        configScrollBox = (ScrollView) contentView.findViewById(R.id.vezlink_config_scrollbox);

        connectView.setVisibility(View.VISIBLE);
        tipView.setText(ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password"));

        // An AbsoluteSizeSpan of 13 dip over the whole hint fixes the hint's size apart from the
        // field's text size.
        SpannableString edit_hint=new SpannableString(ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password"));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13,true);
        edit_hint.setSpan(ass,0,edit_hint.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString spannedString=new SpannedString(edit_hint);
        passwordEdit.setHint(spannedString);

        connectView.setText(ResourceUtils.getString("adddevice_Next"));


        setNextTitle(contentView, ResourceUtils.getString("adddevice_Next"));
        setHeaderTitle(contentView, ResourceUtils.getString("adddevice_Wi_Fi_Info").toUpperCase());

        showNextViewInVisible(contentView, false);
        showHeaderTitleView(contentView, true);

        // Without WifiInfo, currentSsid keeps its previous value, which is null on the first
        // display, and the password field is left empty.
        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        if (wifiInfo != null) {
            currentSsid = wifiInfo.getSSID();
        }
        if (currentSsid != null) {
            String pwd = wifiPasswordStore.getPassword(currentSsid);
            passwordEdit.setText(pwd);

            String showSSID = WAApplication.stripQuotes(currentSsid);
            wifiNameView.setText(showSSID);

        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() != null) {
            hideKeyboard();
            // finishOnBack set leaves the whole setup activity; otherwise FragmentNavigator
            // returns to the page below.
            if (finishOnBack) {
                getActivity().finish();
            } else {
                FragmentNavigator.popTopFragment(getActivity());
            }
        }
    }

    /**
     * Registers with UpnpManager as an observer until onDestroy, and creates the password store
     * before onCreateView needs it. ADJUST_PAN moves the window so the focused field stays above
     * the keyboard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        UpnpManager.getInstance().addObserver(this);
        wifiPasswordStore = new PasswordStore(getActivity());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_ble_input_pwd, null);
        }

        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UpnpManager.getInstance().deleteObserver(this);
    }

    /**
     * Undoes the registration made in onResume; the two must stay paired, because each pause
     * unregisters one registration.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            // On Android 14 or later the receiver is registered with an explicit export flag;
            // older versions use the two-argument form.
            getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
        }

    }

    /**
     * Notifications from UpnpManager are received and ignored.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {
    }

    /**
     * Runs after initView, because it themes views found there. One tint list, built from
     * progressColor and seekBarColor, colors the Wi-Fi icon, the lock icon and the connect
     * background. Each is sized from the unwrapped drawable's minimum size and set only if its
     * view exists. The tip icon is loaded by name untinted, and the toggle background gets
     * highlightColor.
     */
    public void updateTheme() {
        applyStepTheme(contentView);
        Drawable tipIcon = ResourceUtils.getDrawable("deviceaddflow_wpstips_001_an");
        if(tipIcon != null) {
            tipIcon.setBounds(0, 0, tipIcon.getMinimumWidth(), tipIcon.getMinimumHeight());
            tipView.setCompoundDrawables(tipIcon, null, null, null);
        }
        ColorStateList tints = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable wifiIcon = getResources().getDrawable(R.drawable.deviceaddflow_passwordinput_002);
        Drawable wrappedWifiIcon = ResourceUtils.wrapDrawable(wifiIcon);
        if(tints != null) {
            wrappedWifiIcon = ResourceUtils.applyTintList(wrappedWifiIcon, tints);
        }
        if(wrappedWifiIcon!= null && wifiNameView != null) {
            wrappedWifiIcon.setBounds(0, 0, wifiIcon.getMinimumWidth(), wifiIcon.getMinimumHeight());
            wifiNameView.setCompoundDrawables(wrappedWifiIcon, null, null, null);
        }

        Drawable lockIcon = getResources().getDrawable(R.drawable.deviceaddflow_passwordinput_005);
        Drawable wrappedLockIcon = ResourceUtils.wrapDrawable(lockIcon);
        if(tints != null) {
            wrappedLockIcon = ResourceUtils.applyTintList(wrappedLockIcon, tints);
        }
        if(wrappedLockIcon!= null && passwordEdit != null) {
            wrappedLockIcon.setBounds(0, 0, lockIcon.getMinimumWidth(), lockIcon.getMinimumHeight());
            passwordEdit.setCompoundDrawables(wrappedLockIcon, null, null, null);
        }
        Drawable nextBackground = getResources().getDrawable(R.drawable.btn_background);
        Drawable drawable = ResourceUtils.wrapDrawable(nextBackground);
        if(tints != null) {
            drawable = ResourceUtils.applyTintList(drawable, tints);
        }
        if(drawable != null && connectView != null) {
            drawable.setBounds(0, 0, nextBackground.getMinimumWidth(), nextBackground.getMinimumHeight());
            connectView.setBackground(drawable);
            connectView.setTextColor(ThemeColors.menuTextColor);
        }
        if(passwordShower != null && passwordShower.getBackground() != null) {
            passwordShower.getBackground().setTint(ThemeColors.highlightColor);
        }

    }
}
