/*
 * Runs the step where the user picks the Wi-Fi network the selected speaker should join and enters
 * its password. Each resume shows the scan panel and waits 5 s. If the phone has no Wi-Fi or
 * Ethernet link, the fragment pops back; otherwise it asks the device for its current network and
 * its AP scan, filters and sorts the list, and preselects the device's network. Continue saves the
 * typed password per SSID and sends both through ApConnectAction. ConnectApCallback and
 * WaitForConnectionRunnable then call waitForConnection, which polls until the phone rejoins that
 * network and the device reappears, or gives up after 45 s.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.WifiConnectListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.WifiConfigApplier;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;

import storage.PasswordStore;

import app.resources3.ResourceIds;

import app.resources3.ResourceUtils;

import config.ThemeColors;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

/**
 * 连接智能音响AP页面
 *
 */
public class FragFabriqEasyLinkConnWiFi extends FragEasyLinkBackBase implements OnClickListener {
    private View rootView = null;

    private TextView titleText = null;
    private TextView connectTipText = null;
    private TextView returnHintText = null;
    private TextView selectNetworkText = null;
    private TextView passwordHintText = null;
    private ImageView stepOneImage = null;
    private ImageView stepTwoImage = null;
    private ImageView stepThreeImage = null;
    private ImageView stepFourImage = null;
    private ImageView stepFiveImage = null;

    private Button prevButton = null;
    private Button continueButton = null;

    private EditText passwordInput = null;

    private RelativeLayout connectStepLayout = null;
    private RelativeLayout scanStepLayout = null;

    private ListView apListView = null;

    private ToggleButton passwordToggle = null;

    private Resources resources = null;
    private Drawable showPasswordIcon = null;
    private Drawable hidePasswordIcon = null;

    /**
     * Keyed by the hex-decoded SSID text. fillSavedPassword and scanNetworks read from it, and the
     * Continue handler writes to it.
     */
    private PasswordStore passwordStore;
    private WifiConnector wifiScanner;
    private WifiConnectListAdapter scanAdapter;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment.
     * startScanStep and ConnectApCallback use it for delayed steps, and the Timer in
     * waitForConnection posts navigation through it.
     */
    Handler uiHandler = new Handler();

    View bottomBar;

