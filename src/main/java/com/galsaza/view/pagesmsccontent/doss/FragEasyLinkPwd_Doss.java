/*
 * Password step of the device-linking flow: it reads the phone's current Wi-Fi network, fills in
 * any password saved for it in PasswordStore and shows the network name. A toggle switches the
 * field between masked and visible text, and a GPS panel with a button to the location settings is
 * shown whenever checkInstallPermission returns false. A Wi-Fi state receiver, registered in
 * onCreate or onResume and removed in onDestroy, updates the shown name when Wi-Fi turns on. Next
 * saves the typed password under the current SSID and moves to the WPS step; prev either finishes
 * the activity or returns to device search.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.AudioPro.R;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import storage.PasswordStore;

import app.resources3.ResourceUtils;

/**
 * 选择路由器输入密码
 *
 */
public class FragEasyLinkPwd_Doss extends FragEasyLinkBackBase {
    private View rootView = null;
    private EditText pwdEdit = null;
    private TextView routerNameView = null;
    private ToggleButton pwdShower = null;
    /**
     * Raw value from WifiInfo.getSSID, used unchanged as the PasswordStore key and stripped of
     * quotes only for display; null makes the next button do nothing after the base call.
     */
    private String ssid = null;
    /**
     * Created in onCreate; initView reads it, which works because the fragment lifecycle runs
     * onCreate before onCreateView.
     */
    PasswordStore pwdManager;
    private IntentFilter wifiStateFilter;
    /**
     * Keeps onCreate and onResume from registering the receiver twice and lets onDestroy
     * unregister only when it is registered, since unregistering an unknown receiver throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    private View gpsLayout;
    private Button gpsButton = null;
    private TextView gpsHintView = null;
    TextView pwdShowerLabel;

    /**
     * Runs on each resume and returns the checkInstallPermission result; when it is false only the
     * GPS panel is shown and the SSID and password are left as they are.
     */
    private boolean refreshWifiStatus(){
        boolean gps = checkInstallPermission(getActivity());
        if(gps){
            gpsLayout.setVisibility(View.INVISIBLE);
            WifiInfo currWifi = NetworkUtils3.getWifiInfo();
            if(currWifi != null){
                // With no Wi-Fi info, ssid keeps the value set earlier by initView or the
                // receiver.
                ssid = currWifi.getSSID();}

            if(!TextUtils.isEmpty(ssid)){
                String realPwd = pwdManager.getPassword(ssid);
                pwdEdit.setText(realPwd);
                // Moves the cursor to the end of the filled-in password.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
                String newSSID = WAApplication.instance.stripQuotes(ssid);
                routerNameView.setText(ResourceUtils.getString("Your router's name is") + "  " + newSSID);
            }
        }else{
            gpsLayout.setVisibility(View.VISIBLE);
        }
        return gps;
    }

