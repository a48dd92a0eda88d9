/*
 * Base for the second BLE setup flow's fragments. It holds rootView for subclasses, offers empty
 * initView, bindSlots and onBluetoothReady hooks, and runs a chain of checks before Bluetooth is
 * used. ensureLocationPermission starts the chain: on Android 7.1 and later it first requires the
 * location service, then requests the runtime permissions, then, while
 * LinkDeviceAddActivity.needBleCheck is set, confirms BLE hardware and an adapter and asks to
 * enable Bluetooth. Results return through onRequestPermissionsResult (code 1) and
 * onActivityResult (code 1 for enabling, 1259 for location settings), and the chain ends in
 * onBluetoothReady.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.Util;
import com.galsaza.view.dlg.ChangeNameDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragPridaLix2Base extends FragEasyLinkBackBase {
    protected View rootView;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Shows a failure tip when the device lacks BLE or yields no adapter. Otherwise it moves on to
     * enabling Bluetooth.
     */
    private void checkBleSupport() {
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Fail"));
        } else {
            loadBluetoothAdapter();
            if (bluetoothAdapter == null) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Fail"));
            } else {
                requestEnableBluetooth();
            }
        }
    }

    @Override
    protected void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        Activity activity = getActivity();
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager!=null & inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * If the adapter is already on, the chain finishes at once in onBluetoothReady. Otherwise the
     * system enable prompt opens under code 1, and onActivityResult continues from there.
     */
    private void requestEnableBluetooth() {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            } else {
                onBluetoothReady();
            }
        }
    }

    /**
     * First link on Android 7.1 and later. With the location service on, it goes straight to the
     * permission step; with it off, it asks through showLocationDialog.
     */
    private void handleLocationState(Context context) {
        if (getActivity() == null) {
            return;
        }
        boolean isLocControlEnabled = Util.isGpsEnabled(context);
        if (isLocControlEnabled) {
            requestLocationPermission();
        } else {
            showLocationDialog();
        }
    }

    private boolean isLocationEnabled(Context context) {
        if (getActivity() == null) {
            return false;
        }
        boolean isLocControlEnabled = Util.isGpsEnabled(context);
        return isLocControlEnabled;
    }

    /**
     * Overwrites bluetoothAdapter on every call, so callers test the field for null right after.
     */
    private void loadBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Runs after the user accepts the enable prompt. Detached fragments skip the hook.
     */
    private void onBluetoothEnabledCheck() {
        if (getActivity() == null) {
            return;
        }
        onBluetoothReady();
    }

    private void requestLocationPermission() {
        // Counts as granted only with fine location and, on Android S or later, both Bluetooth
        // scan and connect. In that case the BLE check runs only while needBleCheck is true, and
        // clearing the static flag makes later calls skip it until something sets it again.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (!AndroidVersion.instance.isAndroidS()
                || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED))) {
            if (getActivity() != null) {
                if (LinkDeviceAddActivity.needBleCheck) {
                    // one-shot check, the flag is cleared after it has run
                    checkBleSupport();
                    LinkDeviceAddActivity.needBleCheck = false;
                }
            }
        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            Logger2.e("Location","FragPridaLix2Base:requestBLEPermison: notDetermined");
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (AndroidVersion.instance.isAndroidS()) {
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            }
            // Requested with code 1, the value matched in onRequestPermissionsResult below.
            ActivityCompat.requestPermissions(getActivity(), permissions,1);
        }
    }

    private void applyBackground() {
        if (rootView == null) {
            return;
        }
        Drawable bg = ResourceUtils.getSkinDrawable("network_background_n");
        if (bg != null) {
            rootView.setBackground(bg);
        }
    }

    /**
     * Returns false when the fragment is detached or no adapter exists. It reloads the adapter
     * each time so the answer reflects the current state.
     */
    public boolean isBluetoothEnabled() {
        if (getActivity() == null) {
            return false;
        }
        loadBluetoothAdapter();

        if (bluetoothAdapter == null) {
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }

    }

    public void bindSlots() {

    }

    /**
     * Entry point for subclasses. Below Android 7.1 the location-service check is skipped and
     * permissions are requested directly.
     */
    protected void ensureLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            handleLocationState(getActivity());
        } else {
            requestLocationPermission();
        }
    }

    public void initUtils() {
        applyBackground();
    }

    public void initView() {

    }

    public void onBluetoothReady() {

    }

    /**
     * The onCancel callback opens location settings under code 1259, where onActivityResult checks
     * the service again. onConfirm goes back one step through onClickPrev.
     */
    public void showLocationDialog() {
        ChangeNameDialog dialog = new ChangeNameDialog(getActivity());
        dialog.hideContent();
        dialog.setAliasText(ResourceUtils.getString("Allow the app to access device's location?"));
        dialog.setButtonTexts(ResourceUtils.getString("ALLOW"), ResourceUtils.getString("DENY"));
        dialog.setOnButtonClickListener(new ChangeNameDialog.ChangeNameListener() {
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1259);
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                onClickPrev();
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is read, which on Android S or later is the Bluetooth scan
                // permission. A denial is only logged, so the chain stops there.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger2.e("Location","FragPridaLix2Base:onRequestPermissionsResult: authorized");
                    if (getActivity() != null) {
                        if (LinkDeviceAddActivity.needBleCheck) {
                            checkBleSupport();
                            LinkDeviceAddActivity.needBleCheck = false;
                        }
                    }
                } else {
                    // Permission Denied
                    Logger2.e("Location","FragPridaLix2Base:onRequestPermissionsResult: denied");
                }
                return;
            default:
                // Any other request code goes to the superclass; code 1 returns without calling
                // it.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode) {
            case 1:
                // 如果没有授权蓝牙
                // 直接取消
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().runOnUiThread(() -> onBluetoothEnabledCheck());
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                }
                break;
            case 1259:
                // After returning from location settings, the service is checked again: if it is
                // on, the permission step follows; if it is still off, the flow steps back.
                if (isLocationEnabled(getActivity())){
                    requestLocationPermission();
                } else {
                    onClickPrev();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