    /**
     * Only message 0 is handled. startScanStep sends it when the phone has no Wi-Fi or Ethernet
     * link, and it pops this fragment only while it is still attached to an activity.
     */
    private Handler backHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (FragFabriqEasyLinkConnWiFi.this.getActivity() != null)
                    FragFabriqEasyLinkConnWiFi.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, but initView, bindSlots and
        // initUtils still run every time. Listeners, the adapter and the helpers are therefore
        // rebuilt on the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_conn_wifi, null);
        }

        // Order matters: bindSlots needs the views and scanAdapter that initView creates, and
        // initUtils restyles the text initView sets on connectTipText.
        initView();

        bindSlots();

        initUtils();

        return rootView;
    }

    public void initView() {
        titleText = ((TextView) rootView.findViewById(R.id.vtxt_title));
        connectTipText = ((TextView) rootView.findViewById(R.id.vtxt11));
        returnHintText = ((TextView) rootView.findViewById(R.id.vtxt12));

        selectNetworkText = ((TextView) rootView.findViewById(R.id.vtxt21));
        passwordHintText = ((TextView) rootView.findViewById(R.id.vtxt22));

        stepOneImage = ((ImageView) rootView.findViewById(R.id.vimg1));
        stepTwoImage = ((ImageView) rootView.findViewById(R.id.vimg2));
        stepThreeImage = ((ImageView) rootView.findViewById(R.id.vimg3));

        prevButton = ((Button) rootView.findViewById(R.id.veasy_link_prev));
        continueButton = ((Button) rootView.findViewById(R.id.vbtn1));

        passwordInput = ((EditText) rootView.findViewById(R.id.vedit21));

        connectStepLayout = ((RelativeLayout) rootView.findViewById(R.id.vlayout1));
        scanStepLayout = ((RelativeLayout) rootView.findViewById(R.id.vlayout2));

        apListView = ((ListView) rootView.findViewById(R.id.vlist));

        passwordToggle = ((ToggleButton) rootView.findViewById(R.id.pwd_shower));
        resources = WAApplication.instance.getResources();
        bottomBar = rootView.findViewById(R.id.easy_link_fabriq_step_btm);

        titleText.setText(ResourceUtils.formatText(ResourceUtils.getString("adddevice_setup")));
        prevButton.setVisibility(View.INVISIBLE);

        // This header string is inserted into the formatted instruction. initUtils then styles
        // fixed character offsets of the resulting text.
        String wifiSettingsText = ResourceUtils.getString("Device_name_header");
        connectTipText
                .setText(String.format(ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), wifiSettingsText));
        returnHintText.setText(ResourceUtils.getString("Return to this App to continue."));

        selectNetworkText.setText(ResourceUtils.getString("Select your Wifi Network."));

        passwordInput.setHint(ResourceUtils.getString("adddevice_Password"));
        passwordHintText.setText(ResourceUtils.getString("adddevice_Please_enter_the_password") + "...");

        continueButton.setText(ResourceUtils.getString("adddevice_Continue").toUpperCase());

        // scanAdapter must exist before bindSlots registers its item listener on it.
        passwordStore = new PasswordStore(getActivity());
        wifiScanner = new WifiConnector(getActivity());
        scanAdapter = new WifiConnectListAdapter(getActivity());
    }

    public void bindSlots() {
        passwordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it. An icon is swapped
                // only when updateTheme found one.
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (showPasswordIcon != null)
                        passwordToggle.setBackgroundDrawable(showPasswordIcon);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (hidePasswordIcon != null)
                        passwordToggle.setBackgroundDrawable(hidePasswordIcon);
                }

                // Focus returns to the field and the cursor is set after the last character, for
                // example position 8 for an eight-character password.
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

        prevButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        scanAdapter.setListener(new WifiConnectListAdapter.ApItemClickListener() {

            @Override
            public void onItemClick(int position) {

                // A tap marks the row as selected, redraws the list and fills in any stored
                // password for that network.
                if (scanAdapter != null) {
                    scanAdapter.setSelectedPosition(position);
                    scanAdapter.notifyDataSetChanged();

                    ApScanItem item = (ApScanItem) scanAdapter.getScanResults().get(position);

                    fillSavedPassword(item);
                }

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordInput.getText().toString();

                // If the list is missing or the selection is out of range, nothing is saved or
                // sent. For example, selection 3 with only 3 results returns here.
                List results = scanAdapter.getScanResults();
                int selected = scanAdapter.getSelectedPosition();
                if (results == null || selected < 0 || selected >= results.size())
                    return;
                ApScanItem item = (ApScanItem) results.get(selected);
                String ssid = ByteStringUtils.decodeHexString(item.SSID);
                // The password is stored before sending, so it is kept even if the device later
                // reports failure.
                passwordStore.savePassword(ssid, password);

                connectAp(item, password);
            }
        });
    }

    public void initUtils() {
        bottomBar.setBackgroundColor(ThemeColors.toolbarColor);
        SpannableStringBuilder builder = new SpannableStringBuilder(connectTipText.getText().toString());
        int textColor = ThemeColors.highlightColor;
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(textColor);
        // Characters 10 through 23 get the colour, an underline and a tap that opens Wi-Fi
        // settings (the end index 24 is exclusive). The text must be at least 24 characters long,
        // or setSpan throws.
        builder.setSpan(textColorSpan, 10, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        builder.setSpan(underlineSpan, 10, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        WifiSettingsLinkSpan clickableSpan = new WifiSettingsLinkSpan(this);
        builder.setSpan(clickableSpan, 10, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        connectTipText.setMovementMethod(LinkMovementMethod.getInstance());
        connectTipText.setText(builder);

        updateTheme();
    }

    private void connectAp(final ApScanItem item, final String password) {
        // This loading message stays until ConnectApCallback replaces it on success or dismisses
        // it on failure.
        this.showLoadingView(ResourceUtils.getString("going on configuring router "));
        ApConnectAction.connectAp(WAApplication.instance.selectedDevice, item, password, new ConnectApCallback(this, item, password));
    }

    private void fillSavedPassword(ApScanItem item) {
        // For networks whose Encry is "NONE", the field is left as it is. If no password is
        // stored, the field is cleared.
        if (!item.Encry.equals("NONE")) {
            String ssid = ByteStringUtils.decodeHexString(item.SSID);
            String password = passwordStore.getPassword(ssid);

            if (password == null)
                password = "";

            passwordInput.setText(password);
        }
    }

    private void scanNetworks() {
        // With no selected device, nothing is scanned and no loading view is shown.
        if (WAApplication.instance.selectedDevice == null)
            return;

        showLoadingView();
        // The scan takes two stages: refresh the device properties to learn which network it is
        // on, then request its AP list.
        DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice, new DeviceSettingAction.PropertyCallback() {

            @Override
            public void onSuccess(String status, final DeviceProperty property) {
                // essid holds the device's current network as hex. It is decoded to compare with
                // the decoded SSIDs of the scan.
                final String deviceSsid = ByteStringUtils.decodeHexString(property.essid);

                DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.ApScanCallback() {
                    private int attempts = 0;

                    @Override
                    public void onSuccess(String status, List scanResults) {
                        attempts = 0;

                        boolean currentApFound = false;
                        for (int k = 0; k < scanResults.size(); k++) {
                            String ssid = ByteStringUtils.decodeHexString(((ApScanItem) scanResults.get(k)).SSID);
                            if (deviceSsid.equals(ssid)) {
                                currentApFound = true;
                                break;
                            }
                        }

                        // If the device's own network is missing from the scan, a placeholder is
                        // put first, using the raw hex essid as its SSID. Its RSSI of 100 sorts it
                        // ahead of any entry with a lower RSSI.
                        if ((!currentApFound) && (deviceSsid != null) && (deviceSsid.length() > 0)) {
                            ApScanItem currentAp = new ApScanItem();
                            currentAp.SSID = property.essid;
                            currentAp.BSSID = "00:00:00:00:00:01";
                            currentAp.RSSI = 100;
                            currentAp.Channel = 1;
                            currentAp.Auth = "OPEN";
                            currentAp.Encry = "";
                            scanResults.add(0, currentAp);
                        }

                        // Entries whose BSSID NetworkUtils3.isDeviceMac accepts are dropped. All
                        // other entries keep their scan order for the sort below.
                        List templist = new ArrayList();
                        for (int k = 0; k < scanResults.size(); k++) {
                            ApScanItem scanItem = (ApScanItem) scanResults.get(k);
                            String ssid = ByteStringUtils.decodeHexString(((ApScanItem) scanResults.get(k)).SSID);

                            if (!NetworkUtils3.isDeviceMac(((ApScanItem) scanResults.get(k)).BSSID)) {
                                templist.add(scanItem);
                            }
                        }

                        // Swap sort: each slot j ends with the strongest remaining RSSI, so RSSI
                        // 40, 70, 55 becomes 70, 55, 40. Equal RSSI values are ordered by the raw
                        // hex SSID string, larger first.
                        ApScanItem[] itemArray = (ApScanItem[]) templist.toArray(new ApScanItem[0]);
                        for (int j = 0; j < itemArray.length; j++)
                            for (int k = j; k <= itemArray.length - 1; k++) {
                                if (itemArray[j].RSSI < itemArray[k].RSSI) {
                                    ApScanItem temp = itemArray[j];
                                    itemArray[j] = itemArray[k];
                                    itemArray[k] = temp;
                                } else if (itemArray[j].RSSI == itemArray[k].RSSI) {
                                    if (itemArray[j].SSID.compareTo(itemArray[k].SSID) < 0) {
                                        ApScanItem temp = itemArray[k];
                                        itemArray[k] = itemArray[j];
                                        itemArray[j] = temp;
                                    }
                                }
                            }

                        // Arrays.asList returns a fixed-size list backed by itemArray, and the
                        // adapter receives that list.
                        List list = Arrays.asList(itemArray);
                        scanAdapter.setScanResults(list);
                        scanAdapter.setCurrentSsid(deviceSsid);

                        // Searches for the device's current network, comparing decoded SSIDs after
                        // WAApplication.stripQuotes on both sides.
                        String currentSsid = deviceSsid;
                        boolean found = false;
                        int pos = 0;
                        for (; pos < (list == null ? 0 : list.size()); ++pos) {
                            ApScanItem result = (ApScanItem) list.get(pos);
                            String ssid = ByteStringUtils.decodeHexString(result.SSID);

                            boolean isConnected = WAApplication.stripQuotes(currentSsid).equals(WAApplication.stripQuotes(ssid));
                            if (isConnected) {
                                found = true;
                                break;
                            }
                        }

                        // When the device's network is in the list, it is preselected and its
                        // stored password, or an empty string, is put in the field.
                        if (found) {
                            ApScanItem selectedAp = ((ApScanItem) list.get(pos));
                            String password = passwordStore.getPassword(ByteStringUtils.decodeHexString(selectedAp.SSID));
                            if (password == null)
                                password = "";

                            passwordInput.setText(password);
                        } else {
                            // Otherwise row 0 is selected, which is the strongest entry after
                            // sorting. With an empty list, position 0 is still set although no row
                            // exists.
                            pos = 0;
                        }

                        scanAdapter.setSelectedPosition(pos);

                        ((Activity) apListView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // runOnUiThread runs this at once when already on the UI thread,
                                // and otherwise posts it there.
                                apListView.setAdapter(scanAdapter);
                            }
                        });
                        dismissLoadingView();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // The same callback object is passed again, so attempts counts across
                        // tries and is reset to 0 only on success. Failures with attempts 0
                        // through 3 each retry, giving four retries; the fifth failure dismisses
                        // the loading view.
                        if (attempts <= 3) {
                            attempts += 1;
                            try {
                                // Blocks whichever thread delivered the failure for 2 s before the
                                // next scan request.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, this);
                        } else {
                            dismissLoadingView();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed property refresh is not retried; the loading view is dismissed and the
                // list stays as it was.
                dismissLoadingView();
            }
        });
    }

    /**
     * Called by WaitForConnectionRunnable after the device accepts the credentials. It polls on a
     * Timer thread to confirm the phone rejoined the chosen network and the device is visible
     * again.
     */
    final void waitForConnection(final String selectedDeviceUuid, final ApScanItem selectedAp,
                                 final String password) {
        final String ssid = ByteStringUtils.decodeHexString(selectedAp.SSID);
        final WifiConfigApplier wifiConfigApplier = new WifiConfigApplier(WAApplication.instance);
        // The 45 s limit is measured from here, not from the first tick.
        final long startTime = System.currentTimeMillis();

        final Timer timer = new Timer();

        // The first tick runs after 3 s and then every 3 s. All branches run on the Timer thread,
        // and navigation is posted to uiHandler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks land near 3, 6 … 45 s, so the failure branch first runs around the 48 s
                // tick. The timer is then cancelled and the flow goes back to the device-settings
                // step.
                if (System.currentTimeMillis() - startTime > 45 * 1000) {
                    timer.cancel();
                    dismissLoadingView();
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("configure failure"));
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LinkDeviceAddActivity) FragFabriqEasyLinkConnWiFi.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                        }
                    });
                    return;
                }

                // Both conditions are needed: the phone must be on the chosen SSID, and
                // UpnpDeviceManager must know the device by its uuid. If the device is not found
                // yet, the timer keeps polling.
                if (WifiConnector.isConnectedToSsid(WAApplication.instance, ssid)) {
                    final DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(selectedDeviceUuid);
                    if (item != null) {
                        timer.cancel();
                        WAApplication.instance.selectedDevice = item;
                        // After a 1 s delay the selected device is handed to LinkDeviceAddActivity
                        // and the success step is shown. It is added with the back stack flag set
                        // to true.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger2.e("EZLINK", "FragEasySpeakerWirelesses device = " + item.ssidName);

                                ((LinkDeviceAddActivity) FragFabriqEasyLinkConnWiFi.this.getActivity()).setSelectedDevice(item);
                                dismissLoadingView();
                                WAApplication.instance.showDialogTip(FragFabriqEasyLinkConnWiFi.this.getActivity(), true, ResourceUtils.getString("Configure Successfully"));
                                ((LinkDeviceAddActivity) FragFabriqEasyLinkConnWiFi.this.getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS, true);
                            }
                        }, 1000);
                    }
                } else {
                    // While the phone is on another network, each tick tries to move it onto the
                    // chosen one.
                    WifiConfiguration wconfig = WifiConfigUtils.findConfiguredNetwork(WAApplication.instance, ssid);

                    // Without a saved configuration, one is built from the phone's scan result
                    // using the detected security type and the typed password. If the phone has no
                    // scan result for that SSID, nothing happens on this tick.
                    if (wconfig == null) {
                        ScanResult scanResult = wifiScanner.findScanResult(ssid);
                        if (scanResult != null) {
                            int security = WifiConfigUtils.getSecurityType(scanResult);
                            Logger2.e("EZLINK", "wconfig == null security: " + security);

                            wconfig = wifiConfigApplier.createWifiConfig(ssid, password, security);
                            wifiConfigApplier.addNetwork(wconfig);
                        }
                    } else {
                        // A saved configuration for the SSID is used as is; the typed password is
                        // not applied to it.
                        wifiConfigApplier.connectNetwork(wconfig);
                    }
                }
            }
        }, 3000, 3000);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    @Override
    public void onClickPrev() {
        // Leaves this step by popping the fragment, and only while it is attached to an activity.
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Every resume restarts the scan step, so returning from Wi-Fi settings rescans after the
        // 5 s wait.
        super.onResume();

        startScanStep();
    }

    private void startScanStep() {
        // The connect-step layout is hidden and the network list with the password field is shown.
        this.connectStepLayout.setVisibility(View.GONE);
        this.scanStepLayout.setVisibility(View.VISIBLE);
        showLoadingView();

        // After 5 s the phone's link is checked. If there is no Wi-Fi or Ethernet, backHandler
        // leaves the page; otherwise the device scan starts.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
                if (NetworkUtils3.isWifiOrEthernetConnected()) {
                    scanNetworks();
                } else {
                    backHandler.sendEmptyMessage(0);
                }
            }
        }, 5000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window when the keyboard opens instead of resizing the layout.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    /**
     * Loads the step images, password icons and Continue button background. Missing drawables fall
     * back to a transparent background or leave the current one.
     */
    public void updateTheme() {
        Drawable drawable = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "launchflow_help_fabriq_001");
        if (drawable != null) {
            stepOneImage.setImageDrawable(drawable);
        } else {
            stepOneImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // The decoded bitmap is cached in WAApplication under its name, so the raw resource is
        // decoded only on a cache miss.
        Bitmap bitmap = WAApplication.instance.getBitmapFromCache("deviceaddflow_directlyconnecttips_001_fabriq");
        if (bitmap == null) {
            bitmap = BitmapUtils
                    .decodeRawBitmap(
                            WAApplication.instance.getResources(),
                            ResourceIds.getResourceId("deviceaddflow_directlyconnecttips_001_fabriq"));
            WAApplication.instance.putBitmapCache("deviceaddflow_directlyconnecttips_001_fabriq", bitmap);
        }

        if (bitmap != null) {
            stepTwoImage.setImageBitmap(bitmap);
        } else {
            stepTwoImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        drawable = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "launchflow_help_fabriq_002");
        if (drawable != null) {
            stepThreeImage.setImageDrawable(drawable);
        } else {
            stepThreeImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        showPasswordIcon = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_004");
        hidePasswordIcon = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_003");

        // Applies the icon that matches the toggle's current state, because the change listener
        // only sets it on later changes.
        if (passwordToggle.isChecked()) {
            if (showPasswordIcon != null) passwordToggle.setBackgroundDrawable(showPasswordIcon);
        } else {
            if (hidePasswordIcon != null) passwordToggle.setBackgroundDrawable(hidePasswordIcon);
        }

        Drawable buttonIcon = ResourceUtils.wrapDrawable(resources.getDrawable(R.drawable.alexa_button8));
        // Tinting happens only when a color state list could be built from progressColor and
        // seekBarColor.
        ColorStateList textColors = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (textColors != null) {
            buttonIcon = ResourceUtils.tintDrawable(buttonIcon, textColors);
        }
        if (buttonIcon != null) {
            if (continueButton != null) {
                continueButton.setBackgroundDrawable(buttonIcon);
            }
        }
    }

    /**
     * The clickable part of connectTipText that sends the user to the system Wi-Fi settings.
     */
    class WifiSettingsLinkSpan extends ClickableSpan implements OnClickListener {
        private OnClickListener clickListener;

        public WifiSettingsLinkSpan(OnClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View widget) {
            // The stored clickListener is not called; a tap always starts the system Wi-Fi
            // settings screen.
            FragFabriqEasyLinkConnWiFi.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The link is drawn in color_44a1dc and underlined whenever the span is drawn.
            ds.setColor(FragFabriqEasyLinkConnWiFi.this.resources.getColor(R.color.color_44a1dc));
            ds.setUnderlineText(true);
        }
    }


}
