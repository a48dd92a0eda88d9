/*
 * Collects the home Wi-Fi password before the WPS step. It prefills the current SSID and any
 * password saved for it in PasswordStore. Next saves the typed password under that SSID, hands it
 * to the activity and moves to LINK_STEP_WPS. A Wi-Fi state receiver, registered in onResume and
 * removed in onPause, disables Next while Wi-Fi is off. When Wi-Fi is on again, it reloads the
 * SSID and password. A static SmartLinkManager is recreated on each initView and stopped in
 * onDestroy. The fragment also observes UpnpManager from onCreate to onDestroy, but its update
 * handler does nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidwiimusdk.library.smartlinkver2.SmartLinkManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.android.UpnpManager;

import storage.PasswordStore;

import app.resources3.ResourceUtils;

public class FragEasyLinkInputPwd extends FragEasyLinkBackBase implements Observer {

    public FragEasyLinkInputPwd() {
    }

    private void applyTextColors() {
        wifiNameText.setTextColor(0xff000000);
        if (warningText != null)
            warningText.setTextColor(0xff000000);
    }

    protected void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager & inputMethodManager.isActive()) {
            // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, which leaves a keyboard the user
            // opened explicitly in place.
            inputMethodManager.hideSoftInputFromWindow(
                    passwordEdit.getWindowToken(), 2);
        }
    }

    public void bindSlots() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty field is saved and passed on as an empty string.
                String password = passwordEdit.getText().toString();
                // When no SSID was read, nothing is stored, but the password still goes to the
                // activity.
                if (currentSsid != null)
                    passwordStore.savePassword(currentSsid, password);
                ((LinkDeviceAddActivity)getActivity()).setCurrentSsid(password);
                ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
            }
        });

        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton button, boolean bChecked) {
                // Swapping the input type resets the caret, so the field regains focus and the
                // caret moves to the end; for "abc" the selection becomes 3.
                hideKeyboard();
                if (bChecked)
                {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
    }

    public void initUtils() {
        applyTextColors();
        updateTheme();
    }

    public void initView() {
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        wifiNameText = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
        warningText = (TextView) rootView.findViewById(R.id.vwarningHint);

        passwordEdit = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        nextButton = (TextView) rootView.findViewById(R.id.vtxt_connect);

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(ResourceUtils.getString("adddevice_Next"));

        String strInfo = ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password");
        SpannableString hint=new SpannableString(strInfo);
        // The span sets 13 dip over the whole hint only, so typed text keeps the field's own size.
        AbsoluteSizeSpan ass=new AbsoluteSizeSpan(13,true);
        hint.setSpan(ass, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordEdit.setHint(new SpannedString(hint));

        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Next"));
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Wi_Fi_Info").toUpperCase());
        showNextViewInVisible(rootView, false);
        showHeaderTitleView(rootView, true);

        // The manager is static and shared across instances, so any earlier one is stopped before
        // a new one is made, leaving at most one running.
        if (smartLinkManager != null) {
            smartLinkManager.stop();
            smartLinkManager = null;
        }
        smartLinkManager = new SmartLinkManager(getActivity());

        // 获取当前的ssid的密码
        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        if (wifiInfo != null)
            currentSsid = wifiInfo.getSSID();
        if (currentSsid != null) {
            String password = passwordStore.getPassword(currentSsid);
            // When no password is stored, the field shows whatever getPassword returns for that
            // SSID.
            passwordEdit.setText(password);
            String ssidName = WAApplication.stripQuotes(currentSsid);
            wifiNameText.setText(ssidName);
        }

        // Keeps the Next button visible above the soft keyboard while the password is typed.
        ScreenUtils.adjustScrollForKeyboard(rootView, nextButton);
    }

    public void onClickPrev() {
        super.onClickPrev();
        // The static flag picks the back target: the device-search step, or closing the whole
        // activity.
        if (LinkDeviceAddActivity.fromLinkLoader)
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        else
            getActivity().finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        UpnpManager.getInstance().addObserver(this);
        // Created here and not in initView, so it exists before initView and the receiver first
        // read from it.
        passwordStore = new PasswordStore(getActivity());
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.frag_link_input_pwd, null);
        }
        initView();
        bindSlots();
        initUtils();

        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    public void onDestroy() {
        UpnpManager.getInstance().deleteObserver(this);
        UpnpManager.getInstance().deleteObserver(this);
        if (smartLinkManager != null)
        {
            smartLinkManager.stop();
            smartLinkManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; every pause follows a resume, so the receiver
        // is registered here.
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android 14 and later expect an explicit export flag on receivers registered at runtime;
        // older releases use the two-argument form.
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
        }
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
    }

    public void updateTheme() {
        // Guards against a call before inflation; from initUtils the view always exists.
        if (rootView == null) {
            return;
        }

        Drawable drawable = ResourceUtils.getDrawable(WAApplication.instance,
                0, "icon_easylink_inputpwd_bg");
        // If the theme has no background image, the page falls back to plain white.
        if (drawable == null) {
            rootView.setBackgroundColor(0xffffffff);
        } else {
            rootView.setBackgroundDrawable(drawable);
        }

    }

    private View rootView = null;
    private TextView wifiNameText = null;
    private TextView warningText = null;
    private TextView nextButton = null;
    private EditText passwordEdit = null;
    private TextView statusText = null;
    private ToggleButton passwordToggle = null;

    private AnimationDrawable loadingAnimation = null;

    private String currentSsid = null;

    private PasswordStore passwordStore = null;

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (context == null) return;
            // "wifi_state" is WifiManager.EXTRA_WIFI_STATE; 1 is WIFI_STATE_DISABLED and 3 is
            // WIFI_STATE_ENABLED. The default 0 (disabling) and 2 (enabling) pass the first test
            // but not the second, so they change nothing.
            int wifiState = intent.getIntExtra("wifi_state", 0);
            if (wifiState != 1) {
                if (wifiState == 3) {
                    if (!nextButton.isEnabled())
                    {
                        nextButton.setEnabled( true );
                    }
                    WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
                    if (wifiInfo == null) {
                        return;
                    }
                    // The field is updated here too, so a later Next saves the password under the
                    // newly connected network.
                    currentSsid = wifiInfo.getSSID();
                    if (currentSsid == null) {
                        return;
                    }
                    String password = passwordStore.getPassword(currentSsid);
                    passwordEdit.setText(password);
                    // The key stays quoted for PasswordStore; only the displayed name is stripped.
                    String ssidName = NetworkUtils3.stripQuotes(currentSsid);
                    wifiNameText.setText(ssidName);
                }
            } else if (nextButton.isEnabled()) {
                nextButton.setEnabled( false );
            }
        }
    };

    private IntentFilter wifiStateFilter;

    public static SmartLinkManager smartLinkManager = null;
}
