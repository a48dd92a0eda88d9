/*
 * Runs the network-choice step of device setup. It asks the selected device for its current
 * network and the access points it sees, lists them strongest first, and lets the user pick one
 * and enter a password. Clicking an entry asks the device to join that router through
 * ApConnectAction; DirectConnectCallback, WifiSwitchTask and OnWifiSwitchedRunnable then wait for
 * the phone to reach that network and lead on to alias, Alexa or EVNONEX setup. The Continue
 * button instead moves LinkDeviceAddActivity to its network-config step.
 * LinkDeviceAddActivity.selectedApScanItem holds the chosen entry for all these paths, and the
 * main-looper handler carries callback work to the UI thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.WifiScanAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ActivityVolumeHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.WifiConfigApplier;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.PasswordDialog;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragEvnonexReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

import app.evnonex.EvnonexAccount;

import app.resources3.ResourceUtils;

import alexa.AlexaAccountApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

import storage.PasswordStore;

public class FragEasyLinkNewConnectNetwork extends FragEasyLinkBackBase {
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance.
     * initView looks every other view up again from it.
     */
    private View rootView = null;

    RelativeLayout relayoutBg;
    public RefreshLayout refreshLayout;
    private ListView listView;
    private WifiScanAdapter adapter;
    private ImageView wifiMidBox = null;
    private ImageView loadingImage;
    private ToggleButton pwdShowerToggle;
    private Button settingPwdButton;
    private TextView devNameView;
    private TextView cancelAllView;
    private TextView networkHintView;
    private EditText passwordEdit;
    private String inputPassword;

    private AnimationDrawable loadingAnimation = null;
    /**
     * Created in initUtils and keyed by the decoded SSID. The password dialog, fillSavedPassword,
     * connectWithPassword and wifiCallbackListener read or write it.
     */
    private PasswordStore passwordStore;
    /**
     * Created in onCreate and keyed by the raw hex SSID of the ApScanItem. The Continue button
     * writes it and highlightCurrentNetwork reads it, so passwords here are not shared with
     * passwordStore.
     */
    private PasswordStore savedPasswordStore;
    Resources resources = WAApplication.instance.getResources();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window so that the focused password field stays visible above the
        // soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        savedPasswordStore = new PasswordStore(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent and reused on later calls. The setup calls
        // below still run on every call, so listeners are attached again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_connect_network_new_audiopro, null);
        }
        // activity has to be set before bindSlots, because its listeners use it for dialogs and
        // for runOnUiThread.
        activity = getActivity();
        initView();
        bindSlots();
        initUtils();

        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    TextView passwordHintView = null;
    /**
     * Finds the views of the page and fills in their texts
     */
    public void initView() {
        relayoutBg = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        wifiMidBox = (ImageView) rootView.findViewById(R.id.wifi_midbox);
        devNameView = (TextView)rootView.findViewById(R.id.tv_dev_name);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        passwordHintView = (TextView)rootView.findViewById(R.id.password_hint);
        networkHintView = (TextView)rootView.findViewById(R.id.wifi_network_hint);
        cancelAllView = (TextView)rootView.findViewById(R.id.cancel_all);
        passwordEdit = (EditText)rootView.findViewById(R.id.input_password);
        settingPwdButton = (Button)rootView.findViewById(R.id.setting_pwd);
        pwdShowerToggle = (ToggleButton)rootView.findViewById(R.id.pwd_shower);
        // Most views are optional and checked for null before use. listView and linkImage are used
        // without a check, so the layout must provide them.
        if (passwordEdit != null)
            passwordEdit.setHint(ResourceUtils.getString("adddevice_Please_enter_router_password"));

        if (cancelAllView != null) {
            cancelAllView.setText(ResourceUtils.toUpperCaseLabel(ResourceUtils.getString("adddevice_Cancel_setup")));
        }

        if (networkHintView != null) {
            networkHintView.setText(ResourceUtils.getString("adddevice_Select_your_Wi_Fi_Network_"));
        }

        if (settingPwdButton != null) {
            settingPwdButton.setText(ResourceUtils.getString("adddevice_Continue"));
        }

        if (passwordHintView != null) {
            passwordHintView.setText(ResourceUtils.getString("adddevice_Password"));
        }

        // The loading image animates only when its drawable is an AnimationDrawable, and then it
        // is set to loop.
        if (loadingImage != null && loadingImage.getDrawable() != null) {
            if (loadingImage.getDrawable() instanceof AnimationDrawable) {
                loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                if (loadingAnimation != null) {
                    loadingAnimation.setOneShot(false);
                    loadingAnimation.start();
                }
            }
        }
        linkImage = rootView
                .findViewById(R.id.link);
        TextView textlabel=rootView.findViewById(R.id.tv_label1);
        if(textlabel!=null) {
            textlabel.setText(ResourceUtils.getString("select network"));
        }
        TextView textlabe2=rootView.findViewById(R.id.tipaudiopro);
        if(textlabe2!=null) {
            textlabe2.setText(ResourceUtils.getString("Choose your home network:"));
        }

        // The link image's drawable is cast without a check, so it must be an AnimationDrawable.
        // The animation starts now but stays hidden until a list entry is clicked.
        AnimationDrawable ad = (AnimationDrawable) linkImage.getDrawable();
        ad.start();
        linkImage.setVisibility(View.INVISIBLE);

        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);
        String title = ResourceUtils.getString("adddevice_SELECT_NETWORK");
        setHeaderTitle(rootView, title);
    }

    /**
     * Polls for the selected device to reappear among the UPnP master devices under the same SSID
     * name as the device field. When it is found, the alias screen opens or the activity closes.
     * The first try runs at once and each later one 3 s after the last.
     */
    private final class ConfigRollbackTimer extends Timer {
        private int maxAttempts = 5;
        AtomicInteger attemptCounter = new AtomicInteger(0);
        private boolean rollbackEnabled = false;

        public ConfigRollbackTimer(final int maxAttempts) {
            this.maxAttempts = maxAttempts;
        }

        public void setRollbackEnabled(final boolean rollbackEnabled) {
            this.rollbackEnabled = rollbackEnabled;
        }

        public void startPolling() {
            // A delay of 0 and a period of 3000 ms run the task immediately and then every 3 s on
            // this Timer's own thread.
            this.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The counter is raised before the test, so with maxAttempts 5 the runs at 0,
                    // 3, 6 and 9 s search, and the fifth run at 12 s gives up with the
                    // rollback-failure tip.
                    if (attemptCounter.addAndGet(1) < maxAttempts) {
                        showLoadingView(ResourceUtils.getString("ezlink_config_check_alias"));

                        final DeviceItem found = WAApplication.instance.selectedDevice;
                        Collection<DeviceItem> avaible = UpnpDeviceManager.getInstance().getMasterDeviceItems();
                        for (final DeviceItem deviceItem : avaible) {
                            // Names are compared with quotes stripped, against the device captured
                            // in initUtils. The matching entry becomes the selected device.
                            if ((deviceItem != null) && WAApplication.stripQuotes(deviceItem.ssidName).equals(WAApplication.stripQuotes(device.ssidName))) {
                                WAApplication.instance.selectedDevice = deviceItem;
                                // 停止轮询
                                this.cancel();
                                ConfigRollbackTimer.this.cancel();
                                dismissLoadingView();

                                final DeviceItem newDevice = WAApplication.instance.selectedDevice;
                                if (newDevice != null) {
                                    // A device name equal to its SSID name, or a blank name, opens
                                    // AliasSettingActivity before this activity closes. Any other
                                    // name just closes the activity.
                                    if (newDevice.ssidName.equals(newDevice.Name) || newDevice.Name.trim().length() == 0) {
                                        startActivity(new Intent(getActivity(), AliasSettingActivity.class));
                                        getActivity().finish();
                                    } else {
                                        getActivity().finish();
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        // As in the match branch, the TimerTask and its timer are both cancelled,
                        // which stops further runs and ends the timer thread.
                        cancel();
                        ConfigRollbackTimer.this.cancel();
                        dismissLoadingView();
                        String tips = ResourceUtils.getString("ezlink_config_wifi_rollback_failure");
                        WAApplication.instance.showDialogTip(getActivity(), true, tips);
                    }
                }
            }, 0, 3000);
        }
    }

    /**
     * Does nothing before the view exists. Otherwise it recolours the step from ThemeColors, tints
     * the show-password toggle and the Continue button, and hides the cancel text.
     */
    public void updateTheme() {
        if (rootView == null)
            return;
        applyStepTheme(rootView);

        TextView hintView = (TextView) rootView.findViewById(R.id.wifi_network_hint);
        if (hintView != null)
            hintView.setTextColor(ThemeColors.cardBackgroundColor);

        if (passwordHintView != null)
            passwordHintView.setTextColor(ThemeColors.cardBackgroundColor);

        Drawable wrapDrawable = ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_pwd_shower_2));
        wrapDrawable = ResourceUtils.tintDrawable(wrapDrawable, ResourceUtils.createSelectedColorStateList(
                ThemeColors.selectedTextColor, ThemeColors.selectedTextColor));

        if (pwdShowerToggle != null && wrapDrawable != null)
            pwdShowerToggle.setBackground(wrapDrawable);

        wrapDrawable= ResourceUtils.mutateDrawable(resources.getDrawable(R.drawable.btn_background));
        // The button tint is skipped when no color state list comes back. The background and text
        // colour are set only when both the drawable and the button exist.
        ColorStateList stateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (stateList != null)
            wrapDrawable = ResourceUtils.tintDrawable(wrapDrawable, stateList);

        if (wrapDrawable != null && settingPwdButton != null) {
            settingPwdButton.setBackground(wrapDrawable);
            settingPwdButton.setTextColor(ThemeColors.menuTextColor);
        }

        if (passwordEdit != null)
            passwordEdit.setTextColor(ThemeColors.cardBackgroundColor);

        if (cancelAllView != null) {
            // INVISIBLE keeps the cancel text's layout space, and its click listener from
            // bindSlots stays attached.
            cancelAllView.setVisibility(View.INVISIBLE);
            cancelAllView.setTextColor(ThemeColors.highlightColor);
        }

        rootView.setBackgroundColor(ThemeColors.titleTextColor);
    }

    /**
     * Link animation shown while a connect for a clicked entry is under way. A dialog cancel, a
     * password that is too short, or a failed direct connect hides it again.
     */
    ImageView linkImage;
    String uuid = "";
    /**
     * The selected device as captured by initUtils. ConfigRollbackTimer matches devices against
     * its ssidName.
     */
    DeviceItem device = null;
    /**
     * Shows the device, applies the theme and creates the helper objects
     */
    public void initUtils() {
        //device item
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            if (devNameView != null)
                devNameView.setText(deviceItem.Name);
        }

        //device ssid
        device = deviceItem;
        // The device name written just above is replaced at once by the SSID that NetworkUtils3
        // reports.
        String ssid = NetworkUtils3.getSsid();
        if (devNameView != null)
            devNameView.setText(ssid);

        // updateTheme reads the views found by initView, so it must run after initView.
        updateTheme();

        passwordStore = new PasswordStore(getActivity());

        // Used for scan-result lookups in the switch tasks and for connecting back to the device
        // in onWifiSwitched.
        wifiManager = new WifiConnector(getActivity());

        ActivityVolumeHelper.setVolumeControl(getActivity());
    }

    Activity activity;

    /**
     * Attaches the listeners for pull-to-refresh, list clicks, cancel, Continue and the
     * show-password toggle. The listeners rely on activity, handler and both password stores, and
     * passwordStore is only set later in initUtils.
     */
    public void bindSlots() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The rescan runs 500 ms later on the handler and passes false, so it never
                    // adds its own loading overlay.
                    refreshing = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanNetworks(false);
                        }
                    }, 500);
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The clicked entry becomes the shared selection that the dialog, the Continue
                // button and the switch callbacks read.
                LinkDeviceAddActivity.selectedApScanItem = ((WifiScanAdapter) listView.getAdapter()).getScanResults().get(pos);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillSavedPassword();
                    }
                });
                // This click already runs on the UI thread, so runOnUiThread runs its block at
                // once while the post above waits in the queue. The password dialog therefore
                // opens before fillSavedPassword fills the page's field.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectWithPasswordDialog(LinkDeviceAddActivity.selectedApScanItem, activity);
                        linkImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        if (cancelAllView != null) {
            cancelAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBackStep();
                }
            });
        }

        if (settingPwdButton != null) {
            settingPwdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a selected entry, the button does nothing.
                    if (LinkDeviceAddActivity.selectedApScanItem != null) {
                        Editable editable = passwordEdit.getText();
                        String password = "";
                        if (editable != null) {
                            password = editable.toString();
                        }

                        if (LinkDeviceAddActivity.selectedApScanItem != null) {
                            // This copy is stored under the hex SSID before any length check.
                            // connectWithPassword stores its own copy under the decoded SSID, and
                            // only when the password has at least 5 characters.
                            savedPasswordStore.savePassword(LinkDeviceAddActivity.selectedApScanItem.SSID, password);
                        }

                        connectWithPassword(LinkDeviceAddActivity.selectedApScanItem, activity);
                    }
                }
            });
        }

        if (pwdShowerToggle != null) {
            pwdShowerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isTurnOn) {
                    hideKeyboard();

                    // Checked shows the password in plain text; unchecked masks it.
                    if (isTurnOn)
                    {
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                    else
                    {
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }

                    // Focus goes back to the field, with the cursor placed after the last
                    // character.
                    passwordEdit.requestFocus();
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            });
            // The field starts in the visible-password state.
            pwdShowerToggle.setChecked(true);
        }
    }

    /**
     * Main-looper handler used to post UI work from callbacks and timers. Any message it handles,
     * such as the empty messages sent by scanNetworks, clears refreshing and stops the swipe
     * spinner.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshing = false;
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    };


    /**
     * Drops pending callbacks and rescans the networks seen by the device
     */
    @Override
    public void onResume() {
        super.onResume();

        // removeCallbacksAndMessages(null) drops everything queued on the handler before a fresh
        // scan with the overlay. This includes delayed rescans, the 20 s EVNONEX timeout and any
        // posted switch steps.
        if (handler != null && getActivity() != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(dismissRunnable);
        }
        scanNetworks(true);
    }


    /**
     * Dismisses the loading view before the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        dismissLoadingView();
        super.onDestroy();
    }

    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadingView();
        }
    };

    /**
     * True from a swipe until the handler's next message. While it is true, scanNetworks adds no
     * loading overlay.
     */
    private boolean refreshing = false;
    /**
     * First reads the device's own network, then the access points the device sees, and fills the
     * list from them. Every path that ends the scan sends an empty message to the handler and
     * dismisses the overlay.
     */
    private void scanNetworks(final boolean showLoading) {
        if (!refreshing && showLoading)
            showLoadingView(ResourceUtils.getString("adddevice_Please_wait"));
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;

        // With no selected device there is nothing to scan; the overlay is removed and any
        // refresh is ended.
        if (deviceItem == null)
        {
            handler.sendEmptyMessage(0);
            dismissLoadingView();
            return;
        }

        // The property's essid is hex-encoded. Its decoded form is both the adapter's current SSID
        // and the selectedSsid used for highlighting.
        DeviceSettingAction.refreshDeviceProperty(deviceItem, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable error) {
                if (handler != null && getActivity() != null) {
                    handler.sendEmptyMessage(0);
                }
                dismissLoadingView();
            }

            @Override
            public void onSuccess(String msg, DeviceProperty deviceProperty) {
                final String ssid = ByteStringUtils.decodeHexString(deviceProperty.essid);
                selectedSsid = ssid;

                DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.ApScanCallback() {
                    // Retries pass this same callback object, so attemptCount carries over from
                    // one retry to the next.
                    int attemptCount = 0;

                    @Override
                    public void onSuccess(String msg, List<ApScanItem> apList) {
                        // The reset lets a later failure on this callback start its retry count
                        // again from zero.
                        attemptCount = 0;
                        if (handler != null && getActivity() != null) {
                            handler.sendEmptyMessage(0);
                        }

                        adapter = new WifiScanAdapter(
                                getActivity());
                        boolean found = false;
                        // Looks for the device's current network among the scanned entries, by
                        // decoded SSID.
                        for (int i = 0; i < apList.size(); ++i) {
                            String apSsid = ByteStringUtils.decodeHexString(apList.get(i).SSID);
                            if (ssid.equals(apSsid)) {
                                found = true;
                                break;
                            }
                        }
                        //notcontain always add
                        if (!found && ssid != null && ssid.length() > 0) {
                            // When the device's network is missing and its name is not empty, an
                            // entry built from the raw essid goes first. Its Encry is an empty
                            // string rather than "NONE", so clicking it still asks for a password.
                            // Its RSSI of 100 keeps it ahead of every entry with a lower RSSI
                            // after sorting.
                            ApScanItem currentItem = new ApScanItem();
                            currentItem.SSID = deviceProperty.essid;
                            currentItem.BSSID = "00:00:00:00:00:01";
                            currentItem.RSSI = 100;
                            currentItem.Channel = 1;
                            currentItem.Auth = "OPEN";
                            currentItem.Encry = "";
                            apList.add(0, currentItem);
                        }
                        List<ApScanItem> lstAll = apList;
                        List<ApScanItem> lstAddAll = new ArrayList<ApScanItem>();
                        // Entries whose BSSID isDeviceMac reports are left out of the list.
                        for(int i=0;i<lstAll.size();i++) {
                            ApScanItem item = lstAll.get(i);
                            String tmp = ByteStringUtils.decodeHexString(apList.get(i).SSID);
                            if(NetworkUtils3.isDeviceMac(apList.get(i).BSSID))
                                continue;
                            lstAddAll.add(item);
                        }
                        // An exchange sort puts the highest RSSI first; equal RSSI is ordered by
                        // the hex SSID string, descending. For RSSI 60 and 80 the 80 entry leads;
                        // for equal RSSI, SSID strings "b" and "a" end up as "b" then "a".
                        ApScanItem[] lstItems = lstAddAll.toArray(new ApScanItem[0]);
                        for (int i = 0; i < lstItems.length; ++i)
                        {
                            for (int j = i; j <= lstItems.length - 1; ++j)
                            {
                                if (lstItems[i].RSSI < lstItems[j].RSSI)
                                {
                                    ApScanItem tmp = lstItems[i];
                                    lstItems[i] = lstItems[j];
                                    lstItems[j] = tmp;
                                }
                                else if (lstItems[i].RSSI == lstItems[j].RSSI)
                                {
                                    // A negative compareTo means the entry at i has the smaller
                                    // string, so the two are swapped and the larger string moves
                                    // earlier.
                                    if (lstItems[i].SSID.compareTo(lstItems[j].SSID) < 0)
                                    {
                                        ApScanItem tmp = lstItems[j];
                                        lstItems[j] = lstItems[i];
                                        lstItems[i] = tmp;
                                    }
                                }
                            }
                        }


                        adapter.setScanResults(Arrays.asList(lstItems));
                        List<ApScanItem> itesTmp = Arrays.asList(lstItems);
                        if(itesTmp!=null){
                            for(ApScanItem apModel:itesTmp){
                                String item = ByteStringUtils.decodeHexString(apModel.SSID);
                                Logger2.log("EZLINK","FragEasyLinkNewConnectNetwork WIFI SSID after translating: " + item);
                            }
                        }

                        adapter.setCurrentSsid(ssid);
                        int i = 0;
                        for (; i < adapter.getScanResults().size(); ++i) {
                            final ApScanItem scanItem = adapter.getScanResults().get(i);
                            String SSID = ByteStringUtils.decodeHexString(ssid);
                            if (WAApplication.stripQuotes(SSID).equals(
                                    WAApplication.stripQuotes(ByteStringUtils.decodeHexString(scanItem.SSID)))) {
                                break;
                            }
                        }
                        ((Activity) listView.getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // The adapter must be set first, because highlightCurrentNetwork
                                // reads the scan results back from listView's adapter.
                                listView.setAdapter(adapter);
                                highlightCurrentNetwork();
                            }
                        });

                        dismissLoadingView();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Allows four retries: attemptCount goes 0→1→2→3→4 while it is at most 3,
                        // each retry after a 2 s sleep on the callback's thread. That makes five
                        // scans in all and 8 s of sleeping before the failure path runs.
                        if (attemptCount <= 3) {
                            attemptCount++;
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, this);
                            return;
                        }

                        if (handler != null && getActivity() != null) {
                            handler.sendEmptyMessage(0);
                        }
                        dismissLoadingView();
                    }
                });
            }
        });
    }

    /**
     * Hides the soft keyboard for the password field's window when the input method reports that
     * it is active.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive())
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Decoded SSID of the device's current network, set by each successful property read in
     * scanNetworks. It stays null until the first one.
     */
    private String selectedSsid;
    /**
     * 根据设备WIFI选定的目标WIFI， 高亮显示目标WIFI
     */
    private void highlightCurrentNetwork()
    {
        // The match uses a local copy of the selectedSsid field; the field itself is only checked
        // for null.
        List<ApScanItem> selectItems = ((WifiScanAdapter) listView.getAdapter()).getScanResults();
        String selectedSsid = "";
        if(!StringUtils.isBlank(this.selectedSsid)){
            selectedSsid = this.selectedSsid;
        }


        // The loop does not stop at a match, so when names repeat the last matching entry stays
        // selected. While selectedSsid is still null, every pass clears the shared selection.
        for (ApScanItem apScanItem : selectItems) {
            String curListSSid =  ByteStringUtils.decodeHexString(apScanItem.SSID);
            if (this.selectedSsid!=null) {
                if (WAApplication.stripQuotes(selectedSsid).equals(
                        WAApplication.stripQuotes(curListSSid))) {
                    int position = 0;
                    LinkDeviceAddActivity.selectedApScanItem =  apScanItem;
                    position = selectItems.indexOf(apScanItem);
                    // y keeps the top offset of the first visible row. setSelectionFromTop then
                    // shows the match as the first row at that same pixel offset.
                    int y = 0;
                    View child = listView.getChildAt(0);
                    if (child != null) {
                        y = child.getTop();
                    }
                    listView.setItemChecked(position, true);
                    listView.setSelectionFromTop(position, y);
                    adapter.setSelectedPosition(position);
                    if(LinkDeviceAddActivity.selectedApScanItem!=null) {
                        // The saved password is read from savedPasswordStore under the raw hex
                        // SSID, which is the key the Continue button writes.
                        String savePwd =  savedPasswordStore.getPassword(LinkDeviceAddActivity.selectedApScanItem.SSID);
                        if ((savePwd != null)&& (passwordEdit!=null))
                            passwordEdit.setText(savePwd);
                    }
                }
            }else
                LinkDeviceAddActivity.selectedApScanItem = null;
        }
    }

    WifiConnector wifiManager;

    /**
     * On a successful connect it starts waitForWifiSwitch with the selected entry and the password
     * stored under that entry's decoded SSID. A failure or a rejection falls back to
     * onWifiSwitched.
     */
    private WifiConnector.ConnectCallback wifiCallbackListener = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnectFailure(DeviceItem connectItem) {
            onWifiSwitched();
        }

        @Override
        public void onConnected(DeviceItem connectItem) {
            waitForWifiSwitch(WAApplication.instance.selectedDevice.uuid, LinkDeviceAddActivity.selectedApScanItem, passwordStore.getPassword(ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID)));
            return;
        }

        @Override
        public void onConnectRejected(DeviceItem connectItem) {
            onWifiSwitched();
        }
    };

    /**
     * Each call starts its own Timer. WifiSwitchTask first runs after 3 s and then every 3 s, and
     * gets the timer so that it or OnWifiSwitchedRunnable can cancel it. It also gets the start
     * time used for its 45 s limit.
     */
    void waitForWifiSwitch(final String deviceUuid, final ApScanItem item, final String password) {
        final String ssid = ByteStringUtils.decodeHexString(item.SSID);

        final WifiConfigApplier configApplier = new WifiConfigApplier(WAApplication.instance);
        final long startTime = System.currentTimeMillis();
        final Timer switchTimer = new Timer();
        switchTimer.schedule(new WifiSwitchTask(this, startTime, switchTimer, ssid, configApplier, password, deviceUuid), 3000L, 3000L);
    }

    /**
     * On the UI thread, and only while attached, it shows a wait message naming the selected
     * device. It then has WifiConnector connect to that device with a password prompt, reporting
     * the outcome to selfConnectListener.
     */
    final void onWifiSwitched() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                String text = ResourceUtils.getString("wifi_switch_to_start")
                        + "\n" + deviceItem.Name + ", " + ResourceUtils.getString("adddevice_Please_wait") + "...";
                showLoadingView(text);
                wifiManager.setPromptForPassword(true);
                wifiManager.setCallback(selfConnectListener);
                wifiManager.connect(deviceItem);
                // Pending handler work is dropped once the connect has started, so timeouts and
                // steps posted earlier no longer run.
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(dismissRunnable);
            }
        });
    }

    /**
     * Every outcome of connecting back to the device, success included, moves the setup activity
     * to the direct-failed step. Success and rejection are also logged.
     */
    private WifiConnector.ConnectCallback selfConnectListener = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnected(DeviceItem connectItem) {
            Logger2.log("EZLINK","FragEasyLinkNewConnectNetwork connectSelfHandler  connected: " + connectItem.ssidName);
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }

        @Override
        public void onConnectRejected(DeviceItem connectItem) {
            Logger2.log("EZLINK","FragEasyLinkNewConnectNetwork connectSelfHandler  connectRejected");
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }

        @Override
        public void onConnectFailure(DeviceItem connectItem) {
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }
    };

    /**
     * Only Encry "NONE" counts as open; an open network connects at once with an empty password.
     * Otherwise a PasswordDialog opens, prefilled with the password stored under the decoded SSID,
     * or empty if none is stored.
     */
    private void connectWithPasswordDialog(final ApScanItem ap, final Activity activity) {
        boolean open = ap.Encry.equals("NONE");
        final DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        uuid = deviceItem.uuid;

        String password = "";
        if (!open) {
            final String ssid = ByteStringUtils.decodeHexString(ap.SSID);
            password = passwordStore.getPassword(ssid);

            if (password == null)
                password = "";

            final PasswordDialog dialog = new PasswordDialog(activity, password, deviceItem.Name);
            dialog.setMessage(ResourceUtils.getString("connectap") + ":\n\n"
                    + ResourceUtils.getString("Please_enter") + " " + ssid + ResourceUtils.getString("wifi_link_appwd_inputer_end"));
            dialog.setListener(new PasswordDialog.PasswordDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            linkImage.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                @Override
                public void onConfirm(boolean newQuestion, String password) {
                    // Any password shorter than 5 characters, including null or empty, is refused:
                    // 4 characters fail and 5 pass. A refusal shows a tip and hides the link
                    // animation.
                    boolean lengthNotOk = (password == null) || (password.length() == 0) || (password.length() < 5);
                    if (lengthNotOk) {
                        WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                linkImage.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        // Only an accepted password is stored, under the decoded SSID, and it is
                        // stored before the device is told to connect.
                        passwordStore.savePassword(ssid, password);
                        Logger2.log("EZLINK", "FragEasyLinkNewConnectNetwork direct connect ap ssid = " + ssid);
                        connectDirectAp(ap, password);
                    }
                    // The dialog closes after either outcome.
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            connectDirectAp(ap, password);
        }
    }

    /**
     * Shows the config-in-progress overlay and sends the chosen access point and password to the
     * selected device. DirectConnectCallback handles the reply.
     */
    private void connectDirectAp(ApScanItem ap, String password) {
        showLoadingView(ResourceUtils.getString("ap_config_going"));
        Logger2.log("EZLINK","FragEasyLinkNewConnectNetwork direct 通知设备连接路由器");
        ApConnectAction.connectAp(WAApplication.instance.selectedDevice, ap, password, new DirectConnectCallback(this, ap, password));
    }

    /**
     * Continue-button path. It goes on only when NetworkUtils3.isConnectedToDeviceAp() is true;
     * otherwise a tip asks the user to reconnect to the device's SSID name. It then moves the
     * setup activity to its network-config step.
     */
    private void connectWithPassword(final ApScanItem ap, final Activity activity) {
        if (!NetworkUtils3.isConnectedToDeviceAp()) {
            String error = ResourceUtils.getString("adddevice_Please_reconnect")
                    + " " + WAApplication.instance.selectedDevice.ssidName + " "
                    + ResourceUtils.getString("adddevice_to_continue_configure_process");
            WAApplication.instance.showDialogTip(getActivity(), true, error);
            return;
        }

        // Only Encry "NONE" skips the password check.
        boolean open = ap.Encry.equals("NONE");
        uuid = WAApplication.instance.selectedDevice.uuid;
        if (!open) {
            final String ssid = ByteStringUtils.decodeHexString(ap.SSID);
            passwordStore.getPassword(ssid);

            // For a secured network the text in passwordEdit needs at least 5 characters. Shorter
            // input only shows a tip and stays on this step.
            Editable mEditable = passwordEdit.getText();
            if (mEditable != null) {
                inputPassword = mEditable.toString();
                if (inputPassword == null || inputPassword.length() == 0
                        || inputPassword.length() < 5) {
                    WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                } else {
                    // The password is saved under the decoded SSID. Further down, wifiName
                    // receives the entered password only after goToStep has been called.
                    passwordStore.savePassword(ssid, inputPassword);
                    // wifiPasswordText receives the name of currentDevice when there is one, and
                    // otherwise the name of selectedDevice.
                    if (WAApplication.instance.currentDevice != null) {
                        ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = (WAApplication.instance.currentDevice.Name);
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = (WAApplication.instance.selectedDevice.Name);
                    }

                    ((LinkDeviceAddActivity) getActivity())
                            .goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NETWORK_CONFIG);
                    ((LinkDeviceAddActivity) getActivity()).wifiName = inputPassword;
                }
            }

        } else {
            // An open network goes straight to the network-config step without touching either
            // password store.
            if (WAApplication.instance.currentDevice != null) {
                ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = (WAApplication.instance.currentDevice.Name);
            } else {
                ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = (WAApplication.instance.selectedDevice.Name);
            }
            ((LinkDeviceAddActivity) getActivity())
                    .goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NETWORK_CONFIG);
        }
    }

    /**
     * Fills the page field with the password stored under the selected entry's decoded SSID,
     * cursor at the end, or clears it for an open network. selectedApScanItem must be non-null.
     */
    private void fillSavedPassword() {
        boolean open = LinkDeviceAddActivity.selectedApScanItem.Encry.equals("NONE");
        String password = "";
        if (!open) {
            final String ssid = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID);
            password = passwordStore.getPassword(ssid);

            if (password == null)
                password = "";

            if (passwordEdit != null) {
                passwordEdit.setText(password);
                passwordEdit.setSelection(password.length());
            }
        } else {
            if (passwordEdit != null) {
                passwordEdit.setText("");
            }
        }
    }

    /**
     * Starts a ConfigRollbackTimer with 5 attempts after the base handling. Each click starts
     * another timer.
     */
    @Override
    public void onClickNext() {
        super.onClickNext();
        ConfigRollbackTimer timer = new ConfigRollbackTimer(5);
        timer.setRollbackEnabled(true);
        timer.startPolling();
    }

    @Override
    public void onClickPrev() {
        // Pops this step from the activity's fragment back stack, but only while attached.
        super.onClickPrev();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager()
                    .popBackStack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the AliasSettingActivity launch in OnWifiSwitchedRunnable. Only result
        // code 2 continues; any other result closes the activity.
        boolean isSuccess = (requestCode == 1 && resultCode == 2);
        if (isSuccess) {
            if (getActivity() == null) {
                return;
            }
            // The device comes from the setup activity, where OnWifiSwitchedRunnable stored it.
            DeviceItem device = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();

            if (device == null) {
                return;
            }

            // The Alexa extra wins over EVNONEX; with neither extra the activity just closes.
            if (data.hasExtra("Alexa")) {
                startAlexaLogin(device);
            } else if (data.hasExtra("EVNONEX")) {
                // The EVNONEX extra's boolean becomes the ready page's login state, with false as
                // the default.
                showEvnonexReadyInfo(device, data.getBooleanExtra("EVNONEX", false));
            } else {
                getActivity().finish();
            }

        } else {
            getActivity().finish();
        }

    }

    final void startAlexaLogin(DeviceItem deviceItem) {
        // Unlike startEvnonexLogin, no loading view is shown here. AmazonLoginCallback brings the
        // result back through the handler.
        AlexaAccountApi.login(deviceItem, "ALEXA", new AmazonLoginCallback(this, deviceItem));
    }

    final void startEvnonexLogin(DeviceItem deviceItem) {
        // The overlay is removed after at most 20 s (20 × 1000 ms) even when no reply arrives.
        // EvnonexLoginCallback removes it sooner on either result.
        showLoadingView();
        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        }, 20 * 1000);
        EvnonexAccount.getUserInfo(deviceItem, "ALEXA", new EvnonexLoginCallback(this, deviceItem));
    }

    /**
     * Replaces the page in the activity's vlink_add_frame container with the Alexa ready page for
     * the device. The page is marked with setFromEzlink(true) and the given login state.
     */
    final void showAmazonReadyInfo(DeviceItem deviceItem, boolean isAlreadyLogin) {
        FragAmazonAlexaReadyInfo fragment = new FragAmazonAlexaReadyInfo();
        DataInfo info = new DataInfo();
        info.deviceItem = deviceItem;
        info.frameId = (R.id.vlink_add_frame);
        fragment.setDataInfo(info);
        fragment.setLoginIn(isAlreadyLogin);
        fragment.setFromEzlink(true);

        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }

    /**
     * Does nothing once detached. Otherwise it replaces the page in the same container with the
     * EVNONEX ready page, carrying the device and the login state.
     */
    final void showEvnonexReadyInfo(DeviceItem deviceItem, boolean isAlreadyLogin) {
        if (getActivity() == null)
            return;

        FragEvnonexReadyInfo fragment = new FragEvnonexReadyInfo();
        EvnonexDataInfo info = new EvnonexDataInfo(1);
        info.deviceItem = deviceItem;
        info.frameId = (R.id.vlink_add_frame);
        fragment.setDataInfo(info);
        fragment.setLoginStatus(isAlreadyLogin);

        ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, false);
    }
}
