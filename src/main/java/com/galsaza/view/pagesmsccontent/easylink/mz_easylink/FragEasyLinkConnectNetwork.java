/*
 * Lists the Wi-Fi networks the selected device can see, lets the user pick one, and drives the
 * device and the phone onto it. onResume calls scanNetworks, which chains a device-property
 * refresh (to learn the device's current essid) with an AP scan, then builds the sorted list. A
 * click goes connectNetwork → joinNetwork → DirectConnectCheck after 2 s → RetryConnectTask →
 * waitForDeviceConnect, whose Timer polls in the background. The main-looper handler is shared:
 * any message ends the pull-to-refresh state, and it also carries the delayed checks. The Next
 * button starts AliasPollTimer, which finds the selected device again and routes to alias setup or
 * closes the flow.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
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
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ActivityVolumeHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.WifiConfigApplier;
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

import app.resources3.ResourceUtils;

import logging.Logger2;

import storage.PasswordStore;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

public class FragEasyLinkConnectNetwork extends FragEasyLinkBackBase {
    /**
     * Inflated only once. Later onCreateView calls reuse the same view tree.
     */
    private View rootView = null;
    private WifiScanAdapter adapter;
    TextView labelHead;
    public RefreshLayout refreshLayout;
    private ListView listView;
    private PasswordStore passwordStore;
    private WifiConnector wifiStateUtils;
    /**
     * Every message, whatever its what value, clears the refreshing flag and stops the
     * pull-to-refresh spinner. The scan callbacks send message 0 for exactly this.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            refreshing = false;
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
        }
    };
    /**
     * Set by pull-to-refresh so scanNetworks skips its own loading overlay while the swipe spinner
     * already shows. Cleared only through the handler.
     */
    private boolean refreshing = false;


    private ImageView wifiMidBox = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_link_connect_network, null);

        initView();

        bindSlots();

        initUtils();

        bindSlots4StepPrevNext(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null token removes every pending runnable and message on this handler. This drops any
        // delayed DirectConnectCheck, RetryConnectTask or refresh scan that was queued before the
        // pause.
        handler.removeCallbacksAndMessages(null);

        handler.removeCallbacks(dismissLoadingTask);

        // Each resume rescans with the loading overlay, unless a pull-to-refresh is in progress.
        scanNetworks(true);
    }

    Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            dismissLoadingView();
        }
    };

    /**
     * An Encry value of "NONE" is treated as an open network and joined with an empty password.
     * Any other value opens the password dialog. The synthetic entry built in scanNetworks has
     * Encry "", so it also takes the password path.
     */
    private void connectNetwork(final ApScanItem item, final Activity activity) {
        if (!item.Encry.equals("NONE")) {
            final String ssid = ByteStringUtils.decodeHexString(item.SSID);
            // Passwords are stored under the decoded SSID. A missing one becomes "" so the dialog
            // always gets a non-null initial value.
            String password = passwordStore.getPassword(ssid);

            if (password == null) {
                password = "";
            }

            DeviceItem device = WAApplication.instance.selectedDevice;

            final PasswordDialog pwdDialog = new PasswordDialog(getActivity(), password, device.Name);
            pwdDialog.setMessage(ResourceUtils.getString("Connect App") + ":\n\n" + String.format(ResourceUtils.getString("Please enter %s 's password"), ssid));
            pwdDialog.setListener(new PasswordDialog.PasswordDialogListener() {
                @Override
                public void onCancel() {
                    pwdDialog.dismiss();
                }

                @Override
                public void onConfirm(boolean b, String password) {
                    // Anything shorter than 5 characters is rejected, including null and empty.
                    // For example, "abcd" only shows the tip and nothing is saved. The dialog
                    // closes in both branches, so after a rejection the user has to tap the
                    // network again.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                        WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        // The password is saved before the join is attempted. The next prompt for
                        // this SSID is therefore prefilled even if the device never connects.
                        passwordStore.savePassword(ssid, password);
                        Logger2.e("MUZO-UI", "current network ssid : " + ssid);
                        joinNetwork(item, password);
                    }

                    pwdDialog.dismiss();
                }
            });
            pwdDialog.show();
        } else {
            Logger2.e("MUZO-UI", "current network is public");
            joinNetwork(item, "");
        }
    }

    /**
     * Shows the overlay and sends the join command to the device with a null callback. Progress is
     * judged instead by DirectConnectCheck, which inspects the phone's own Wi-Fi 2 s later.
     */
    private void joinNetwork(final ApScanItem item, final String password) {
        showLoadingView(ResourceUtils.getString("adddevice_Connect_to_Network"));
        ApConnectAction.connectAp(WAApplication.instance.selectedDevice, item, password, null);

        handler.postDelayed(new DirectConnectCheck(this, item, password), 2000);
    }

    // Polls every 3 s until the phone is on the chosen network and the device is found again; gives up after 45 s.
    final void waitForDeviceConnect(final String uuid, ApScanItem item, final String password) {
        // Decoded once so each tick compares plain names with the phone's connection.
        final String ssid = ByteStringUtils.decodeHexString(item.SSID);
        final WifiConfigApplier configApplier = new WifiConfigApplier(WAApplication.instance);
        final long startTime = System.currentTimeMillis();
        // TimerTask runs on the Timer's own background thread. Activity step changes are therefore
        // posted to the main-looper handler.
        final Timer connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks come at 3 s and every 3 s after that. The tick near 45 s, or the one after
                // it, is the first whose elapsed time exceeds 45000 ms. That tick cancels the
                // timer and returns to the device-settings step.
                if (System.currentTimeMillis() - startTime > 45000) {
                    if (connectTimer != null) {
                        connectTimer.cancel();
                    }
                    Logger2.e("MUZO-UI", "direct connected timeout");
                    dismissLoadingView();
                    WAApplication.instance.showDialogTip(getActivity(), true,
                            ResourceUtils.getString("Can not Switch to the device"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() instanceof LinkDeviceAddActivity) {
                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                            }
                        }
                    });
                    return;
                }

                // Success needs two things: the phone is on the chosen SSID, and UPnP has already
                // rediscovered the device by uuid. If the phone is connected but the device is not
                // yet known, this tick does nothing more and the next one tries again.
                if (WifiConnector.isConnectedToSsid(WAApplication.instance, ssid)) {
                    final DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                    if (device != null) {
                        // The freshly discovered DeviceItem replaces the previous selected-device
                        // instance.
                        WAApplication.instance.selectedDevice = device;
                        // Closing happens on the main thread after a 1 s pause. The timer is
                        // cancelled inside this runnable, only when the activity is a
                        // LinkDeviceAddActivity.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger2.e("MUZO-UI", "FragEasySpeakerWirelesses device = " + device.ssidName);
                                dismissLoadingView();
                                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) getActivity()).setCurrentSsid(password);
                                    ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);
                                    if (connectTimer != null) {
                                        connectTimer.cancel();
                                    }
                                    // Observers are notified before the activity finishes, while
                                    // it still exists.
                                    RightFragObservable.getInstance().notifyChanged();
                                    getActivity().finish();
                                }
                            }
                        }, 1000);
                        return;
                    }
                } else {
                    // The phone is not yet on the SSID. If Android already holds a saved
                    // configuration for it, that configuration is enabled. Otherwise a new
                    // configuration is built from the scan result's security type and added. If
                    // neither a saved configuration nor a scan result exists, this tick changes
                    // nothing.
                    WifiConfiguration wconfig = WifiConfigUtils.getConfiguredNetwork(WAApplication.instance, ssid);
                    if (wconfig == null) {
                        ScanResult scanResult = wifiStateUtils.findScanResult(ssid);
                        if (scanResult != null) {
                            int security = WifiConfigUtils.getSecurity(scanResult);
                            Logger2.e("MUZO-UI", "wconfig == null security: " + security);
                            WifiConfiguration newConfig = configApplier.createConfig(ssid, password, security);
                            configApplier.addNetwork(newConfig);
                        }
                    } else {
                        configApplier.enableNetwork(wconfig);
                    }
                }
            }
        }, 3000, 3000);
    }

    /**
     * Two chained asynchronous calls run here: first the device's properties, for the essid it
     * currently uses, then its AP scan. Every success and failure path sends handler message 0 and
     * dismisses the loading view, so neither the spinner nor the overlay is left showing.
     */
    private void scanNetworks(final boolean showLoadingView) {
        // The overlay appears only when the caller asks for it and no pull-to-refresh is running.
        if (!refreshing && showLoadingView) {
            String msg = ResourceUtils.getString("adddevice_Please_wait");
            showLoadingView(msg);
        }

        DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable error) {
                handler.sendEmptyMessage(0);
                dismissLoadingView();
            }

            @Override
            public void onSuccess(String uuid, final DeviceProperty ddd) {
                // essid arrives hex-encoded like the scanned SSIDs. It is decoded here for the
                // name comparison below.
                String ddssid = ByteStringUtils.decodeHexString(ddd.essid);
                final String ssid = ddssid;
                DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.ApScanCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        handler.sendEmptyMessage(0);
                        dismissLoadingView();
                    }

                    @Override
                    public void onSuccess(String uuid, List items) {
                        handler.sendEmptyMessage(0);
                        // A new adapter is built on every scan rather than updating the old one.
                        adapter = new WifiScanAdapter(getActivity());

                        // If the device's current network is not in the scan, a synthetic entry is
                        // put first so it can still be picked. Its SSID holds hex, like the scanned
                        // entries.
                        boolean currentSsidExist = false;
                        // Stops at the first scanned entry whose decoded SSID equals the device's
                        // current network.
                        for (int i = 0; i < items.size(); i++) {
                            String thassid = ByteStringUtils.decodeHexString(((ApScanItem) items.get(i)).SSID);
                            if (!ssid.equals(thassid)) {
                                continue;
                            }
                            currentSsidExist = true;
                            break;
                        }

                        if (!currentSsidExist) {
                            // The synthetic entry is added only when the device reports a
                            // non-empty current network. An empty essid therefore adds nothing.
                            if (ssid != null && ssid.length() > 0) {
                                ApScanItem hasConnecttedItem = new ApScanItem();
                                hasConnecttedItem.SSID = ddd.essid;
                                hasConnecttedItem.BSSID = "00:00:00:00:00:01";
                                // An RSSI of 100 sorts this entry ahead of every entry with a
                                // lower RSSI in the sort below.
                                hasConnecttedItem.RSSI = 100;
                                hasConnecttedItem.Channel = 1;
                                hasConnecttedItem.Auth = "OPEN";
                                hasConnecttedItem.Encry = "";

                                items.add(0,hasConnecttedItem);
                            }
                        }

                        {/////// hide networks whose BSSID is a Zentalia device MAC
                            // The synthetic entry's placeholder BSSID goes through the same
                            // isDeviceMac test as the real ones.
                            List<ApScanItem> filteredScans = new ArrayList<ApScanItem>();
                            for (int i = 0; i < items.size(); i++) {
                                ApScanItem item = (ApScanItem) items.get(i);
                                if (!NetworkUtils3.isDeviceMac(((ApScanItem) items.get(i)).BSSID)) {
                                    filteredScans.add(item);
                                }
                            }

                            ApScanItem[] scanArray = filteredScans.toArray(new ApScanItem[0]);
                            // sort by rssi
                            for (int i = 0; i < scanArray.length; i++) {
                                // For each i, every j at or after i is checked. The two swap if j
                                // has a higher RSSI, or an equal RSSI with the i entry's hex SSID
                                // comparing lower. Example: RSSI [40,70,55] gives i=0,j=1 swap →
                                // [70,40,55]; i=1,j=2 swap → [70,55,40]. On ties the greater hex
                                // SSID ends up first.
                                for (int j = i; j <= scanArray.length - 1; j++) {
                                    if (scanArray[i].RSSI < scanArray[j].RSSI) {
                                        ApScanItem a = scanArray[i];
                                        scanArray[i] = scanArray[j];
                                        scanArray[j] = a;
                                    } else if (scanArray[i].RSSI == scanArray[j].RSSI) {
                                        if (scanArray[i].SSID.compareTo(scanArray[j].SSID) < 0) {
                                            ApScanItem a = scanArray[j];
                                            scanArray[j] = scanArray[i];
                                            scanArray[i] = a;
                                        }
                                    }
                                }
                            }

                            // Arrays.asList returns a fixed-size list backed by scanArray. Item
                            // clicks index into this list.
                            adapter.setScanResults(Arrays.asList(scanArray));
                            adapter.setCurrentSsid(ssid);
                            // runOnUiThread runs the adapter change at once if already on the UI
                            // thread, and otherwise posts it there.
                            Activity activity = (Activity) listView.getContext();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setAdapter(adapter);
                                }
                            });
                        }

                        dismissLoadingView();
                    }
                });
            }
        });
    }

    @Override
    public void onClickPrev() {
        // Back returns the flow to the device-settings step.
        super.onClickPrev();

        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();

        // Ticks begin immediately and repeat every 3 s. With maxCount 5, the ticks at 0, 3, 6 and
        // 9 s search (count 1–4), and the tick at 12 s (count 5) reports failure.
        AliasPollTimer aliasPollTimer = new AliasPollTimer(5);
        aliasPollTimer.setFlag(true);
        aliasPollTimer.startPolling();
    }

    /**
     * The tick counter is an AtomicInteger that is only incremented on the Timer thread. cancel()
     * stops this Timer itself, so no further ticks run once the device is found or the attempts
     * run out.
     */
    private final class AliasPollTimer extends Timer {

        private int maxCount = 5;
        AtomicInteger count = new AtomicInteger(0);

        private boolean flag = false;

        public AliasPollTimer(int maxCount) {
            super();
            this.maxCount = maxCount;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void startPolling() {
            this.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int tmpCount = count.addAndGet(1);
                    if (tmpCount < maxCount) {
                        showLoadingView(ResourceUtils.getString("ezlink_config_check_alias"));
                        DeviceItem selecteIedDevice = WAApplication.instance.selectedDevice;
                        List<DeviceItem> devices = UpnpDeviceManager.getInstance().getMasterDeviceItems();

                        boolean found = false;
                        for (DeviceItem device : devices) {
                            if (device != null) {
                                // Matches on ssidName with quotes stripped on both sides. The
                                // matching master device becomes the selected device.
                                if(WAApplication.stripQuotes(device.ssidName).equals(WAApplication.stripQuotes(selecteIedDevice.ssidName))) {
                                    WAApplication.instance.selectedDevice = device;
                                    cancel();
                                    dismissLoadingView();
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // Not found yet: the tick ends and the next one searches again.
                        if (!found) {
                            return;
                        }
                    } else {
                        cancel();
                        dismissLoadingView();

                        // Last attempt reached: shows the failure tip, then closes this activity
                        // and any LinkDeviceAddActivity on the stack.
                        String msg = ResourceUtils.getString("adddevice__connect_fail");
                        WAApplication.instance.showDialogTip(getActivity(), true, msg);
                        getActivity().finish();
                        ActivityStack.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                        return;
                    }

                    DeviceItem current = WAApplication.instance.selectedDevice;
                    // Alias setup opens when the device's name still equals its ssidName or is
                    // blank. Otherwise the add-device flow is simply closed.
                    if (current != null && ((current.ssidName.equals(current.Name) || current.Name.trim().length() == 0))) {
                        startActivity(new Intent((LinkDeviceAddActivity) getActivity(), AliasSettingActivity.class));
                        ((LinkDeviceAddActivity) getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                        ((LinkDeviceAddActivity) getActivity()).finish();
                    } else {
                        getActivity().finish();
                        ActivityStack.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                    }
                }
            }, 0, 3 * 1000);
        }
    }

    /**
     * Only labelHead is null-checked. The other views are assumed present in the layout.
     */
    public void initView() {

        labelHead = (TextView) rootView.findViewById(R.id.txt_network_label_head);
        if(labelHead != null) {
            labelHead.setText(ResourceUtils.getString("Please select network to connect"));
        }
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        wifiMidBox = (ImageView)rootView.findViewById(R.id.wifi_midbox);
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Finish"));
    }

    public void bindSlots() {
        // Pull-to-refresh marks refreshing, then rescans after 500 ms without the overlay.
        if (refreshLayout != null)
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshing = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanNetworks(false);
                        }
                    }, 500);
                }
            });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own list, which is the filtered and sorted one, so
                // position maps to the row that was tapped.
                WifiScanAdapter adapter = (WifiScanAdapter) listView.getAdapter();
                final ApScanItem item = adapter.getScanResults().get(position);
                Logger2.e("MUZO-UI", "connect network select id " + item.SSID);
                connectNetwork(item, getActivity());
            }
        });

    }

    /**
     * Must follow initView: updateTheme needs wifiMidBox. passwordStore and wifiStateUtils are
     * used later by connectNetwork and waitForDeviceConnect.
     */
    public void initUtils() {
        updateTheme();
        passwordStore = new PasswordStore(getActivity());
        wifiStateUtils = new WifiConnector(getActivity());
        ActivityVolumeHelper.setVolumeControl(getActivity());
    }

    public void updateTheme(){
        if(rootView == null){
            return;
        }
        // The background drawable is looked up by resource name rather than by R id.
        Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_wifi_link_bg");
        wifiMidBox.setImageDrawable(d);
    }
}
