/*
 * Scans for Bluetooth LE speakers during device setup, lists them for the user to pick from,
 * connects to the chosen one and moves the user to the next setup page. Scan results flow from
 * scanListener into addScanResult, which removes duplicates, timestamps and ages entries before
 * handing them to the adapter, and picks the first entry when nothing is selected. The setup
 * button checks network state, then connectSelectedDevice links through BleReconnector or
 * LpBleServiceManager. onBleConnected then either asks the device for its access point list or
 * uses the phone's own SSID. navigateNext acts at most once per scan and opens the password,
 * network-choice or connecting page in LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.bluetooth.BluetoothGatt;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridalix.BleDeviceAdapter;
import reconnect.BleReconnector;
import com.blankj.utilcode.util.NetworkUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.BleListener;
import com.lp.ble.manager.BleScanCallback;
import com.lp.ble.manager.DeviceListCallback;
import com.lp.ble.manager.LpBleServiceManager;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.ble.BleErrorHandler;
import com.galsaza.utils.device.SetupRecords;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model.APItemInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNoWifi;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragPridaLix3DeviceList extends FragPridaLix3Base {
    TextView titleLabel;
    RecyclerView recyclerView;
    RefreshLayout refreshLayout;
    Button setupButton;

    BleDeviceAdapter deviceAdapter;

    /**
     * Holds every device added by addScanResult, keyed by MAC hex for ZentaLia devices and by
     * identification for all others. It is cleared by startScan(true, ...) and by resetState.
     */
    private ConcurrentHashMap deviceMap = new ConcurrentHashMap();
    /**
     * Devices handed in through setDeviceList. initView replays each one into addScanResult before
     * scanning, so the list has to be set before the view is created.
     */
    List deviceList = new ArrayList();
    private List wifiList = new ArrayList();
    private boolean connecting = false;
    private BleDevice2 selectedDevice;
    /**
     * userSelected and selectTime together hold back list replacement for 1500 ms after a row is
     * tapped.
     */
    private boolean userSelected = false;
    private long selectTime = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. Here it only delays the access point request by 1500 ms.
     */
    private Handler delayHandler = new Handler();
    /**
     * Main-thread message switch. 1 stops the refresh spinner, queues 2 and calls
     * onBluetoothReady. 2 restyles the setup button from the current selection. 4 enables and 5
     * disables the button. 6 redraws the list. Code 3 does nothing.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    uiHandler.sendEmptyMessage(2);
                    onBluetoothReady();
                    break;
                case 2:
                    updateSetupButton();
                    break;
                case 3:

                    break;
                case 4:
                    setupButton.setEnabled(true);
                    break;
                case 5:
                    setupButton.setEnabled(false);
                    break;
                case 6:
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    // Keeps only items seen within the last 90 seconds; drops the selection if it expired.
    private ArrayList filterExpiredDevices(List devices) {
        ArrayList newDevices = new ArrayList();
        if (devices == null) {
            return newDevices;
        }
        for (BLE3BluetoothItem item : ((List<BLE3BluetoothItem>) devices)) {
            // The clock is read once per item. Example: an item stamped 95000 ms ago fails the
            // 90000 ms test and is dropped, while one stamped 30000 ms ago is kept.
            if (System.currentTimeMillis() - item.time < 90000L) {
                newDevices.add(item);
            } else {
                // The selection is matched here by identification, even for ZentaLia devices that
                // addScanResult matches by MAC.
                if (selectedDevice != null && selectedDevice.getIdentification().equals(item.bluetoothDevice.getIdentification())) {
                    selectedDevice = null;
                }
            }
        }
        return newDevices;
    }

    /**
     * Reports the outcome of connectBle. The three failure paths re-enable the setup button
     * through message 4, undoing the message 5 sent on tap, and hide the loading view.
     * onConnectionChanged is treated as a drop whatever isActive holds, and only onConnected
     * carries the flow on.
     */
    BleListener connectListener = new BleListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onMessage(int code, String msg) {
            Logger2.e("BLE-SETUP", logTag + " onFailed: " + msg);
            uiHandler.sendEmptyMessage(4);
            dismissLoadingView();
        }

        @Override
        public void onConnected(BluetoothGatt gatt, int status) {
            Logger2.e("BLE-SETUP", logTag + " onConnectSuccess");
            onBleConnected();
        }

        @Override
        public void onConnectionChanged(boolean isActive, BluetoothGatt gatt, int status) {
            Logger2.e("BLE-SETUP", logTag + " onDisConnected");
            uiHandler.sendEmptyMessage(4);
            dismissLoadingView();
        }

        @Override
        public void onException(Exception e) {
            Logger2.e("BLE-SETUP", logTag + " onConnectFail： " + e.getLocalizedMessage());
            uiHandler.sendEmptyMessage(4);
            dismissLoadingView();
        }
    };

    private void onBleConnected() {
        // ZentaLia or configured devices that are not enabled get the access point list, 1500 ms
        // after the link comes up. Every other device skips the list and uses the SSID the phone
        // is on now.
        if (selectedDevice != null && (selectedDevice.isZentaLiaDevice() || selectedDevice.isConfigured()) && !selectedDevice.isEnabled()) {
            Logger2.e("BLE-SETUP", logTag + " getWiFiList++");
            delayHandler.postDelayed(this::requestWifiList, 1500);
        } else {
            // The scanner stopped here is picked by the same flag and configured test that
            // connectSelectedDevice used to choose the manager.
            if (AppConfig.bleReconnectEnabled && selectedDevice.isConfigured()) {
                BleReconnector.getInstance().stopScanning();
            } else {
                LpBleServiceManager.getInstance().stopScanning();
            }

            dismissLoadingView();
            ApItem item = new ApItem();
            // For ZentaLia devices the SSID sent on goes through the hex conversion of its
            // bytes. The display SSID below always keeps the plain text.
            if (selectedDevice != null && selectedDevice.isZentaLiaDevice()) {
                // getBytes uses the platform default charset, so the hex is of those encoded
                // bytes. Example: an SSID "ab" becomes "6162".
                item.setSsid(com.blankj.utilcode.util.ConvertUtils.bytes2HexString(NetworkUtils3.getSsid().getBytes()));
            } else {
                item.setSsid(NetworkUtils3.getSsid());
            }
            item.setDisplaySSID(NetworkUtils3.getSsid());
            // A non-null item makes navigateNext store it on the activity and open only the
            // password page.
            navigateNext(item);
        }
    }

    /**
     * Returns the device-reported access point whose name matches the phone's current SSID.
     * Returns null for a null or empty list, for a null phone SSID, or when nothing matches.
     */
    private ApItem findCurrentWifiAp(List apList) {
        if (apList != null && apList.size() > 0) {
            String currSsid = NetworkUtils3.getSsid();
            Logger2.e("BLE-SETUP", logTag + " tmpCurrWiFiSSID: " + currSsid);
            for (ApItem apItem : ((List<ApItem>) apList)) {
                // Access point names arrive from the device hex-encoded and are decoded before the
                // comparison.
                String dstSsid = ByteStringUtils.decodeHexString(apItem.getSsid());
                Logger2.e("BLE-SETUP", logTag + " apItem step dst ssid: " + dstSsid);
                // The access point side is decoded and both sides are normalized before comparing.
                // The first match wins, and null means the password has to be paired with a
                // network the user picks.
                if (currSsid != null
                        && WAApplication.stripQuotes(currSsid).equals(WAApplication.stripQuotes(dstSsid))) {
                    return apItem;
                }
            }
        }
        return null;
    }

    /**
     * wifiRetryCount counts failed getApList calls since the last success. wifiRetryDelay is the
     * pause in milliseconds before each retry.
     */
    private int wifiRetryCount = 0;
    private int wifiRetryDelay = 500;
    DeviceListCallback wifiListListener = new DeviceListCallback() {
        @Override
        public void onSuccess(List apList) {
            // A success clears the count, so a later request gets the full number of retries
            // again.
            wifiRetryCount = 0;
            Logger2.e("BLE-SETUP", logTag + " getWiFiList onSuccess " + (apList != null ? apList.size() : 0));
            // The handling is posted to the main looper because it replaces fragments and touches
            // views.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Stored so showInputPwdPage and showSelectNetworkPage can pass the list on to
                    // the next page.
                    wifiList = apList;
                    ApItem currAp = findCurrentWifiAp(apList);
                    if (AppConfig.bleReconnectEnabled && selectedDevice.isConfigured()) {
                        BleReconnector.getInstance().stopScanning();
                    } else {
                        LpBleServiceManager.getInstance().stopScanning();
                    }
                    dismissLoadingView();
                    navigateNext(currAp);
                }
            });
        }

        @Override
        public void onFailure(Exception e) {
            Logger2.e("BLE-SETUP", logTag + " getWiFiList onFailed: " + e);
            // The test runs before the increment, so counts 0 to 3 retry. That gives four retries
            // after the first failure, each after a 500 ms sleep, and the fifth failure in a row
            // falls through.
            if (wifiRetryCount <= 3) {
                wifiRetryCount++;
                try {
                    // Blocks the thread that delivered the failure callback for the whole delay.
                    Thread.sleep(wifiRetryDelay);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                requestWifiList();
                return;
            }
            dismissLoadingView();
            // Once the fragment has no activity, no page is opened; only the setup button is
            // re-enabled, if the handler exists.
            if (uiHandler == null || getActivity() == null) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(4);
                }
                return;
            }
            // A null access point sends the user to pick a network by hand.
            uiHandler.post(() -> navigateNext(null));
        }
    };

    /**
     * Either skips ahead to the connecting page with a saved SSID and password for the current
     * network, or asks the device for its access point list. That reply goes to wifiListListener.
     */
    private void requestWifiList() {
        if (AppConfig.reuseSavedApInfo) {
            String ssid = WiFiUtils.getCurrentSsid();
            // The saved record is looked up by the phone's current SSID together with whether the
            // device is configured.
            APItemInfo apItemInfo = SetupRecords.INSTANCE.getApItemInfo(ssid, selectedDevice.isConfigured());
            Logger2.info("BLE-SETUP", logTag + ":" + "getWiFiList:" + "ssid=" + ssid + ", apInfo=" + apItemInfo);

            if (apItemInfo != null) {
                dismissLoadingView();
                showConnectingPage(apItemInfo);
                return;
            }
        }

        // Asks the same manager that connectSelectedDevice chose by the same test, since that
        // manager holds the link.
        if (AppConfig.bleReconnectEnabled && selectedDevice.isConfigured()) {
            BleReconnector.getInstance().getApList(wifiListListener);
        } else {
            LpBleServiceManager.getInstance().getApList(wifiListListener);
        }
    }

    /**
     * scanResultReceived tells the 15 s search timeout whether any result arrived. connectStarted
     * stops scan callbacks from hiding the connect spinner. startScan and navigateNext reset both.
     */
    boolean scanResultReceived = false;
    boolean connectStarted = false;

    private void connectSelectedDevice() {
        connectStarted = true;
        if (uiHandler != null) {
            // Clearing every pending message and runnable drops the 15 s search timeout and any
            // queued button updates, so none of them fires during the connect.
            uiHandler.removeCallbacksAndMessages(null);
        }
        showLoadingView();
        // Fallback that hides the loading view after 50 s even if no listener callback arrives.
        // onPause removes it along with everything else on uiHandler.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        }, 50000L);
        Logger2.e("BLE-SETUP", logTag + " onStartConnect");
        if (AppConfig.bleReconnectEnabled && selectedDevice.isConfigured()) {
            BleReconnector.getInstance().connectBle(selectedDevice, connectListener);
        } else {
            LpBleServiceManager.getInstance().connectBle(selectedDevice, connectListener);
        }
    }

    /**
     * Guards navigateNext so only the first outcome of a scan (success, saved-AP fallback or
     * failure) moves to a new page. startScan clears it.
     */
    boolean navigated = false;

    private void navigateNext(ApItem currAp) {
        if (navigated) return;
        navigated = true;
        scanResultReceived = false;
        connectStarted = false;
        // With no matched access point both pages are opened in turn, the network choice last.
        // With a match, the access point is stored on the activity before the password page is
        // opened.
        if (currAp == null) {
            showInputPwdPage();
            showSelectNetworkPage();
        } else {
            ((LinkDeviceAddActivity) getActivity()).setApItem(currAp);
            showInputPwdPage();
        }
    }

    BleScanCallback scanListener = new BleScanCallback() {
        @Override
        public void onDeviceFound(BleDevice2 device) {
            // Any result, even one filtered out below, marks the scan as having found something
            // and hides the search spinner unless a connection is under way.
            scanResultReceived = true;
            if (!connectStarted) {
                dismissLoadingView();
            }
            Logger2.e("BLE-SETUP", logTag + " ble scan result add: " + device.getDevice().getName() + ", mac: " + ByteStringUtils.bytesToHex(device.getMac()));

            // Configured devices are listed only when reconnect support is on, the same flag that
            // routes configured devices to BleReconnector.
            if (!AppConfig.bleReconnectEnabled && device.isConfigured()) {
                return;
            }

            // With the hiding flag on, devices that carry the secret flag but not the bound flag
            // are left out of the list.
            if (AppConfig.bleHideUnboundDevices && device.hasSecretFlag() && !device.hasBoundFlag()) {
                return;
            }
            addScanResult(device);
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (!connectStarted) {
                dismissLoadingView();
            }
            Logger2.e("BLE-SETUP", logTag + " ble link scan failed.");
            BleErrorHandler.getInstance().handleScanError(getActivity(), errorCode);
        }

        @Override
        public void onScanFinished() {
            if (!connectStarted) {
                dismissLoadingView();
            }
            Logger2.e("BLE-SETUP", logTag + "ble link scan finished.");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs; every log line in this class starts with it.
        logTag = "FragBLELink3DeviceList";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so only the layout's own root attributes apply.
        rootView = inflater.inflate(R.layout.frag_pridalix3_devicelist, null);
        // initView must run first: it creates deviceAdapter and setupButton, which bindSlots then
        // dereferences to attach click listeners. initView also starts the first scan.
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        onLinkDeviceReady();
        return rootView;
    }

    private void updateTheme() {
        if (titleLabel != null) {
            titleLabel.setTextColor(ThemeColors.cardBackgroundColor);
        }

        // The drawable is sized to its minimum bounds. It is applied only under
        // customButtonBackground, but the text color is set either way.
        Drawable btnBkg = ResourceUtils.getButtonBackground("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor);
        if (btnBkg != null && setupButton != null) {
            btnBkg.setBounds(0, 0, btnBkg.getMinimumWidth(), btnBkg.getMinimumHeight());
            if (AppConfig.customButtonBackground) {
                setupButton.setBackground(btnBkg);
            }

            setupButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    @Override
    public void initView() {
        super.initView();
        titleLabel = (TextView) rootView.findViewById(R.id.tv_label1);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        setupButton = (Button) rootView.findViewById(R.id.btn_setup);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh stays off; the layout's spinner is only switched off by message 1.
        refreshLayout.setEnabled(false);

        setupButton.setText(ResourceUtils.getString("newadddevice_Setup_this_device"));
        deviceAdapter = new BleDeviceAdapter(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(deviceAdapter);
        setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Device_setup"));
        if (titleLabel != null) {
            String text = String.format(ResourceUtils.getString("newadddevice_We_found_new___"), ResourceUtils.getString("title_dev_add"));
            // The formatted title is the default. A dedicated string replaces it when one exists
            // and alwaysFormatFoundTitle is off.
            if (!AppConfig.alwaysFormatFoundTitle && ResourceUtils.hasString("newadddevice_We_found_new_Device")) {
                text = ResourceUtils.getString("newadddevice_We_found_new_Device");
            }
            titleLabel.setText(text);
        }
        showNextViewInVisible(rootView, false);
        showHeaderTitleView(rootView, true);
        showPrevViewInVisible(rootView, true);
        connecting = false;
        // The selection is cleared before deviceList is replayed, so any selection when the scan
        // starts comes from addScanResult picking the first replayed entry.
        selectedDevice = null;
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                addScanResult((BleDevice2) deviceList.get(i));
            }
        }
        // No cache clear and no spinner, so scan results merge into what the adapter already
        // holds.
        startScan(false, false);
    }

    public void setDeviceList(List list) {
        // Read only by initView, so a list set after the view exists is not shown until the view
        // is rebuilt.
        deviceList = list;
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        deviceAdapter.setOnDeviceClickListener(new BleDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(BleDevice2 device, int position) {
                // The tap time starts the 1500 ms window in which addScanResult will not replace
                // the list.
                userSelected = true;
                selectTime = System.currentTimeMillis();
                selectedDevice = device;
                deviceAdapter.setSelectedPosition(position);
                uiHandler.sendEmptyMessage(6);
                uiHandler.sendEmptyMessage(2);
            }
        });
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(5);
                startSetup();
            }
        });
    }

    private void startSetup() {
        // Example: with mobileDataSetupEnabled on and only mobile data up, hasNetworkConnected
        // ends true. With the Ethernet and mobile flags both off, only Wi-Fi counts.
        boolean hasNetworkConnected = NetworkUtils.isWifiConnected();

        if (AppConfig.ethernetSetupEnabled) {
            hasNetworkConnected = hasNetworkConnected || NetworkUtils3.isEthernetConnected();
        }

        if (AppConfig.mobileDataSetupEnabled && NetworkUtils3.isAnyNetworkConnected() && NetworkUtils3.isMobileDataConnected()) {
            hasNetworkConnected = true;
        }

        if (hasNetworkConnected) {
            // With no selection, the method returns without starting a connection.
            if (selectedDevice == null) {
                Logger2.e("BLE-SETUP", logTag + "找不到这个设备");
                return;
            }

            Logger2.e("BLE-SETUP", logTag + " Selected BluetoothDevice: " + selectedDevice.getDevice().getName() + ", " + selectedDevice.getDevice().getAddress());
            connectSelectedDevice();
        } else {
            // Without any usable network, the offline page is chosen by useEasyLinkNoWifiPage.
            if (AppConfig.useEasyLinkNoWifiPage) {
                FragEasyLinkNoWifi fragEasyLinkNoWifi = new FragEasyLinkNoWifi();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragEasyLinkNoWifi, true);
            } else {
                FragPridaLix3NoWiFi fragPridaLixNoWifi = new FragPridaLix3NoWiFi();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragPridaLixNoWifi, true);
            }
        }
    }

    private void showInputPwdPage() {
        FragPridaLix3InputPWD fragPridaLixInputPWD = new FragPridaLix3InputPWD();
        // The password page gets the selected device and the access point list from the last
        // successful request, which may still be empty.
        fragPridaLixInputPWD.setDeviceInfo(selectedDevice);
        fragPridaLixInputPWD.setDeviceList(wifiList);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragPridaLixInputPWD, true);
    }

    private void showSelectNetworkPage() {
        FragPridaLix3SelectNetwork fragPridaLixSearchFailed = new FragPridaLix3SelectNetwork();
        // An empty target SSID is passed, so the network page has no preset choice from here.
        fragPridaLixSearchFailed.setTargetSsid("");
        fragPridaLixSearchFailed.setDeviceInfo(selectedDevice);
        fragPridaLixSearchFailed.setApList(wifiList);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragPridaLixSearchFailed, true);
    }

    private void showConnectingPage(APItemInfo apItemInfo) {
        // Needs a saved record; its access point and password let the connecting page skip both
        // the password and network pages.
        if (apItemInfo == null) return;

        ApItem apItem = apItemInfo.getApItem();
        FragPridaLix3Connecting fragPridaLixConnecting = new FragPridaLix3Connecting();
        fragPridaLixConnecting.setBleDevice(selectedDevice);
        fragPridaLixConnecting.setWifiInfo(apItem.getSsid(), apItemInfo.getPassword());
        fragPridaLixConnecting.setApItem(apItem);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragPridaLixConnecting, true);
    }

    /**
     * Merges one scan result into the adapter's items. Nameless devices are ignored. A known
     * device has its entry's object and timestamp replaced in place. A new device gets a fresh
     * entry and a deviceMap record. The list is then aged through filterExpiredDevices and pushed
     * to the adapter only for new devices outside the tap hold. Finally the first entry is
     * auto-selected if nothing is selected.
     */
    private void addScanResult(BleDevice2 device) {
        boolean found = false;

        ArrayList items = deviceAdapter.getItems();
        if (items == null) {
            items = new ArrayList();
        }

        // This key is used both to match existing rows and as the deviceMap key for ZentaLia
        // devices.
        String key = ByteStringUtils.bytesToHex(device.getMac());

        // Devices with a blank name are dropped before any matching or map entry, so they never
        // show up.
        if (StringUtils.isBlank(device.getDevice().getName())) {
            return;
        }

        // ZentaLia devices are keyed by their MAC in hex and all others by their identification.
        // The same key is used for the map entry below.
        boolean isLPDevice = device.isZentaLiaDevice();

        for (int i = 0; i < items.size(); i++) {
            BleDevice2 existedDevice = ((BLE3BluetoothItem) items.get(i)).bluetoothDevice;
            String tmpKey = ByteStringUtils.bytesToHex(existedDevice.getMac());

            if (isLPDevice) {
                if (tmpKey.equals(key)) {
                    found = true;

                    ((BLE3BluetoothItem) items.get(i)).bluetoothDevice = device;
                    ((BLE3BluetoothItem) items.get(i)).time = System.currentTimeMillis();
                    items.set(i, (BLE3BluetoothItem) items.get(i));

                    break;
                } else {
                    // While no match has been found yet, a selection whose MAC equals the new key
                    // is pointed at the newest advertisement object.
                    if (selectedDevice != null
                            && ByteStringUtils.bytesToHex(selectedDevice.getMac()).equals(key)) {
                        selectedDevice = device;
                    }
                }
            } else {
                if (device.getIdentification().equals(existedDevice.getIdentification())) {
                    found = true;
                    ((BLE3BluetoothItem) items.get(i)).bluetoothDevice = device;
                    ((BLE3BluetoothItem) items.get(i)).time = System.currentTimeMillis();
                    items.set(i, (BLE3BluetoothItem) items.get(i));
                    break;
                } else {
                    // Same re-pointing as the MAC branch, matched by identification.
                    if (selectedDevice != null && selectedDevice.getIdentification().equals(device.getIdentification())) {
                        selectedDevice = device;
                    }
                }
            }
        }

        if (!found) {
            // A new device gets an entry stamped with the current time, which starts its 90 s
            // lifetime.
            BLE3BluetoothItem newBLE3BluetoothItem = new BLE3BluetoothItem();
            newBLE3BluetoothItem.bluetoothDevice = device;
            newBLE3BluetoothItem.time = System.currentTimeMillis();
            items.add(newBLE3BluetoothItem);

            if (isLPDevice) {
                deviceMap.put(key, device);
            } else {
                deviceMap.put(device.getIdentification(), device);
            }

            Logger2.e("BLE-SETUP", logTag + " ble scan result add: " + device.getDevice().getName()
                    + ",Mac: " + key);
        }
        // Aging runs after the merge, so a device just seen always survives this pass.
        items = filterExpiredDevices(items);
        // Do not refresh the list within 1.5 seconds after the user picked a device
        if ((!userSelected || System.currentTimeMillis() - selectTime >= 1500) && !found) {
            // Updates to existing rows skip setItems and the redraw, so only a new device
            // refreshes the list. Example: tap at t, new device at t+1000 ms is held back; one at
            // t+1600 ms replaces the list and clears userSelected.
            userSelected = false;
            deviceAdapter.setItems(items);
            uiHandler.sendEmptyMessage(6);
        }
        // With nothing selected, the first entry is picked and the button and list are refreshed
        // through messages 2 and 6.
        if (selectedDevice == null && items != null && items.size() > 0) {
            selectedDevice = ((BLE3BluetoothItem) items.get(0)).bluetoothDevice;
            deviceAdapter.setSelectedPosition(0);
            uiHandler.sendEmptyMessage(2);
            uiHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Enables the setup button only when the adapter has a selected row, and tints its background
     * to match.
     */
    private void updateSetupButton() {
        if (deviceAdapter == null) {
            return;
        }

        int btnBkgColor = ThemeColors.progressColor;
        int btnTextColor = ThemeColors.seekBarColor;
        // A position of -1 means no row is selected. The button is disabled and seekBarColor takes
        // the place of progressColor as the first color.
        if (deviceAdapter.getSelectedPosition() == -1) {
            if (setupButton != null) {
                setupButton.setEnabled(false);
            }
            btnBkgColor = ThemeColors.seekBarColor;
        } else {
            if (setupButton != null) {
                setupButton.setEnabled(true);
            }
        }
        ColorStateList buttonTextSelector = ResourceUtils.createColorStateList(btnBkgColor, btnTextColor);
        // The tinted drawable is applied only under customButtonBackground, as in updateTheme.
        Drawable btnBkg = ResourceUtils.wrapDrawable(WAApplication.appResources.getDrawable(R.drawable.btn_background));
        if (buttonTextSelector != null) {
            btnBkg = ResourceUtils.tintDrawable(btnBkg, buttonTextSelector);
        }

        if (btnBkg != null && setupButton != null) {
            btnBkg.setBounds(0, 0, btnBkg.getMinimumWidth(), btnBkg.getMinimumHeight());
            if (AppConfig.customButtonBackground) {
                setupButton.setBackground(btnBkg);
            }

            setupButton.setTextColor(ThemeColors.menuTextColor);
        }

    }

    @Override
    public void initUtils() {
        super.initUtils();
        initPageView(rootView);
        updateTheme();
    }

    /**
     * clearCache empties deviceMap and the adapter first. gotoConnectOnly shows a searching
     * spinner that hides after 15 s if no result has come in.
     */
    public void startScan(boolean clearCache, boolean gotoConnectOnly) {
        if (clearCache) {
            if (deviceMap != null) {
                deviceMap.clear();
            }
            if (deviceAdapter != null) {
                deviceAdapter.clearItems();
            }
        }
        if (gotoConnectOnly) {
            showLoadingView(ResourceUtils.getString("search_Searching"));
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A result hides the spinner itself in onDeviceFound. This covers the case
                    // where none arrives.
                    if (!scanResultReceived) {
                        dismissLoadingView();
                    }
                }
            }, 15000L);
        }

        Logger2.e("BLE-SETUP", logTag + " start scan ble...");
        // Resets the per-scan flags so navigateNext can act again for this scan.
        scanResultReceived = false;
        connectStarted = false;
        navigated = false;
        // BleReconnector is used only when reconnect support is on and the current selection is a
        // configured device; every other case uses LpBleServiceManager.
        if (AppConfig.bleReconnectEnabled && selectedDevice != null && selectedDevice.isConfigured()) {
            BleReconnector.getInstance().startScanning(scanListener);
        } else {
            LpBleServiceManager.getInstance().startScanning(scanListener);
        }
    }

    public void resetState() {
        // Always stops the LpBleServiceManager scan, whichever manager started it.
        LpBleServiceManager.getInstance().stopScanning();
        selectedDevice = null;
        connecting = false;
        if (deviceMap != null) {
            deviceMap.clear();
        }
        if (deviceAdapter != null) {
            deviceAdapter.clearItems();
        }
    }

    @Override
    public void onLinkDeviceReady() {
        LPFontUtils.getInstance().applyTextStyle(titleLabel, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(setupButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing every message also drops the 50 s connect fallback and the 15 s search timeout.
        userSelected = false;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restyles the button from the adapter's selection on each return to the page.
        updateSetupButton();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        resetState();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // If any UPnP devices are already known, the whole activity closes; otherwise the flow
        // goes back to the device search step.
        if (UpnpDeviceManager.getInstance().hasDevices()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }
}
