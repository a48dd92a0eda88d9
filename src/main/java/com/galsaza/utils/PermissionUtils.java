/*
 * Checks and requests runtime permissions against WAApplication.instance. Storage uses
 * READ_MEDIA_AUDIO from Android 13 on and the read/write external storage pair before that.
 * Location and Bluetooth checks depend on the SDK level and the AppConfig Bluetooth flags.
 * Requests go through ActivityCompat with a caller-chosen request code, and the result comes back
 * to that activity. A static MessageDialog reference is shared by dismissDialog and
 * isDialogShowing.
 */
package com.galsaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.MessageDialog;

import config.AppConfig;

public abstract class PermissionUtils {

    public static boolean dialogShown;

    private static MessageDialog dialog;
    private static Context appContext;

    public static void prepareDialog(Context context) {
    }

    public static void dismissDialog() {
        try {
            // The stored context is cleared first, even when no dialog is showing. The dialog
            // reference is cleared only when it was showing.
            appContext = null;

            if ((dialog != null && dialog.isShowing())) {
                dialog.dismiss();
                dialog = null;
            }

        } catch (Exception e) {

        }
    }

    public static boolean isDialogShowing() {
        try {
            // An exception from isShowing makes the answer false.
            return (dialog != null && dialog.isShowing());
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean hasStoragePermission() {
        boolean result = false;
        if (AndroidVersion.instance.isAndroidT()) {
            result = hasPermission(Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            result = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Before Android 13, both the read and the write storage permission must be granted.
            result = result && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return result;
    }

    public static boolean hasAllPermissions(String[] permissions) {
        // Null or empty input counts as granted, and the check stops at the first permission not
        // granted.
        if (permissions == null || permissions.length == 0) return true;
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(WAApplication.instance, s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the app may scan for and connect to Bluetooth devices (the remote control): the
     * Bluetooth scan and connect permissions from Android 12 on, location before that.
     */
    public static boolean hasPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return hasAllPermissions(new String[]{android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_CONNECT});
        }
        return hasLocationPermission();
    }

    public static boolean hasLocationPermission() {

        if (AndroidVersion.instance.isAndroidS()) {
            boolean result = false;

            // From Android 12, if any AppConfig Bluetooth flag is set, Bluetooth scan, connect,
            // fine location and coarse location are all required. Otherwise fine and coarse
            // location suffice. Before Android 12, only fine location is checked.
            if (AppConfig.bluetoothSetupEnabled || AppConfig.bluetoothScanEnabled || AppConfig.bluetoothConnectEnabled) {
                result = hasPermission(Manifest.permission.BLUETOOTH_SCAN);
                result = result && hasPermission(Manifest.permission.BLUETOOTH_CONNECT);
                result = result && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                result = result && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                return result;
            }

            result = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            result = result && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            return result;
        }

        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(WAApplication.instance, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity context, int requestCode) {
        // Uses the same version split as hasStoragePermission, so granting this request makes that
        // check pass.
        if (AndroidVersion.instance.isAndroidT()) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                    requestCode);

        } else {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        }
    }

    public static void requestPermissions(Activity context, String[] permissions, int requestCode) {
        // Passes the request straight through, so the caller's activity must handle the result for
        // requestCode.
        ActivityCompat.requestPermissions(context,
                permissions,
                requestCode);
    }
}
