/*
 * Lets the user pick the Wi-Fi network a selected device should join, then switches the phone's
 * Wi-Fi and waits for the device to come back. fetchApList reads the device's current network and
 * its scan list, and builds a filtered, sorted adapter for the list view. Tapping an entry runs
 * connectToAp and then configureDevice, which sends the settings and moves the phone through the
 * shared WifiConnector; the two callback objects chain those connection steps and end in a fresh
 * list fetch. The Next button starts ConnectCheckTimer to poll for the device. Every step reads or
 * replaces WAApplication.instance.selectedDevice, and uiHandler carries delayed work on the main
 * thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.WifiScanAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ActivityVolumeHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.PasswordDialog;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import storage.PasswordStore;

import app.resources3.ResourceUtils;

public class FragEasyNewLinkConnectNetwork extends FragEasyNewLinkBackBase {
    private View rootView = null;
    private ListView wifiListView;
    private WifiScanAdapter wifiAdapter;
    public RefreshLayout swipeLayout;
    private WifiConnector linkManager;
    /**
     * True while a pull-to-refresh is pending. It keeps fetchApList from opening a loading view
     * over the refresh spinner, and message 0 on uiHandler clears it.
     */
    private boolean refreshing = false;
    private ImageView midBoxImage = null;

    private PasswordStore passwordStore;

    /**
     * Bound to the main looper, so posted runnables can touch views. Message 0 is sent after each
     * device property refresh, whether it succeeds or fails, and ends the pull-to-refresh state
     * and spinner. Several steps clear this handler with removeCallbacksAndMessages(null), which
     * also drops a pending refresh or delayed check.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshing = false;
                SwipeRefreshLayout layout = swipeLayout;
                if (layout != null) {
                    layout.setRefreshing(false);
                }
            }
        }
    };
    private Resources resources = null;
    private String pendingSsid = null;

    /**
     * Encryption "NONE" configures the device at once with an empty password. Any other value,
     * including the empty string of the placeholder entry built in fetchApList, first asks for a
     * password. The dialog is prefilled from passwordStore, keyed by the decoded SSID.
     */
    private void connectToAp(ApScanItem ap, Activity activity) {
        String encryption = ap.Encry;

        final DeviceItem device = WAApplication.instance.selectedDevice;
        if (!encryption.equals("NONE")) {
            final String decodedSsid = ByteStringUtils.decodeHexString(ap.SSID);
            String savedPassword = passwordStore.getPassword(decodedSsid);
            if (savedPassword == null) {
                savedPassword = "";
            }
            final PasswordDialog dialog = new PasswordDialog(getActivity(), savedPassword, device.Name);
            dialog.setMessage(ResourceUtils.getString("connectap") + ":\n\n" + ResourceUtils.getString("wifi_link_appwd_inputer") + decodedSsid + ResourceUtils.getString("wifi_link_appwd_inputer_end"));
            dialog.setListener(new PasswordDialog.PasswordDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(boolean isShowPassword, String password) {
                    // Null, empty and any password shorter than 5 characters only show a tip and
                    // are not saved. The dialog is dismissed in both branches, so after a short
                    // password the user must tap the entry again.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                        WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        passwordStore.savePassword(decodedSsid, password);
                        configureDevice(ap, password);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            configureDevice(ap, "");
        }
    }

    /**
     * Sends the network settings to the device, then checks after 2 seconds whether the phone is
     * already on that network. If it is, it goes straight to waitForDeviceSwitch. Otherwise it
     * joins the phone to the network without a password prompt, and connectionListener passes
     * every outcome on to waitForDeviceSwitch.
     */
    private void configureDevice(final ApScanItem ap, String password) {
        showLoadingView(ResourceUtils.getString("ap_config_going"));
        ApConnectAction.connect(WAApplication.instance.selectedDevice, ap, password, null);
        pendingSsid = ap.SSID;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ap.SSID holds hex, so it is decoded before it is compared with the phone's
                // current network and shown in the message.
                String ssid = ByteStringUtils.decodeHexString(ap.SSID);
                if (WifiConnector.isConnectedToSsid(WAApplication.instance, ssid)) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Success"));
                    dismissLoadingView();
                    waitForDeviceSwitch();
                } else {
                    String msg = ResourceUtils.getString("wifi_switch_to_start") + "\n" + ssid + ", " + ResourceUtils.getString("adddevice_Please_wait");
                    showLoadingView(msg);
                    linkManager.setPromptForPassword(false);
                    linkManager.setCallback(connectionListener);
                    DeviceItem device = new DeviceItem();
                    device.ssidName = ssid;
                    device.Name = ssid;
                    linkManager.connect(device);
                    // Clears work queued on uiHandler, such as a pending refresh, so nothing runs
                    // over the switching loading view.
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.removeCallbacks(dismissLoadingRunnable);
                }
            }
        }, 2000L);
    }

    /**
     * Posts its work to the main thread because it is called both from WifiConnector callbacks and
     * from the delayed check. It asks the connector to join the phone to the selected device with
     * a password prompt allowed, and scanListener receives the result.
     */
    private void waitForDeviceSwitch() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceItem device = WAApplication.instance.selectedDevice;
                String msg = ResourceUtils.getString("wifi_switch_to_start") + "\n" + device.Name + ", " + ResourceUtils.getString("adddevice_Please_wait");
                showLoadingView(msg);
                linkManager.setPromptForPassword(true);
                linkManager.setCallback(scanListener);
                linkManager.connect(device);
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.removeCallbacks(dismissLoadingRunnable);
            }
        });
    }

    Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadingView();
        }
    };

    /**
     * Success, failure and cancel all move on to the device reconnect, so a failed join to the
     * chosen network does not stop the flow.
     */
    private WifiConnector.ConnectCallback connectionListener = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnectFailed(DeviceItem device) {
            waitForDeviceSwitch();
        }

        @Override
        public void onConnected(DeviceItem device) {
            waitForDeviceSwitch();
        }

        @Override
        public void onConnectCancelled(DeviceItem device) {
            waitForDeviceSwitch();
        }
    };

    /**
     * Only a successful reconnect refreshes the list. Failure and cancel only remove the loading
     * view.
     */
    private WifiConnector.ConnectCallback scanListener = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnectFailed(DeviceItem device) {
            dismissLoadingView();
        }

        @Override
        public void onConnected(DeviceItem device) {
            // Posted to uiHandler so the fetch starts on the main thread, whatever thread delivers
            // this callback.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchApList(false);
                }
            });
        }

        @Override
        public void onConnectCancelled(DeviceItem device) {
            dismissLoadingView();
        }
    };

    /**
     * Chains two device requests. refreshDeviceProperty supplies the device's current network
     * (essid, hex encoded), and then scanApList supplies the networks the device can see. With
     * showLoading false, or during a pull-to-refresh, no loading view is opened, but a successful
     * scan or a final failure still calls dismissLoadingView.
     */
    private void fetchApList(boolean showLoading) {
        if (!refreshing && showLoading) {
            showLoadingView();
        }
        DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable error) {
                // A failed property refresh ends the fetch, and no scan is tried.
                uiHandler.sendEmptyMessage(0);
                dismissLoadingView();
            }

            @Override
            public void onSuccess(String message, DeviceProperty prop) {
                uiHandler.sendEmptyMessage(0);
                final String ssid = ByteStringUtils.decodeHexString(prop.essid);
                DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.ApScanCallback() {
                    // The counter belongs to this callback instance, and each retry passes the
                    // same instance back to scanApList, so it counts attempts for one fetch only.
                    private int retryCount = 0;

                    @Override
                    public void onFailure(Throwable error) {
                        // The check runs before the increment, so counts 0 through 3 each allow a
                        // retry. That makes at most 4 retries, or 5 scans in all, and each retry
                        // follows a 2 second sleep on whatever thread delivers this callback.
                        if (retryCount <= 3) {
                            retryCount++;
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception ignored) {
                            }
                            DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, this);
                        } else {
                            dismissLoadingView();
                        }
                    }

                    @Override
                    public void onSuccess(String message, List scanResults) {
                        retryCount = 0;
                        wifiAdapter = new WifiScanAdapter(getActivity());
                        // Set when a decoded scan name equals the device's current network name.
                        boolean containsSsid = false;
                        for (int i = 0; i < scanResults.size(); i++) {
                            String apName = ByteStringUtils.decodeHexString(((ApScanItem) scanResults.get(i)).SSID);
                            if (ssid.equals(apName)) {
                                containsSsid = true;
                                break;
                            }
                        }
                        // The device's current network goes first when the scan did not report it
                        if (!containsSsid && ssid != null && ssid.length() > 0) {
                            // The placeholder gets RSSI 100 so it sorts ahead of every entry with
                            // a lower signal. Its SSID holds hex, like the scanned entries.
                            ApScanItem bonusAp = new ApScanItem();
                            bonusAp.SSID = prop.essid;
                            bonusAp.BSSID = "00:00:00:00:00:01";
                            bonusAp.RSSI = 100;
                            bonusAp.Channel = 1;
                            bonusAp.Auth = "OPEN";
                            // Encry is empty, not "NONE", so tapping this entry in connectToAp
                            // asks for a password.
                            bonusAp.Encry = "";
                            // Inserted into the scan list itself, so it also goes through the
                            // filtering and sorting below.
                            scanResults.add(0, bonusAp);
                        }
                        List<ApScanItem> filteredList = new ArrayList<>();
                        for (int i = 0; i < scanResults.size(); i++) {
                            ApScanItem ap = (ApScanItem) scanResults.get(i);
                            ByteStringUtils.decodeHexString(((ApScanItem) scanResults.get(i)).SSID);
                            // Entries whose BSSID isDeviceMac accepts are dropped from the list.
                            if (!NetworkUtils3.isDeviceMac(((ApScanItem) scanResults.get(i)).BSSID)) {
                                filteredList.add(ap);
                            }
                        }
                        ApScanItem[] apArray = filteredList.toArray(new ApScanItem[0]);
                        // Strongest signal first, equal signals ordered by SSID
                        for (int i = 0; i < apArray.length; i++) {
                            // Each pass leaves slot i holding the first remaining entry in the
                            // order. Ties swap when slot i's hex SSID compares lower, so equal
                            // signals end in descending hex order. Example: (40,"41"), (70,"41"),
                            // (70,"42") become (70,"42"), (70,"41"), (40,"41").
                            for (int j = i; j <= apArray.length - 1; j++) {
                                if (apArray[i].RSSI < apArray[j].RSSI) {
                                    ApScanItem swap = apArray[j];
                                    apArray[j] = apArray[i];
                                    apArray[i] = swap;
                                } else if (apArray[i].RSSI == apArray[j].RSSI && apArray[i].SSID.compareTo(apArray[j].SSID) < 0) {
                                    ApScanItem swap = apArray[j];
                                    apArray[j] = apArray[i];
                                    apArray[i] = swap;
                                }
                            }
                        }
                        // The adapter gets a fixed-size list view of the sorted array, plus the
                        // decoded name of the device's current network.
                        wifiAdapter.setScanResults(Arrays.asList(apArray));
                        wifiAdapter.setCurrentSsid(ssid);
                        // The list view's context serves as the Activity for reaching the UI
                        // thread. Only setAdapter is posted; the adapter is filled here on the
                        // callback thread.
                        Activity activity = (Activity) wifiListView.getContext();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wifiListView.setAdapter(wifiAdapter);
                            }
                        });
                        dismissLoadingView();
                    }
                });
            }
        });
    }

    /**
     * Must run after initView, which sets wifiListView and swipeLayout. A tap reads its entry from
     * the adapter's own list by position, so positions follow the filtered, sorted order.
     */
    public void bindSlots() {
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final WifiScanAdapter adapter = (WifiScanAdapter) wifiListView.getAdapter();
                ApScanItem ap = adapter.getScanResults().get(position);
                connectToAp(ap, getActivity());
            }
        });
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Set before the delayed fetch so fetchApList skips its own loading view;
                    // message 0 clears it when the property refresh returns.
                    refreshing = true;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchApList(false);
                        }
                    }, 500L);
                }
            });
        }
    }

    /**
     * Creates the password store and the WifiConnector that the connect steps share; both must
     * exist before a network is tapped. updateTheme relies on midBoxImage from initView.
     */
    public void initUtils() {
        updateTheme();
        passwordStore = new PasswordStore(getActivity());
        linkManager = new WifiConnector(getActivity());
        ActivityVolumeHelper.setVolumeControl(getActivity());
    }

    public void initView() {
        resources = WAApplication.instance.getResources();
        wifiListView = (ListView) rootView.findViewById(R.id.vlist);
        midBoxImage = (ImageView) rootView.findViewById(R.id.wifi_midbox);
        swipeLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        setPrevTitle(rootView, ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_BACK")));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Finish"));
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        // Runs up to 5 times, 3 seconds apart, starting at once.
        ConnectCheckTimer checkTimer = new ConnectCheckTimer(5);
        checkTimer.setAutoFinish(true);
        checkTimer.startPolling();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SETTING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. On reuse it is first removed from
        // its old parent so it can be returned again. initView, bindSlots and initUtils then run
        // on it again, in that order.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_connect_network, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any delayed check or refresh left from earlier, then fetches with a loading view.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacks(dismissLoadingRunnable);
        fetchApList(true);
    }

    public void updateTheme() {
        // Does nothing before the view exists; midBoxImage must already be set by initView.
        if (rootView == null) {
            return;
        }
        TextView title = (TextView) rootView.findViewById(R.id.txt_network_label_head);
        if (title != null) {
            title.setText(ResourceUtils.getString("dev_select_network"));
        }
        Drawable bg = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_wifi_link_bg");
        midBoxImage.setImageDrawable(bg);
    }

    /**
     * Polls on a Timer thread for the device to appear among the master devices. Polling ends by
     * cancelling both the task and the timer, which also ends the timer thread.
     */
    private final class ConnectCheckTimer extends Timer {
        private int maxAttempts = 5;
        AtomicInteger attemptCount = new AtomicInteger(0);
        private boolean autoFinish = false;

        public ConnectCheckTimer(int attempts) {
            maxAttempts = attempts;
        }

        public void setAutoFinish(boolean autoFinish) {
            this.autoFinish = autoFinish;
        }

        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // addAndGet makes the first run count 1. With 5 attempts, runs 1 to 4 check
                    // the device list (at 0, 3, 6 and 9 seconds), and run 5, at 12 seconds,
                    // reports failure.
                    if (attemptCount.addAndGet(1) < maxAttempts) {
                        showLoadingView(ResourceUtils.getString("adddevice_Connecting___"));
                        DeviceItem selected = WAApplication.instance.selectedDevice;
                        List<DeviceItem> deviceList = UpnpDeviceManager.getInstance().getMasterDeviceItems();
                        for (DeviceItem item : deviceList) {
                            // Matches on ssidName with quotes removed on both sides, and the match
                            // replaces selectedDevice.
                            if (item != null && WAApplication.stripQuotes(item.ssidName).equals(WAApplication.stripQuotes(selected.ssidName))) {
                                WAApplication.instance.selectedDevice = item;
                                cancel();
                                ConnectCheckTimer.this.cancel();
                                dismissLoadingView();
                                DeviceItem chosen = WAApplication.instance.selectedDevice;
                                // When Name differs from ssidName and is not blank, the add flow
                                // just closes. When Name is blank or equals ssidName,
                                // AliasSettingActivity opens instead.
                                if (chosen == null || (!chosen.ssidName.equals(chosen.Name) && chosen.Name.trim().length() != 0)) {
                                    getActivity().finish();
                                    ActivityStack.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                                } else {
                                    Intent intent = new Intent((LinkDeviceAddActivity) getActivity(), AliasSettingActivity.class);
                                    startActivity(intent);
                                    ((LinkDeviceAddActivity) getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                                    ((LinkDeviceAddActivity) getActivity()).finish();
                                }
                                return;
                            }
                        }
                    } else {
                        // Failure shows a tip, then closes this activity and any
                        // LinkDeviceAddActivity on the stack.
                        cancel();
                        ConnectCheckTimer.this.cancel();
                        dismissLoadingView();
                        String msg = ResourceUtils.getString("adddevice_Fail");
                        WAApplication.instance.showDialogTip(getActivity(), true, msg);
                        getActivity().finish();
                        ActivityStack.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                    }
                }
            }, 0L, 3000L);
        }
    }
}
