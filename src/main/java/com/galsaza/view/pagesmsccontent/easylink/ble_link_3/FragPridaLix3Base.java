/*
 * Runs the Bluetooth LE setup checks that a link page needs before it can scan. The checks go in
 * order: location services (from API 25), then runtime permissions, then BLE hardware, then
 * turning Bluetooth on, and they end in the onBluetoothReady hook. The static
 * LinkDeviceAddActivity.firstRunEnabled flag lets checkBluetooth start only once, and each path
 * that starts it clears the flag. Answers come back through onActivityResult (location settings,
 * Bluetooth enable) and onRequestPermissionsResult. The class also offers product image and name
 * lookup by pid, keyboard hiding, tablet adaptation and status-bar styling, plus empty hooks for
 * subclasses.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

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
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lp.ble.entity.BleDevice2;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.ImageInfo;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.PermissionUtils;
import com.galsaza.utils.Util;
import com.galsaza.utils.device.DeviceSettingsHelper;
import com.galsaza.view.dlg.ChangeNameDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

import app.setup.ViewAdapter;
import app.statusbar.StatusBarUtils;

import app.resources3.ResourceUtils;

import config.AppConfig;

import config.ThemeColors;

import logging.Logger2;

import localdevice.LocalDeviceRegistry;

public class FragPridaLix3Base extends FragEasyLinkBackBase {
    /**
     * Shares the value 1 with REQUEST_PERMISSION_LOCATION, but this code goes to
     * startActivityForResult and that one to requestPermissions, so each is read in a different
     * callback.
     */
    private static final int REQUEST_BLUETOOTH_ENABLE = 1;
    private static final int REQUEST_PERMISSION_LOCATION = 1;
    /**
     * Request code for the system location settings screen; onActivityResult checks GPS again when
     * it returns.
     */
    private static final int REQUEST_OPEN_LOC = 1259;

    public String logTag = "FragBLELink3Base";
    private BluetoothAdapter bluetoothAdapter;
    protected View rootView;
    /**
     * Starts true and is only ever set to false here, after a denied request leaves
     * shouldShowRequestPermissionRationale false.
     */
    public boolean locationAllowed = true;

    /**
     * Static, so every instance sees the same value; nothing in this class writes it.
     */
    public static ProductInfo currentProduct = null;

    /**
     * Both a missing BLE feature and a null adapter show the same content_Fail tip and stop the
     * flow. Only a present adapter moves on to the enable step.
     */
    private void checkBluetooth() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            initBluetoothAdapter();
            if (bluetoothAdapter == null) {
                WAApplication.instance.showDialogTip(this.getActivity(), true,
                        ResourceUtils.getString("content_Fail"));
            } else {
                requestEnableBluetooth();
            }
        } else {
            WAApplication.instance.showDialogTip(this.getActivity(), true,
                    ResourceUtils.getString("content_Fail"));
        }
    }

    /**
     * A disabled adapter opens the system enable prompt, and its answer comes back under
     * REQUEST_BLUETOOTH_ENABLE. An enabled adapter goes straight to onBluetoothReady. A null
     * adapter does nothing.
     */
    private void requestEnableBluetooth() {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_ENABLE);
            } else
                onBluetoothReady();
        }
    }

    /**
     * Returns false while the fragment is detached, whatever the GPS state, so a late settings
     * result cannot move the flow on.
     */
    private boolean isLocationEnabled(Context context) {
        if (this.getActivity() == null) return false;
        return Util.isGpsEnabled(context);
    }

    /**
     * Looks up the adapter again on each call. getActivity must be non-null here because its
     * result is used without a check.
     */
    private void initBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) this.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Runs through runOnUiThread, so the fragment may have detached before this runs; the guard
     * stops onBluetoothReady in that case.
     */
    private void onBluetoothEnabledResult() {
        if (this.getActivity() == null) return;
        onBluetoothReady();
    }

    /**
     * Last step of the setup chain; empty here so subclasses can start scanning or linking.
     */
    public void onBluetoothReady() {

    }

    /**
     * With GPS off, the user is first sent to the location dialog; permissions are asked only once
     * location is on.
     */
    private void requestBlePermissisonIfLocationOn(Context context) {
        if (this.getActivity() == null) return;
        if (Util.isGpsEnabled(context)) requestBlePermissions();
        else showLocationPermissionDialog();
    }

    /**
     * In the custom permission flow, permissions are only checked, never requested, so a missing
     * location permission ends the flow here. Android S needs both fine location and
     * BLUETOOTH_CONNECT and asks for four permissions; older versions check and ask only for fine
     * location. A granted path runs checkBluetooth only while firstRunEnabled is true.
     */
    private void requestBlePermissions() {
        if (AppConfig.customPermissionFlow) {
            if (PermissionUtils.hasLocationPermission()) {
                if (LinkDeviceAddActivity.firstRunEnabled) {
                    checkBluetooth();
                    LinkDeviceAddActivity.firstRunEnabled = false;
                }
            }
        } else {
            if (AndroidVersion.instance.isAndroidS()) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    Logger2.e("Location", "FragPridaLix3Base:requestBLEPermison: notDetermined ");
                    this.requestPermissions(new String[]{
                            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, REQUEST_PERMISSION_LOCATION);
                } else {
                    if (this.getActivity() != null) {
                        if (LinkDeviceAddActivity.firstRunEnabled) {
                            checkBluetooth();
                            LinkDeviceAddActivity.firstRunEnabled = false;
                        }
                    }
                }
            } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                Logger2.e("Location", "FragPridaLix3Base:requestBLEPermison: notDetermined ");
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            } else if (this.getActivity() != null) {
                if (LinkDeviceAddActivity.firstRunEnabled) {
                    checkBluetooth();
                    LinkDeviceAddActivity.firstRunEnabled = false;
                }
            }
        }
    }

    /**
     * Does nothing when rootView is not set yet or when the network_background_n drawable cannot
     * be found.
     */
    private void setBackgroundImage() {
        if (rootView == null) return;
        Drawable drawable = ResourceUtils.getDrawable("network_background_n");
        if (drawable != null) rootView.setBackground(drawable);
    }

    @Override
    protected void hideKeyboard(View v) {
        if (v == null) return;
        InputMethodManager hideSoftKeyboard = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hideSoftKeyboard != null && hideSoftKeyboard.isActive()) {
            hideSoftKeyboard.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The default is oobe_product_mini. The pid becomes a string key used with the colour, so pid
     * 12 looks up "12". The default is replaced only when the image entry has ble_info.
     */
    public Drawable getProductDrawable(BleDevice2 device) {
        Drawable drawable = ResourceUtils.getDrawable("oobe_product_mini");
        if (device != null) {
            ImageInfo imageInfo = DeviceSettingsHelper.INSTANCE.getDeviceImage(device.getPid() + "", device.getColor());
            if (imageInfo != null && imageInfo.getBle_info() != null)
                drawable = ResourceUtils.getDrawable(imageInfo.getBle_info().getProduct_image());
        }
        return drawable;
    }

    /**
     * Returns "Device" for a null device or for a pid with no DeviceInfo entry.
     */
    public String getDeviceName2(BleDevice2 device) {
        if (device != null) {
            int index = device.getPid();
            DeviceInfo di = DeviceSettingsHelper.INSTANCE.findDeviceInfo(index + "");
            if (di != null) return di.getName();
        }
        return "Device";
    }

    /**
     * Fetches the adapter again so the state is current, and returns false when detached or when
     * the device has no adapter.
     */
    public boolean isBluetoothEnabled() {
        if (getActivity() == null) return false;
        initBluetoothAdapter();
        if (bluetoothAdapter == null) return false;
        boolean enabled = bluetoothAdapter.isEnabled();
        return enabled;
    }

    // From API 25 on, location services must be on before permissions are requested
    protected void startBleSetup() {
        // Below API 25 the location-services check is skipped and the flow goes straight to
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            requestBlePermissisonIfLocationOn(getActivity());
        } else {
            requestBlePermissions();
        }
    }

    /**
     * Reuses the rename dialog with its input hidden, as a yes/no prompt. Allow opens location
     * settings under REQUEST_OPEN_LOC; Don't Allow leaves the page through onClickPrev.
     */
    public void showLocationPermissionDialog() {
        ChangeNameDialog dlg = new ChangeNameDialog(this.getActivity());
        dlg.hideContent();
        dlg.setAliasText(ResourceUtils.getString("adddevice_Allow_to_access_your_location_while_you_are_using_the_app_"));
        dlg.setButtonTexts(ResourceUtils.getString("adddevice_Allow"), ResourceUtils.getString("adddevice_Don_t_Allow"));
        dlg.setOnButtonClickListener(new ChangeNameDialog.ChangeNameListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_OPEN_LOC);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                onClickPrev();
            }

        });
        dlg.show();
    }

    /**
     * bindSlots, initView and onLinkDeviceReady are empty hooks that subclasses override.
     */
    public void bindSlots() {

    }

    public void initView() {

    }

    public void onLinkDeviceReady() {

    }

    /** Tablet layout: a page that names its adapt root (ViewAdapter) is registered, else view is scaled. */
    protected void setupAdaptView(View view) {
        if (this instanceof ViewAdapter) {
            TabletUtils.addAdaptive((ViewAdapter) this);
        } else if (view != null) {
            TabletUtils.markViewAdaptive(view);
        }
    }

    /**
     * Expects a subclass to set rootView first; setBackgroundImage skips the background when
     * rootView is null.
     */
    public void initUtils() {

        setBackgroundImage();
        StatusBarUtils.setStatusBarPadding(rootView, true);
        StatusBarUtils.setStatusBarColor(this.getActivity(), true, ThemeColors.toolbarColor);

        if (rootView != null) {
            ImageView iv = rootView.findViewById(R.id.iv_logo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Back from location settings: with GPS now on the flow goes on to permissions,
            // otherwise the page goes back.
            case REQUEST_OPEN_LOC:
                if (this.getActivity() == null) return;
                if (isLocationEnabled(this.getActivity())) {
                    requestBlePermissions();
                } else {
                    onClickPrev();
                }
                break;
            case REQUEST_BLUETOOTH_ENABLE:
                if (this.getActivity() == null) return;
                // Only RESULT_OK counts as enabled; any other result is handled as a refusal in
                // the else branch.
                if (resultCode == Activity.RESULT_OK) {
                    this.getActivity().runOnUiThread(this::onBluetoothEnabledResult);
                } else {
                    // A refusal on the search page closes the activity when devices are already
                    // known (UPnP devices when the network was not checked, the local registry
                    // when it was). Otherwise it goes to the search step. Other pages pop the back
                    // stack.
                    if (this instanceof FragPridaLix3SearchBLE) {
                        if ((!WAApplication.isNetworkChecked && UpnpDeviceManager.getInstance().hasDevices()) || (WAApplication.isNetworkChecked && LocalDeviceRegistry.getInstance().getDevices().size() > 0)) {
                            if (this.getActivity() != null) this.getActivity().finish();
                        } else {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
                        }
                    } else {
                        this.getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
                // Only index 0 is checked. On Android S the requested order makes it
                // BLUETOOTH_SCAN; on older versions it is ACCESS_FINE_LOCATION.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger2.e("Location", "FragPridaLix3Base:onRequestPermissionsResult: authorized");
                    if (this.getActivity() != null) {
                        if (LinkDeviceAddActivity.firstRunEnabled) {
                            checkBluetooth();
                            LinkDeviceAddActivity.firstRunEnabled = false;
                        }
                    }
                } else {
                    Logger2.e("Location", "FragPridaLix3Base:onRequestPermissionsResult: denied");
                    // After a denial, a false rationale result marks location as not allowed. On
                    // Android S, a false result for either permission is enough.
                    boolean b1 = this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    Logger2.e("Location", "FragPridaLix3Base:shouldShowRequest ACCESS_FINE_LOCATION:" + b1);
                    if (AndroidVersion.instance.isAndroidS()) {
                        boolean b2 = this.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT);
                        if (!b1 || !b2) {
                            this.locationAllowed = false;
                        }
                    } else {
                        if (!b1) {
                            this.locationAllowed = false;
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
