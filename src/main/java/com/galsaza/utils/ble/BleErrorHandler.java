/*
 * One shared instance shows the scan-error dialog on the given activity and keeps it in dialog, so
 * each new error or an abort first closes the previous one. init keeps the application context,
 * which isBluetoothOn prefers for the adapter lookup. Once release drops that context, the
 * activity passed in is used instead.
 */
package com.galsaza.utils.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.galsaza.AudioPro.R;

/**
 * Tells the user why a Bluetooth scan of the setup flow failed: with Bluetooth off it offers the
 * Bluetooth settings, otherwise it asks to toggle Bluetooth off and on. One dialog at a time;
 * abort closes it when the flow is left.
 */
public class BleErrorHandler {

    private static final BleErrorHandler instance = new BleErrorHandler();

    private Context appContext;
    private AlertDialog dialog;

    public static BleErrorHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void release() {
        abort();
        appContext = null;
    }

    public void handleScanError(Activity activity, int errorCode) {
        // This returns before abort, so an earlier dialog stays open when the activity is null or
        // finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        abort();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setNegativeButton(android.R.string.cancel, null);
        if (!isBluetoothOn(activity)) {
            builder.setMessage(R.string.BLE_Turn_on_bluetooth)
                    .setPositiveButton(android.R.string.ok, (d, w) ->
                            activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
        } else {
            // The title carries the scan error code: code 2 gives the "other errors" text followed
            // by " (2)". This branch has only the cancel button.
            builder.setTitle(activity.getString(R.string.BLE_Other_errors) + " (" + errorCode + ")")
                    .setMessage(R.string.NewDeviceList_2__Toggle_your_mobile_device_s_Bluetooth_setting_off_and_on_again_to_reset_your_Bluetooth_);
        }
        dialog = builder.show();
    }

    public void abort() {
        // isShowing skips dismissing a dialog its buttons already closed. The field is cleared
        // either way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private boolean isBluetoothOn(Context context) {
        Context ctx = appContext != null ? appContext : context;
        BluetoothManager manager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }
}
