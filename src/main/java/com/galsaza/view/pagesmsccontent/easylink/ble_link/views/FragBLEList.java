/*
 * Lists nearby BLE devices found by scanning and lets the user pick one to connect to before the
 * password step. Each resume runs a chain of checks before scanning: location is checked first on
 * API 25 and up, then runtime permissions, then BLE support and adapter state. The static
 * firstRunEnabled flag in LinkDeviceAddActivity lets checkBluetoothSupport run only once per
 * resume. Scan hits arrive in scanCallback, are merged into the adapter's items by identification,
 * trimmed to those seen in the last 90 seconds, and posted to the handler. Picking a device stops
 * scanning, drops pending handler work and connects; on success this fragment is replaced by
 * FragBLEInputPwd.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import adapters.BLEDeviceListAdapter;

import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.BleListener;
import com.lp.ble.manager.BleScanCallback;
import com.lp.ble.manager.LpBleServiceManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.Util;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.ChangeNameDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.BLE3BluetoothItem;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger2;

import app.resources3.ResourceUtils;

/**
 *
 * BLE-SETUP device list
 */

public class FragBLEList extends FragEasyLinkBackBase{
    private View rootView;
    private LinearLayout bottomLayout;
    private ListView listView;
    private BLEDeviceListAdapter deviceAdapter;
    private TextView hintText;
    private TextView noDeviceText;
    private TextView divideText;
    public RefreshLayout refreshLayout;

    // BLE
    private BluetoothAdapter bluetoothAdapter;

    private String logTag = " FragBLEList ";
    /**
     * Holds devices keyed by identification, added only when a device is first listed and cleared
     * when one is selected.
     */
    private ConcurrentHashMap deviceMap = new ConcurrentHashMap();
    /**
     * Stops startScan from starting a second scan while one is running. It is cleared by finish,
     * failure, restartScan and onResume.
     */
    private boolean scanning = false;

    /**
     * Set true by restartScan and cleared by every handler message and by scan finish or failure.
     */
    private boolean connecting = false;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment.
     * Message 2 ends the pull-to-refresh spinner and message 1 restarts scanning. Posted
     * runnables, such as list updates and the delayed restart, also run here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message clears the flag, including message 2 sent on each found device.
            connecting = false;
            switch (msg.what) {
                case 2:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
            }



