/*
 * Drives the Wi-Fi step of device setup. It asks the selected device for the network it is on and
 * its scan of nearby access points, shows them sorted by signal, and on a tap sends the chosen
 * network and password to the device. It then checks this handset's own Wi-Fi; if the handset is
 * not on the chosen SSID, a timer tries every 3 s to enable or add that network on the handset
 * and, on success, finds the device again by uuid. Work is sequenced through one Handler and
 * java.util.Timer threads, and WAApplication.instance.selectedDevice is read and replaced along
 * the way. Pressing Next polls the UPnP master devices until one matches the selected device's
 * ssidName, then opens alias setting or closes the setup activities.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.WifiApListAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.WifiConfigApplier;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.ActivityVolumeHelper;
import com.galsaza.view.dlg.PasswordDialog;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

import storage.PasswordStore;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

import app.resources3.ResourceUtils;

import config.AppConfig;

/**
 * Setup-step fragment; showLoadingView, dismissLoadingView and the prev/next title and button
 * bindings come from the base class.
 */
public class FragEasyLinkConnectNetwork_Telefunken extends FragEasyLinkBackBase
{
    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    private View rootView        = null;
    private ImageView         lineImage      = null;
    TextView titleView;
    private  ListView listView;
    private Activity activity;
    /**
     * Rebuilt on every successful scan in refreshWifiList, then swapped into listView.
     */
    private WifiApListAdapter adapter;
    /**
     * Created in initUtils; used to look up the handset's scan results by SSID and to reconnect
     * the handset to the device after a switch.
     */
    WifiConnector connector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        // The layout is inflated once. A View can have only one parent, so a retained rootView is
        // detached from its old container before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_connect_network_telefunken, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Order matters: initView must fill listView and lineImage before bindSlots and initUtils
        // use them, and initUtils creates passwordStore before any list tap can need it.
        activity = getActivity();
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    
    public void initView()
    {
        listView = (ListView) rootView.findViewById(R.id.vlist);
        lineImage = (ImageView)rootView.findViewById(R.id.iv_line2);
        
        // The id comes from another library's R class; the null check keeps a layout without that
        // view from failing here.
        titleView = (TextView) rootView.findViewById(com.youth.banner.R.id.title);
        if (titleView != null) {
            titleView.setText(ResourceUtils.getString("Connect to Wi-Fi network"));
        }
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Finish"));
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));
    }
    
    public void bindSlots()
    {
        // position indexes the adapter's own scan list, which is the sorted array set in
        // refreshWifiList, so it matches the row the user tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                WifiApListAdapter listAdapter = (WifiApListAdapter) listView.getAdapter();
                ApScanItem apSelected = (ApScanItem) listAdapter.getScanResults().get(position);
                connectToScanItem(apSelected, getActivity());
            }
        });
    }
    /**
     * Only entries whose Encry is exactly "NONE" skip the dialog; the placeholder entry that
     * refreshWifiList inserts has Encry "" and so still gets a password prompt. The dialog is
     * prefilled with the password last saved for the decoded SSID, or with an empty string.
     */
    private void connectToScanItem(final ApScanItem item, final Activity activity) {
        boolean encNone = item.Encry.equals("NONE");
        DeviceItem currentDeviceItem = WAApplication.instance.selectedDevice;
        if (!encNone) {
            String decodedSSID = ByteStringUtils.decodeHexString(item.SSID);
            String tmpPwd = passwordStore.getPassword(decodedSSID);
            if (tmpPwd == null) {
                tmpPwd = "";
            }
            final PasswordDialog dialog = new PasswordDialog(this.getActivity(), tmpPwd, currentDeviceItem.Name);
            dialog.setMessage(ResourceUtils.getString("Connect App") + ":\n\n" + String.format(ResourceUtils.getString("Please enter %s 's password"),  decodedSSID));
            final String finalDecodedSSID = decodedSSID;
            dialog.setListener(new PasswordDialog.PasswordDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(boolean z, String str) {
                    // Passwords shorter than 5 characters are rejected with a tip: "abcd" fails,
                    // while "abcde" is saved under the decoded SSID and sent. The dialog is
                    // dismissed either way, so after a rejection the user must tap the row again.
                    if (str == null || str.length() == 0 || str.length() < 5) {
                        WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        passwordStore.savePassword(finalDecodedSSID, str);
                        connectDevice(item, str);
                    }
                    dialog.dismiss();
                }

            });
            dialog.show();
        } else {
            connectDevice(item, "");
        }
    }

    /**
     * Every outcome, success or not, leads to reconnectAfterSwitch, which points the connector
     * back at the selected device.
     */
    private WifiConnector.ConnectCallback restartListener = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnectFailed(DeviceItem deviceItem) {
            reconnectAfterSwitch();
        }
        @Override
        public void onConnected(DeviceItem deviceItem) {
            reconnectAfterSwitch();
        }
        @Override
        public void onConnectTimeout(DeviceItem deviceItem) {
            reconnectAfterSwitch();
        }
    };
    /**
     * Only success acts: it posts a list refresh to the handler. Failure and timeout do nothing,
     * so the loading view shown by reconnectAfterSwitch stays up.
     */
    private WifiConnector.ConnectCallback connectedListener = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnectFailed(DeviceItem deviceItem) {

        }
        @Override
        public void onConnected(DeviceItem deviceItem) {
            handler.post(new Runnable() {
                 @Override
                 public void run() {
                     refreshWifiList();
                 }
            });
        }
        @Override
        public void onConnectTimeout(DeviceItem deviceItem) {

        }
    };
    /**
     * The device is told to join the network with no callback; whether it worked is judged 2 s
     * later by ConnectRetryTask from the handset's own Wi-Fi state.
     */
    private void connectDevice(final ApScanItem item,  final String finalPassword) {
        showLoadingView(ResourceUtils.getString("adddevice_Connect_to_Network"));
        ApConnectAction.connectToAp(WAApplication.instance.selectedDevice, item, finalPassword, null);
        handler.postDelayed(new ConnectRetryTask(item, finalPassword), 2000);
    }
    /**
     * Runs on the handler 2 s after the connect request. If the handset is already on the chosen
     * SSID, success is shown; otherwise it shows a wait message and, 3 s later, starts the switch
     * timer for the selected device's uuid.
     */
    final class ConnectRetryTask implements Runnable {

        final ApScanItem item;
        final String password;

        ConnectRetryTask(ApScanItem item, String password) {
            this.item = item;
            this.password = password;
        }

        @Override
        public void run() {
            // The fragment may be detached by the time this delayed task runs; without an activity
            // there is nothing to show.
            if(getActivity() == null)
                return;
            String decodedSsid = ByteStringUtils.decodeHexString(item.SSID);
            if (WifiConnector.isConnectedToSsid(WAApplication.instance, decodedSsid)) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Configure Successfully"));
            } else {
                String key = ResourceUtils.getString("Going on making Wi-Fi switched to") + "\n" + decodedSsid + ", " +  ResourceUtils.getString("adddevice_Please_wait");
                showLoadingView(key);
                handler.postDelayed(new ConnectRetryRunnable(), 3000);
            }
        }

        class ConnectRetryRunnable implements Runnable {

            ConnectRetryRunnable() {
            }

            @Override
            public void run() {
                startSwitchTimer(WAApplication.instance.selectedDevice.uuid, item, password);
            }
        }
    }

    /**
     * Created at field initialization, so it posts to the looper of the thread that constructs the
     * fragment. All delayed retries and UI refreshes here go through it, and onResume and
     * reconnectAfterSwitch clear its whole queue.
     */
    Handler handler = new Handler();
    /**
     * Posts its work rather than running it, so it can be called from Timer or callback threads.
     * It sets connector to prompt for a password, report to connectedListener and connect to the
     * selected device.
     */
    final void reconnectAfterSwitch() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                 if(getActivity() == null){
                      return;
                 }
                 final DeviceItem currentDeviceItem = WAApplication.instance.selectedDevice;
                 String key = ResourceUtils.getString("Going on making Wi-Fi switched to") + "\n" + currentDeviceItem.Name + ", " +  ResourceUtils.getString("adddevice_Please_wait");
                 showLoadingView(key);
                 connector.setPromptForPassword(true);
                 connector.setCallback(connectedListener);
                 connector.connect(currentDeviceItem);
                 // Clears only this handler's queue, including stale retry tasks from the connect
                 // flow; Timer tasks such as SwitchWaitTask keep running.
                 handler.removeCallbacksAndMessages(null);
                 handler.removeCallbacks(dismissRunnable);
             }
        });
    }
    Runnable dismissRunnable = new Runnable() {
         @Override
         public void run() {
             dismissLoadingView();
         }
    };
    /**
     * One tick of the switch timer, run on the Timer's own thread every 3 s. Each tick gives up
     * after 45 s. Otherwise, if the handset is on ssid, it finds the device again by uuid. If not,
     * it enables a saved configuration for ssid, or adds a new one built from the current scan
     * result and password.
     */
    final class SwitchWaitTask extends TimerTask {
        final long startTime;
        final Timer timer;
        final String ssid;
        final WifiConfigApplier applier;
        final String password;
        final String uuid;
        SwitchWaitTask(long startTime, Timer timer, String ssid, WifiConfigApplier applier,
                       String password, String uuid) {
            this.startTime = startTime;
            this.timer = timer;
            this.ssid = ssid;
            this.applier = applier;
            this.password = password;
            this.uuid = uuid;
        }
        @Override
        public void run() {
            final long wait = System.currentTimeMillis() - startTime;
            // Elapsed time since startSwitchTimer. With a 3 s first delay and a 3 s period, ticks
            // at about 3 to 45 s stay within the limit, so about 15 attempts run before the one
            // near 48 s gives up.
            if (wait > 45000) {
                timer.cancel();
                dismissLoadingView();
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Can not Switch to the device"));
                // Hands the fallback to the handler. Depending on AppConfig.switchWifiInApp, this
                // means either one more in-app switch attempt or a return to the device-settings
                // step.
                handler.post(new SwitchTimeoutRunnable());
            } else {
                boolean connectedToNetwork = WifiConnector.isConnectedToSsid(WAApplication.instance, ssid);
                if (connectedToNetwork) {
                    // The device is looked up again by uuid after the network change. If it has
                    // not been discovered yet, this tick does nothing and the next one tries
                    // again.
                    final DeviceItem wArDeviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                    if (wArDeviceItem != null) {
                        final DeviceItem currentDeviceItem = wArDeviceItem;
                        // Replaces the shared selected device, which SwitchDoneRunnable and later
                        // steps read.
                        WAApplication.instance.selectedDevice = wArDeviceItem;
                        returnSwitchResult(currentDeviceItem);
                    }
                } else {
                    // A saved configuration is only enabled. A new one is created only when the
                    // handset's scan sees the SSID right now, so a network out of range is retried
                    // on later ticks.
                    WifiConfiguration wconfig = WifiConfigUtils.findConfiguration(WAApplication.instance, ssid);
                    if (wconfig == null) {
                        ScanResult result = connector.findScanResult(ssid);
                        if (result != null) {
                            int security = WifiConfigUtils.getSecurityType(result);
                            Logger2.e("EZLINK", "wconfig == null security: " + security);
                            WifiConfiguration wc = applier.createConfiguration(ssid, password, security);
                            applier.addNetwork(wc);
                        }
                    } else {
                        applier.enableNetwork(wconfig);
                    }
                }
            }

        }
        class SwitchTimeoutRunnable implements Runnable {
            SwitchTimeoutRunnable() {
            }

            @Override
            public void run() {
                // With in-app switching on, it tries once more to connect to or add the network,
                // waits 10 s, then hides the loading view and reconnects to the device through
                // reconnectAfterSwitch.
                if (AppConfig.switchWifiInApp) {
                    WifiConfiguration wconfig = WifiConfigUtils.findConfiguration(WAApplication.instance, ssid);
                    if (wconfig != null) {
                        applier.connectNetwork(wconfig);
                    } else {
                        ScanResult result = connector.findScanResult(ssid);
                        if (result != null) {
                            int security = WifiConfigUtils.getSecurityType(result);
                            WifiConfiguration wc = applier.createConfiguration(ssid, password, security);
                            applier.addNetwork(wc);
                        }
                    }
                    showLoadingView();
                    handler.postDelayed(new SwitchTimeoutRetryRunnable(), 10000);
                } else if (getActivity() instanceof LinkDeviceAddActivity) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                }

            }
            class SwitchTimeoutRetryRunnable implements Runnable {
                SwitchTimeoutRetryRunnable() {
                }

                @Override
                public void run() {
                    dismissLoadingView();
                    reconnectAfterSwitch();
                }
            }
        }
        /**
         * Runs on the handler 1 s after the device was found again, off the Timer thread.
         */
        class SwitchDoneRunnable implements Runnable {
            final DeviceItem device;

            SwitchDoneRunnable(DeviceItem wArDeviceItem) {
                this.device = wArDeviceItem;
            }

            @Override
            public void run() {
                Logger2.e("EZLINK", "FragEasySpeakerWirelesses device = " + device.ssidName);

                dismissLoadingView();
                if (getActivity() != null) {
                    if (getActivity() instanceof LinkDeviceAddActivity) {
                        ((LinkDeviceAddActivity) getActivity()).setCurrentSsid(password);
                        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);

                        // The switch timer is cancelled only here, and only when the host is
                        // LinkDeviceAddActivity. Until then, each later tick that still finds the
                        // device posts another SwitchDoneRunnable.
                        timer.cancel();

                        DeviceItem currentDeviceItem = WAApplication.instance.selectedDevice;
                        // A device whose Name equals its ssidName, or is blank (e.g. Name ""), is
                        // sent to alias setting and this activity is finished. Otherwise the list
                        // is refreshed to show the new current network.
                        if (currentDeviceItem.ssidName.equals(currentDeviceItem.Name) || currentDeviceItem.Name.trim().length() == 0) {
                            startActivity(new Intent(getActivity(), AliasSettingActivity.class));
                            getActivity().finish();
                        } else {
                            refreshWifiList();
                        }
                    }
                }
            }
        }

        /**
         * Null devices are ignored; otherwise completion is deferred 1 s onto the handler.
         */
        private void returnSwitchResult(final DeviceItem device) {
            if (device != null) {
                handler.postDelayed(new SwitchDoneRunnable(device), 1000);
            }
        }
    }
    /**
     * Each call makes a new Timer and WifiConfigApplier. The SSID is decoded once here, so every
     * tick compares the readable name against the handset's connection.
     */
    final void startSwitchTimer(String uuid, ApScanItem item, String password) {
        final String ssid = ByteStringUtils.decodeHexString(item.SSID);
        final WifiConfigApplier applier = new WifiConfigApplier(WAApplication.instance);
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new SwitchWaitTask(startTime, timer, ssid, applier, password, uuid), 3000, 3000);
    }
    /**
     * Filled in initUtils; getPassword and savePassword are keyed by the decoded SSID.
     */
    private PasswordStore passwordStore;
    /**
     * Two chained device requests: first the device properties, to learn the SSID it is on now,
     * then its access-point scan. Either failure only hides the loading view and leaves the old
     * list in place. The new adapter is attached on the UI thread through the list view's activity
     * context.
     */
    void refreshWifiList(){
        showLoadingView();
            DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice, new DeviceSettingAction.PropertyCallback() {
                @Override
                public void onFailure(Throwable t) {
                    dismissLoadingView();
                }

                @Override
                public void onSuccess(String currentBSSID, DeviceProperty deviceProperty) {
                    final String ssid = ByteStringUtils.decodeHexString(deviceProperty.essid);
                    DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.ApScanCallback() {
                        @Override
                        public void onFailure(Throwable t) {
                             dismissLoadingView();
                        }

                        @Override
                        public void onSuccess(String currentBSSID, List scanItems) {
                            adapter = new WifiApListAdapter(getActivity());
                            boolean currentExists = false;
                            // Stops at the first scanned entry whose decoded SSID matches the
                            // device's current one.
                            for (int i=0;i<scanItems.size();i++) {
                                String decodeSsid = ByteStringUtils.decodeHexString(((ApScanItem) scanItems.get(i)).SSID);
                                if (ssid.equals(decodeSsid)) {
                                    currentExists = true;
                                    break;
                                } else {
                                    currentExists = false;
                                }
                            }
                            // the network the device is on now goes first, even if the scan missed it
                            if (!currentExists && ssid != null && ssid.length() > 0) {
                                // An RSSI of 100 is what carries this entry to the top in the sort
                                // below. SSID keeps the same encoded form as the scanned entries,
                                // so decoding and the adapter treat it alike.
                                ApScanItem item = new ApScanItem();
                                item.SSID = deviceProperty.essid;
                                item.BSSID = "00:00:00:00:00:01";
                                item.RSSI = 100;
                                item.Channel = 1;
                                item.Auth = "OPEN";
                                item.Encry = "";
                                scanItems.add(0, item);
                            }
                            List<ApScanItem> latestscanItems= new ArrayList<>();
                            for (int i=0;i<scanItems.size();i++) {
                                ApScanItem scanItem = (ApScanItem) scanItems.get(i);
                                String apSSID = ByteStringUtils.decodeHexString(((ApScanItem) scanItems.get(i)).SSID);
                                // Entries whose BSSID NetworkUtils3.isDeviceMac reports true are
                                // left out of the list.
                                if (NetworkUtils3.isDeviceMac(((ApScanItem) scanItems.get(i)).BSSID)) {
                                } else {
                                    latestscanItems.add(scanItem);
                                }
                            }

                            // strongest signal first, equal signals by SSID descending
                            ApScanItem[] itemsArray = latestscanItems.toArray(new ApScanItem[0]);
                            // Swaps position i with any later j that is stronger, or equally
                            // strong with a larger raw SSID. Example, RSSI 50, 80, 80: at i=0 it
                            // swaps with j=1 to give 80, 50, 80, then compares the SSIDs of the
                            // two 80 entries and swaps them if the first is smaller.
                            for (int i = 0; i < itemsArray.length; i++) {
                                for (int j = i; j <= itemsArray.length - 1; j++) {
                                    if (itemsArray[i].RSSI < itemsArray[j].RSSI) {
                                        ApScanItem temp = itemsArray[i];
                                        itemsArray[i] = itemsArray[j];
                                        itemsArray[j] = temp;
                                    } else if (itemsArray[i].RSSI == itemsArray[j].RSSI) {
                                        if (itemsArray[i].SSID.compareTo(itemsArray[j].SSID)<0) {
                                            ApScanItem temp = itemsArray[j];
                                            itemsArray[j] = itemsArray[i];
                                            itemsArray[i] = temp;
                                        }
                                    }
                                }
                            }
                            // setCurrentSsid gets the decoded name, while the rows keep the raw
                            // SSID.
                            adapter.setScanResults(Arrays.asList(itemsArray));
                            adapter.setCurrentSsid(ssid);
                            Context context = listView.getContext();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setAdapter(adapter);
                                }
                            });
                            dismissLoadingView();
                        }
                    });
                }
            });

    }
    /**
     * Runs on every onCreateView, so each view creation restarts the connecting animation and
     * creates fresh PasswordStore and WifiConnector objects.
     */
    public void initUtils() {
        updateTheme();
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_connecting_wifi);
        lineImage.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
        passwordStore = new PasswordStore(getActivity());
        connector = new WifiConnector(getActivity());
        ActivityVolumeHelper.setVolumeControl(getActivity());
    }

    public void updateTheme() {
    }

    /**
     * After the base step handling, polls for the device to reappear on the network before leaving
     * setup.
     */
    @Override
    public void onClickNext(){
        super.onClickNext();
        final AliasCheckTimer aliasChecker = new AliasCheckTimer(5);
        aliasChecker.setAliasRequired(true);
        aliasChecker.startPolling();
    }
    /**
     * A Timer that is its own poller: startPolling runs a task at once and then every 3 s on the
     * timer thread, and the task cancels the timer once it either matches or runs out of attempts.
     */
    private final class AliasCheckTimer extends Timer {
        private int maxAttempts = 5;
        AtomicInteger attemptCount = new AtomicInteger(0);
        private boolean aliasRequired = false;

        public AliasCheckTimer(int max) {
            this.maxAttempts = max;
        }

        public void setAliasRequired(boolean required) {
            this.aliasRequired = required;
        }

        public void startPolling() {
            this.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The counter is raised before the check. With maxAttempts 5, the ticks at 0,
                    // 3, 6 and 9 s search, and the tick at 12 s reports failure.
                    if (attemptCount.addAndGet(1) < maxAttempts) {
                        String ezlink_config_check_alias = ResourceUtils.getString("ezlink_config_check_alias");
                        showLoadingView(ezlink_config_check_alias);
                        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                        List<DeviceItem> deviceItems = UpnpDeviceManager.getInstance().getMasterDeviceItems();
                        for (DeviceItem item: deviceItems) {
                            if (item != null) {
                                // Compares each master device's ssidName with the selected
                                // device's, both passed through WAApplication.stripQuotes; the
                                // first match becomes the selected device.
                                if (WAApplication.stripQuotes(item.ssidName).equals(WAApplication.stripQuotes(selectedDevice.ssidName))) {
                                    WAApplication.instance.selectedDevice = item;
                                    // This cancels the whole AliasCheckTimer, so no further
                                    // polling ticks run.
                                    AliasCheckTimer.this.cancel();
                                    dismissLoadingView();

                                    DeviceItem itemInfo =  WAApplication.instance.selectedDevice;

                                    // Same alias rule as SwitchDoneRunnable: a Name equal to
                                    // ssidName, or blank, opens AliasSettingActivity with a slide
                                    // transition. Otherwise the current activity and
                                    // LinkDeviceAddActivity are finished.
                                    if (itemInfo != null &&
                                            (itemInfo.ssidName.equals(itemInfo.Name) || itemInfo.Name.trim().length() == 0)) {
                                        Intent aliasIntent = new Intent((LinkDeviceAddActivity) getActivity(), AliasSettingActivity.class);
                                        FragEasyLinkConnectNetwork_Telefunken.this.startActivity(aliasIntent);
                                        ((LinkDeviceAddActivity) getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                                        ((LinkDeviceAddActivity) getActivity()).finish();
                                    } else {
                                        getActivity().finish();
                                        ActivityStack.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                                    }
                                    // Ends this tick; the timer is already cancelled, so no later
                                    // tick runs.
                                    return;
                                }
                            }
                        }
                    } else {
                        // Out of attempts: the failure tip is shown and the setup activities are
                        // closed.
                        AliasCheckTimer.this.cancel();
                        dismissLoadingView();
                        String configure_failure = ResourceUtils.getString("configure failure");
                        WAApplication.instance.showDialogTip(getActivity(), true, configure_failure);
                        getActivity().finish();
                        ActivityStack.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                    }
                }
            }, 0, 3000);
        }
    }


    /**
     * After the base handling, jumps LinkDeviceAddActivity to its device-settings step.
     */
    @Override
    public void onClickPrev(){
        super.onClickPrev();
        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }

    /**
     * Drops handler tasks queued before the pause, so a pending connect retry does not fire after
     * returning; a running switch Timer is not stopped by this. Then it reloads the device's
     * network list.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(dismissRunnable);
        refreshWifiList();
    }
}
