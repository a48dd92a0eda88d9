/*
 * Lets the user pick a Wi-Fi network for the selected device and connect it. scanAccessPoints
 * refreshes the device properties to show the device's current network, then fetches its access
 * point list, adds that network if missing, and filters and sorts the list into the view. A tap
 * goes through promptPasswordAndConnect to configureAndConnect, which sends the network to the
 * device, waits 2 s, then drives the shared WifiConnector through waitListener and
 * connectedListener. The static headerVisible flag decides both whether the header shows and
 * whether the activity finishes once connecting settles.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.WifiScanAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ActivityVolumeHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.PasswordDialog;

import app.resources3.ResourceUtils;
import storage.PasswordStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//
// the activity for config device network
//
public class DeviceConnectAPActivity extends LoadingActivity {

    /**
     * Static, so it is shared by every instance and must be set before initViews runs; when it is
     * false the header is hidden and none of the connection paths finish the activity.
     */
    public static boolean headerVisible = false;
    RelativeLayout headerLayout;
    ListView apListView;
    WifiScanAdapter apListAdapter;
    TextView titleView;
    TextView deviceSelectHint;
    Button refreshButton;
    ImageView backImage;
    /**
     * Carries the 2 s post-connect check and watchConnection, so clearing it in onResume cancels a
     * pending check.
     */
    Handler handler = new Handler();
    DeviceProperty deviceProperty;
    PasswordStore wifiPasswordStore;
    /**
     * One connector serves both connection stages; its prompt flag and callback are overwritten
     * before each connect, so the latest setup decides which listener hears the result.
     */
    WifiConnector connectionMonitor;
    View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before bindListeners, which attaches to the views it finds;
        // initServices creates the password store and connector that tap handling uses later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifi_config_ap);
        initViews();
        bindListeners();
        initServices();
    }

    @Override
    protected View getContentView() {
        return contentView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A rescan runs on every resume, including the first one after onCreate, unless pendSlave
        // holds that exact literal; in that case pending handler work is left in place too.
        if (!WAApplication.instance.selectedDevice.pendSlave.equals("unkown")) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(timeoutTask);
            scanAccessPoints();
        }
    }

    /**
     * The device request is sent without a callback, so success is judged only from the phone's
     * own Wi-Fi after a fixed 2000 ms delay.
     */
    private void configureAndConnect(final ApScanItem apItem, String password) {
        final Activity activity = this;
        String settingTip = ResourceUtils.getString("adddevice_Setting____");
        showLoading(settingTip);
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        ApConnectAction.connectToAp(selectedDevice, apItem, password, null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                String decodedSsid = ByteStringUtils.decodeHexString(apItem.SSID);
                // If the phone already reports the chosen network, success is shown and the flow
                // ends; otherwise the connector joins that network by name without a password
                // prompt, and waitListener takes over.
                if (WifiConnector.isConnectedToSsid(WAApplication.instance, decodedSsid)) {
                    String successTip = ResourceUtils.getString("adddevice_Success");
                    WAApplication.instance.showDialogTip(activity, true, successTip);
                    finishIfHeaderVisible();
                } else {
                    String pleaseWaitTip = ResourceUtils.getString("adddevice_Please_wait");
                    showLoading();
                    boolean promptForPassword = false;
                    connectionMonitor.setPromptForPassword(promptForPassword);
                    connectionMonitor.setCallback(waitListener);
                    DeviceItem item = new DeviceItem();
                    item.ssidName = decodedSsid;
                    item.Name = decodedSsid;
                    connectionMonitor.connect(item);
                }
            }

        }, 2000);
    }

    /**
     * First stage after the phone check fails: a connect or a timeout both move on to
     * watchConnection, while a disconnect ends the flow.
     */
    private WifiConnector.ConnectCallback waitListener = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnected(DeviceItem device) {
            watchConnection();
        }

        @Override
        public void onDisconnected(DeviceItem device) {
            hideLoading();
            finishIfHeaderVisible();
        }

        @Override
        public void onTimeout(DeviceItem device) {
            watchConnection();
        }
    };

    /**
     * Second stage: every outcome hides loading and, when headerVisible is set, closes the
     * activity.
     */
    private WifiConnector.ConnectCallback connectedListener = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnected(DeviceItem device) {
            hideLoading();
            finishIfHeaderVisible();
        }

        @Override
        public void onDisconnected(DeviceItem device) {
            hideLoading();
            finishIfHeaderVisible();
        }

        @Override
        public void onTimeout(DeviceItem device) {
            hideLoading();
            finishIfHeaderVisible();
        }
    };

    /**
     * Reconnects to the selected device with the password prompt enabled and connectedListener as
     * receiver.
     */
    private void watchConnection() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DeviceItem device = WAApplication.instance.selectedDevice;

                showLoading();
                boolean promptForPassword = true;
                connectionMonitor.setPromptForPassword(promptForPassword);
                connectionMonitor.setCallback(connectedListener);
                connectionMonitor.connect(device);
            }
        });
    }

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /**
     * The empty adapter clears stale results before any network work; a failure in either the
     * property refresh or the scan only hides loading and leaves the list empty.
     */
    private void scanAccessPoints() {
        showLoading();
        deviceSelectHint.setText("");
        final WifiScanAdapter emptyAdapter = new WifiScanAdapter(this);
        apListView.setAdapter(emptyAdapter);

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        DeviceSettingAction.refreshDeviceProperty(deviceItem, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(String ipAddress, DeviceProperty dp) {
                // essid stays raw for matching scan entries; only the decoded copy is displayed.
                deviceProperty = dp;
                final String essid = dp.essid;
                final String newVar = ByteStringUtils.decodeHexString(essid);

                showConnectedSsid(newVar);

                DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                DeviceSettingAction.scanApList(deviceItem, new DeviceSettingAction.ApScanCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String ipAddress, List result) {
                        apListAdapter = new WifiScanAdapter(DeviceConnectAPActivity.this);

                        // 判断essid是否出现在扫描列表，如果没出现，添加到列表
                        boolean foundCurrentSsid = false;
                        // With no current essid the loop skips every entry, so foundCurrentSsid
                        // stays false and nothing is added below.
                        for (int i = 0; i < result.size(); ++i) {
                            if (essid == null || essid.length() <= 0)
                                continue;

                            ApScanItem apItem = (ApScanItem) result.get(i);
                            if (essid.equals(apItem.SSID)) {
                                foundCurrentSsid = true;
                                break;
                            }
                        }

                        if (!foundCurrentSsid && essid != null && essid.length() > 0) {
                            // Entry for the device's current network when the scan missed it; RSSI
                            // 100 sorts it ahead of any entry with lower RSSI, and its empty Encry
                            // is not "NONE", so tapping it opens the password dialog.
                            ApScanItem ownApItem = new ApScanItem();
                            ownApItem.SSID = essid;
                            ownApItem.BSSID = "00:00:00:00:00:01";
                            ownApItem.RSSI = 100;
                            ownApItem.Channel = 1;
                            ownApItem.Auth = "OPEN";
                            ownApItem.Encry = "";
                            result.add(ownApItem);
                        }

                        // drop access points whose BSSID matches the device MAC format
                        List<ApScanItem> filterResult = new ArrayList<>();
                        for (int i = 0; i < result.size(); ++i) {
                            ApScanItem apScanItem = (ApScanItem) result.get(i);
                            String macString = apScanItem.BSSID;
                            // An entry is kept only when isDeviceMac rejects its BSSID; the entry
                            // added above goes through the same check.
                            if (!NetworkUtils3.isDeviceMac(macString)) {
                                filterResult.add(apScanItem);
                            }
                        }

                        ApScanItem[] items = filterResult.toArray(new ApScanItem[0]);

                        // sort by signal strength, followed by SSID
                        for (int i = 0; i < items.length; ++i)
                            for (int j = i; j <= items.length - 1; ++j) {
                                // Slot i takes any later entry with higher RSSI, or with equal
                                // RSSI and a raw SSID comparing greater. Example: 40 "b", 70 "a",
                                // 70 "c" ends as 70 "c", 70 "a", 40 "b".
                                if (items[i].RSSI < items[j].RSSI) {
                                    ApScanItem item = items[i];
                                    items[i] = items[j];
                                    items[j] = item;
                                } else if (items[i].RSSI == items[j].RSSI) {
                                    if (items[i].SSID.compareTo(items[j].SSID) < 0) {
                                        ApScanItem item = items[j];
                                        items[j] = items[i];
                                        items[i] = item;
                                    }
                                }
                            }

                        // add all the items into list
                        apListAdapter.setScanResults(Arrays.asList(items));
                        apListAdapter.setCurrentSsid(essid);
                        apListView.setAdapter(apListAdapter);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Without the static flag the screen stays open after connecting.
     */
    private void finishIfHeaderVisible() {
        if (headerVisible) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Posts to the UI thread; a null or empty ssid shows the not-connected message, otherwise the
     * SSID fills the resource template through String.format.
     */
    private void showConnectedSsid(final String ssid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ssid == null || ssid.equals("")) {
                    String disconnectedMsg = ResourceUtils.getString("content_The_device_isn_t_connected_to_the_internet");
                    deviceSelectHint.setText(disconnectedMsg);
                } else {
                    String connectedTemplate = ResourceUtils.getString("adddevice_Device_is_connected_to____successfully");
                    String connectedMsg = String.format(connectedTemplate, ssid);
                    deviceSelectHint.setText(connectedMsg);
                }
            }
        });
    }

    private void promptPasswordAndConnect(final ApScanItem apItem, final Activity activity) {
        // Only the literal "NONE" skips the dialog; any other Encry value, empty included, asks
        // for a password.
        if (!apItem.Encry.equals("NONE")) {
            String decodedSsid = ByteStringUtils.decodeHexString(apItem.SSID);
            DeviceItem currentDevice = WAApplication.instance.selectedDevice;
            // Passwords are keyed by the decoded SSID, the same key used when a confirmed password
            // is saved, so a later tap on that network pre-fills the dialog; with none saved it
            // starts empty.
            String savedPassword = wifiPasswordStore.getPassword(decodedSsid);
            String initialInput = savedPassword != null ? savedPassword : "";
            String modalTitle = currentDevice.Name;
            PasswordDialog currentDialog = new PasswordDialog(this, initialInput, modalTitle);
            String connectToLabel = ResourceUtils.getString("adddevice_Connect_to_Network");
            String linebreak = "\n";
            String promptLabel = ResourceUtils.getString("adddevice_Please_enter_the_password");
            String dialogMessage = connectToLabel + linebreak + linebreak + promptLabel;
            currentDialog.setMessage(dialogMessage);
            //create a listener for this dialog
            class ListenerImpl implements PasswordDialog.PasswordDialogListener {
                @Override
                public void onCancel() {
                    currentDialog.dismiss();
                }

                @Override
                public void onConfirm(boolean includePassword, String password) {
                    // Null or anything shorter than 5 characters is rejected, so "abcd" shows the
                    // length tip and nothing is sent; the dialog is dismissed in both branches.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                        String shortPasswordNotice = ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters");
                        WAApplication.instance.showDialogTip(activity, true, shortPasswordNotice);
                    } else {
                        // Stored before connecting, so it is remembered even if the connection
                        // then fails.
                        wifiPasswordStore.savePassword(decodedSsid, password);
                        configureAndConnect(apItem, password);
                    }

                    currentDialog.dismiss();
                }

            }
            PasswordDialog.PasswordDialogListener listener = new ListenerImpl();
            currentDialog.setListener(listener);
            currentDialog.show();
        } else {
            // the ap doesn't have password
            String blankPassword = "";
            configureAndConnect(apItem, blankPassword);
        }
    }

    public void initServices() {
        wifiPasswordStore = new PasswordStore(this);
        connectionMonitor = new WifiConnector(this);
        ActivityVolumeHelper.setVolumeControl(this);
    }

    public void initViews() {
        contentView = findViewById(R.id.vcontent);

        apListView = findViewById(R.id.vlist);
        titleView = findViewById(R.id.vtitle);
        deviceSelectHint = findViewById(R.id.vdevice_select_namedhint);
        refreshButton = findViewById(R.id.device_add_refresh);
        headerLayout = findViewById(R.id.vheader);
        backImage = findViewById(R.id.vback);

        // Read once at creation; later changes to the flag do not update this view.
        if (headerVisible)
            headerLayout.setVisibility(View.VISIBLE);
        else
            headerLayout.setVisibility(View.GONE);

        refreshButton.setText(ResourceUtils.getString("Refresh"));

        if (titleView != null)
            titleView.setText(ResourceUtils.getString("Connect App"));
    }

    public void bindListeners() {
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // get selected ap item
                WifiScanAdapter adapter = (WifiScanAdapter) apListView.getAdapter();
                // Indexes into the sorted list from the last successful scan, since that adapter
                // is the one attached to the list view.
                final ApScanItem apItem = adapter.getScanResults().get(position);
                final Activity activity = DeviceConnectAPActivity.this;

                // prompt for password if necessary
                promptPasswordAndConnect(apItem, activity);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanAccessPoints();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