    private void updateTheme() {
    }
    protected void hideSoftKeyboard()
    {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager manager = (InputMethodManager)getActivity().getSystemService("input_method");
        if ((manager != null) & manager.isActive()) {
            manager.hideSoftInputFromWindow(pwdEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * 绑定界面上控件事件（设置Listener等等)
     */
    public void bindSlots() {
        pwdShower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                hideSoftKeyboard();
                if (isChecked) {
                    // The visible-password variation alone shows the text; TYPE_CLASS_TEXT with
                    // TYPE_TEXT_VARIATION_PASSWORD masks it again.
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move focus and the cursor, so focus is requested and
                // the cursor put back at the end.
                pwdEdit.requestFocus();
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
            }
        });
        // The GPS button is looked up in initView, which onCreateView runs before bindSlots; the
        // check covers a layout that lacks it.
        if(gpsButton != null){
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system location settings; coming back triggers onResume, which
                    // refreshes the GPS panel.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 初始化页面类，如果一些类变量或字段在这里设定
     */
    public void initUtils() {
        updateTheme();
    }

    /**
     * 初始化页面上的UI控件，如果不是直接从资源文件产生的VIEW，需要手动设置大小什么的
     */
    public void initView() {
        pwdShower = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        pwdEdit = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        routerNameView = (TextView) rootView
                .findViewById(R.id.txt_hint_curr_router);
        pwdShowerLabel=(TextView) rootView
                .findViewById(R.id.pwd_shower_label);
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));

        pwdShower.setText(ResourceUtils.getString("Your router's name is  "));
        // The label view is optional in the layout, so its text is set only when it is found.
        if ( null != pwdShowerLabel) {
            pwdShowerLabel.setText(ResourceUtils.getString("Show Password"));
        }

        pwdEdit.requestFocus();
        pwdEdit.setHint(ResourceUtils.getString("adddevice_Password"));

        ssid = null;
        WifiInfo currWifi = NetworkUtils3.getWifiInfo();
        if (currWifi != null) {
            ssid = currWifi.getSSID();
        }
        // Only a null check here, while refreshWifiStatus also skips an empty SSID.
        if (ssid != null) {
            String realPwd = pwdManager.getPassword(ssid);
            pwdEdit.setText(realPwd);
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
            String newSSID = WAApplication.instance.stripQuotes(ssid);
            routerNameView.setText(ResourceUtils.getString("Your router's name is") + "  " + newSSID);
        }

        // gpsLayout must be found here because refreshWifiStatus, called from onResume after
        // onCreateView, sets its visibility.
        gpsLayout = rootView.findViewById(R.id.rl_gps);
        gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintView = (TextView) rootView.findViewById(R.id.tv_gps_hint);
        if(gpsHintView!=null){
            gpsHintView.setText(ResourceUtils.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }
    }

    /**
     * 点击下一步按钮
     */
    @Override
    public void onClickNext() {
        super.onClickNext();
        String pwd = pwdEdit.getText().toString();
        // The password is stored under the raw SSID before moving on, so the next visit to this
        // step for the same network fills it in again.
        if (ssid != null) {
            pwdManager.savePassword(ssid, pwd);
            ((LinkDeviceAddActivity) getActivity()).setCurrentSsid(pwd);
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
        }
    }

    /**
     * 点击上一步按钮
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // When the device manager already has devices, the whole activity is closed; otherwise the
        // flow returns to the device-search step.
        if (UpnpDeviceManager.getInstance().hasDevices()) {
            ActivityStack.getInstance().finishActivity(getActivity());
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_input_pwd_doss, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only WIFI_STATE_CHANGED_ACTION is watched, which reports the Wi-Fi radio being turned on
        // or off.
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        if (!receiverRegistered) {
            // From Android 14 on, the three-argument registerReceiver with an explicit export flag
            // is used.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
            }
            receiverRegistered = true;
        }
        pwdManager = new PasswordStore(getActivity());
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null)
                return;
            // "wifi_state" is the key of WifiManager.EXTRA_WIFI_STATE; a missing extra reads as 0,
            // which is not WIFI_STATE_ENABLED, so the broadcast is ignored.
            int wifiState = intent.getIntExtra("wifi_state", 0);

            if(wifiState == WifiManager.WIFI_STATE_ENABLED){
                WifiInfo currWifi = NetworkUtils3.getWifiInfo();

                if (currWifi == null) {
                    return;
                }
                // Overwrites the shared ssid field, so a later next click saves under this
                // network; the password field itself is not refilled here.
                ssid = currWifi.getSSID();
                if (ssid == null) {
                    return;
                }
                String newSSID = NetworkUtils3.stripQuotes(ssid);
                routerNameView.setText(ResourceUtils.getString("Your router's name is") + "  " + newSSID);
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            // The receiver stays registered from onCreate until onDestroy, also while the fragment
            // is paused.
            getActivity().unregisterReceiver(wifiStateReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
            }
            receiverRegistered = true;
        }
        // Refreshing on each resume picks up changes made in the location settings or to the Wi-Fi
        // connection while away.
        refreshWifiStatus();
    }
}