            // This check comes after the spinner is stopped, so the spinner is cleared even when
            // the fragment is detached. A detached fragment never starts a new scan.
            if(getActivity() == null){
                return;
            }
            switch (msg.what) {
                case 1:
                    startScan();
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_ble_list, null);
        // initView must run before bindSlots, because bindSlots uses refreshLayout and
        // deviceAdapter, which initView creates.
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }


    boolean isForeground=true;
    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        /*stop device scanning. */
        LpBleServiceManager.getInstance().stopScanning();
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // Reset so that startScan is not blocked by a flag that stayed true from a scan stopped in
        // onPause.
        scanning=false;
        // Re-arms the one-shot guard so the permission path can call checkBluetoothSupport again
        // during this resume.
        LinkDeviceAddActivity.firstRunEnabled = true;
        // On API 25 and up, location services must be on before permissions are requested. Older
        // versions skip straight to the permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ensureLocationEnabled(getActivity());
        } else {
            requestBlePermission();
        }

    }

    private void ensureLocationEnabled(Context context) {
        if (getActivity() == null) {
            return;
        } else {
            // With GPS on, the flow continues to the permission request. With GPS off, a dialog
            // lets the user go to settings or leave this step.
            if (Util.isGpsEnabled(context)) {
                requestBlePermission();
            } else {
                showLocationDialog();
            }
        }
    }

    public void showLocationDialog() {
        ChangeNameDialog mSwitchNameDialog = new ChangeNameDialog(getActivity());
        mSwitchNameDialog.hideContent();
        mSwitchNameDialog.setAliasText(ResourceUtils.getString("Allow the app to access device's location?"));
        mSwitchNameDialog.setButtonTexts(ResourceUtils.getString("ALLOW"), ResourceUtils.getString("DENY"));
        // onCancel opens the system location settings with request code 1259, whose result is
        // handled in onActivityResult. onConfirm backs out of the step through onClickPrev.
        mSwitchNameDialog.setOnButtonClickListener(new ChangeNameDialog.ChangeNameListener() {
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1259);
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                onClickPrev();
            }
        });
        mSwitchNameDialog.show();
    }


    private boolean isLocationEnabled(Context context) {
        if (getActivity() == null) {
            return false;
        } else {
            return Util.isGpsEnabled(context);
        }

    }

    public void bindSlots() {
        // A pull-to-refresh goes through restartScan, which also schedules a 5 s timeout for the
        // spinner.
        refreshLayout.setOnRefreshListener(() -> {
            restartScan();
        });

        deviceAdapter.setOnDeviceSelectedListener(this::onDeviceSelected);

        if (noDeviceText != null) {
            // Tapping the "no device found" text switches the flow to direct device selection.
            noDeviceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                }
            });
        }
    }

    private void initDefaults() {
    }

    public void initView() {

        refreshLayout = rootView.findViewById(R.id.swipe_layout);
        listView =  rootView.findViewById(R.id.list_view);
        hintText =  rootView.findViewById(R.id.txt_hint);
        divideText =   rootView.findViewById(R.id.txt_divide);
        bottomLayout =   rootView.findViewById(R.id.layout_bottom);
        noDeviceText = rootView.findViewById(R.id.tv_no_found);

        // The adapter starts empty; every scan hit replaces its items with the filtered list.
        deviceAdapter = new BLEDeviceListAdapter(getActivity(), new ArrayList<BLE3BluetoothItem>());
        listView.setAdapter(deviceAdapter);

        setHeaderTitle(rootView, ResourceUtils.getString("BLE_DEVICE_LIST"));
        hintText.setText(ResourceUtils.getString("BLE_Finding_Speakers_for_set_up_"));

        // Only the Prev control is shown; moving forward happens by selecting a device.
        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, false);
        applyStepTheme(rootView);

        initDefaults();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the result of the Bluetooth enable request. If the user turns Bluetooth on,
        // scanning starts; any other result pops this fragment off the back stack.
        switch (requestCode){
            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    getActivity().runOnUiThread(() -> resumeScanAfterLocation());

                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            // Code 1259 is the return from location settings. Location is checked again: if it is
            // on, the flow continues to permissions, otherwise it leaves the step.
            case 1259:
                if (isLocationEnabled(getActivity())) {
                    requestBlePermission();
                } else {
                    onClickPrev();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }


    }

    private void resumeScanAfterLocation() {
        if (getActivity() == null) {
            return;
        }
        startScan();
    }


    @Override
    public void onClickNext() {
        super.onClickNext();

        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        if (getActivity() == null) {
            return;
        }
        FragmentNavigator.popTopFragment(getActivity());
    }


    public void initUtils() {

    }

    /**
     * Checks that the device has the BLE feature and a Bluetooth adapter. It shows a failure tip
     * and stops if either is missing, and otherwise goes on to enable Bluetooth. This is the only
     * place bluetoothAdapter is assigned.
     */
    private void  checkBluetoothSupport(){


        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            WAApplication.instance.showDialogTip(getActivity(),true,ResourceUtils.getString("content_Fail"));
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // Getting a handle to the device's Bluetooth adapter
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            WAApplication.instance.showDialogTip(getActivity(),true,ResourceUtils.getString("content_Fail"));
            return;
        }

        enableBluetoothIfNeeded();
    }

    /**
     * If Bluetooth is off, the system enable prompt is launched with request code 1 and the scan
     * starts from onActivityResult. If Bluetooth is already on, scanning starts at once.
     */
    private void enableBluetoothIfNeeded() {
        // 开启蓝牙

        if (bluetoothAdapter != null ){

            if (!bluetoothAdapter.isEnabled()){
                Intent intent= new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 1);
            }else {

                startScan();
            }
        }

    }


    /**
     * Stops the current scan and clears the scanning flag so the delayed startScan goes ahead. For
     * a pull at t=0, scanning restarts at 2000 ms. Message 2 at 5000 ms forces the spinner off,
     * unless a found device or a finished scan cleared it earlier.
     */
    private void restartScan() {

        LpBleServiceManager.getInstance().stopScanning();
        connecting = true;
        scanning = false;
        handler.sendEmptyMessageDelayed(2, 5000);
        handler.postDelayed(() -> startScan(), 2000);
    }


    /**
     * Stops scanning before connecting so the scan does not run alongside the connection attempt.
     */
    private void onDeviceSelected(BleDevice2 devicePair) {
        LpBleServiceManager.getInstance().stopScanning();
        if (devicePair == null) {
            Logger2.e("BLE-SETUP", logTag + "找不到这个设备");
            return;
        }

        Logger2.e("BLE-SETUP", logTag + "selected BLEDeviceEntity name-> " + devicePair.getDevice().getName() + ", address-> " + devicePair.getDevice().getAddress());

        // Drops every pending message and runnable, including a delayed restartScan, a failure
        // retry and queued list updates, so none of them fires while connecting.
        handler.removeCallbacksAndMessages(null);

        if (deviceMap != null) {
            deviceMap.clear();
        }
        connectDevice(devicePair);
    }


    /**
     * An item counts as recent if it was seen less than 90 000 ms ago. For example, an item
     * stamped 100 s ago gives 100000, which is not below 90000, so it is filtered out.
     */
    private boolean isRecentDevice(long itemCreateTime) {
        long result = System.currentTimeMillis() - itemCreateTime;
        return result < 90000.0;
    }


    /**
     * Does nothing until checkBluetoothSupport has set the adapter and Bluetooth is enabled. It
     * also does nothing while scanning is already true.
     */
    private void startScan() {
        if (!scanning) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                scanning = true;
                // device ble scanning
                LpBleServiceManager.getInstance().startScanning(scanCallback);
            }
        }
    }

    private BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onScanFinished() {
            // Ends the refresh spinner and clears the flags so the next pull or resume can start a
            // fresh scan.
            handler.sendEmptyMessage(2);
            connecting = false;
            scanning = false;
        }

        @Override
        public void onDeviceFound(BleDevice2 device) {
            // Each hit posts message 2, so the spinner stops at the first result.
            handler.sendEmptyMessage(2);
            // Already-configured devices are skipped unless AppConfig allows them. Devices with
            // the secret flag but no bound flag are skipped when hiding is enabled.
            if (!AppConfig.showConfiguredBleDevices && device.isConfigured()) {
                return;
            }

            if (AppConfig.hideUnboundSecretBleDevices) {
                if (device.hasSecretFlag()) {
                    if (!device.hasBoundFlag()) {
                        return;
                    }
                }
            }

            int index = -1;
            // Edits the adapter's own list when it has one; if the adapter returns null, a new
            // empty list is used.
            ArrayList list = deviceAdapter.getItems();
            if (list == null) {
                list = new ArrayList<>();
            }

            for (int i = 0; i < list.size(); i++) {
                // The match uses contains, not equals. An existing item whose identification
                // "AB12" contains the new "B1" is treated as the same device and updated in place.
                if (((BLE3BluetoothItem) list.get(i)).bluetoothDevice.getIdentification().contains(device.getIdentification())) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                deviceMap.put(device.getIdentification(), device);
                BLE3BluetoothItem newItem = new BLE3BluetoothItem();
                newItem.bluetoothDevice = device;
                // The time stamp decides whether the item survives filterRecentItems; refreshing
                // it on every sighting keeps devices that are still advertising in the list.
                newItem.time = System.currentTimeMillis();
                list.add(newItem);
            } else {
                ((BLE3BluetoothItem) list.get(index)).bluetoothDevice = device;
                ((BLE3BluetoothItem) list.get(index)).time = System.currentTimeMillis();
                list.set(index, (BLE3BluetoothItem) list.get(index));
            }

            // Items not seen within 90 s are left out of the list handed to the adapter, so they
            // disappear from the screen until they are found again.
            ArrayList filterList = filterRecentItems(list);


            // The adapter is updated inside a posted runnable, so the list view is refreshed on
            // the handler's looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.setItems(filterList);
                    deviceAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onScanFailed(int code) {
            // Clearing scanning lets the retry through startScan's guard. Message 1 retries after
            // 500 ms, and this repeats for as long as the scan keeps failing.
            connecting = false;
            scanning = false;

            handler.sendEmptyMessage(2);
            handler.sendEmptyMessageDelayed(1, 500);
        }
    };

    /**
     * Builds a new list of the recent items only. If the stale items include the selected device,
     * selectedDevice is cleared as well. A null input gives an empty list.
     */
    private ArrayList filterRecentItems(List list) {
        ArrayList resultList = new ArrayList<>();
        if (list == null) {
            return resultList;
        }
        for (BLE3BluetoothItem item : (List<BLE3BluetoothItem>) list) {
            if (isRecentDevice(item.time)) {
                resultList.add(item);
            } else {
                if (selectedDevice != null && selectedDevice.getIdentification().equals(item.bluetoothDevice.getIdentification())) {
                    selectedDevice = null;
                }
            }
        }
        return resultList;
    }


    /**
     * Set when a connection starts and passed to the password fragment on success.
     */
    private BleDevice2 selectedDevice;

    //连接设备
    private void connectDevice(BleDevice2 device) {
        LpBleServiceManager.getInstance().stopScanning();
        selectedDevice = device;

        // The loading view stays up until a connect callback dismisses it; every callback except
        // onStart does so.
        showLoadingView();
        LpBleServiceManager.getInstance().connectBle(device, new BleListener() {
            @Override
            public void onStart() {
                Logger2.e("BLE-SETUP", "onStartConnect");
            }

            @Override
            public void onMessage(int i, String s) {
                Logger2.e("BLE-SETUP", "onFailed");
                dismissLoadingView();
            }

            @Override
            public void onConnected(BluetoothGatt bluetoothGatt, int i) {
                Logger2.e("BLE-SETUP", "onConnectSuccess");

                dismissLoadingView();
                // The selected device is handed to the password step, which then replaces this
                // fragment.
                FragBLEInputPwd fragBleInputPwd = new FragBLEInputPwd();
                fragBleInputPwd.setBleDevice(selectedDevice);

                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragBleInputPwd, true);
            }

            @Override
            public void onConnectionChanged(boolean b, BluetoothGatt bluetoothGatt, int i) {
                Logger2.e("BLE-SETUP", "onDisConnected");
                dismissLoadingView();
            }

            @Override
            public void onException(Exception e) {
                Logger2.e("BLE-SETUP", "onConnectFail");
                dismissLoadingView();
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1 matches requestBlePermission. Only the first grant result is checked; on Android
        // S that is BLUETOOTH_SCAN. On denial the result is only logged and no scan starts.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                Logger2.e("Location", "FragBLEList:onRequestPermissionsResult: authorized");
                if (getActivity() == null) {
                    return;
                } else {
                    // Because of the one-shot guard, a repeat grant in the same resume does not
                    // run checkBluetoothSupport again.
                    if (LinkDeviceAddActivity.firstRunEnabled) {
                        checkBluetoothSupport();
                        LinkDeviceAddActivity.firstRunEnabled = false;
                    }
                }

            } else {
                Logger2.e("Location", "FragBLEList:onRequestPermissionsResult: denied");

                // Permission denied
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Continues the resume chain. If fine location is not granted, it requests scan and connect
     * permissions on Android S, or fine location otherwise, and the flow goes on in
     * onRequestPermissionsResult. If it is granted, checkBluetoothSupport runs directly, once per
     * resume.
     */
    private void requestBlePermission() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

            String permissioncChck = null;
            Logger2.e("Location", "FragBLEList:requestBLEPermison: notDetermined");


            if (AndroidVersion.instance.isAndroidS()) {
                permissioncChck = Manifest.permission.BLUETOOTH_SCAN;
                String permisssionConnect = Manifest.permission.BLUETOOTH_CONNECT;

                ActivityCompat.requestPermissions(getActivity(), new String[]{permissioncChck, permisssionConnect}, 1);

            } else {
                permissioncChck = Manifest.permission.ACCESS_FINE_LOCATION;

                ActivityCompat.requestPermissions(getActivity(), new String[]{permissioncChck}, 1);
            }


        } else {

            if (getActivity() == null) {
                return;
            } else {
                if (LinkDeviceAddActivity.firstRunEnabled) {
                    checkBluetoothSupport();
                    LinkDeviceAddActivity.firstRunEnabled = false;
                }
            }

        }
    }

}
