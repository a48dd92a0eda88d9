package com.galsaza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import app.resources3.ResourceUtils;

/**
 * The dialog that asks the user to switch Bluetooth on when a BLE scan cannot start. Only one is
 * shown at a time; pages check isShowing before they react to Back.
 */
public abstract class BLEDialogUtil {

    /** The user's answer: confirm opens the Bluetooth settings, cancel leaves it off. */
    public abstract static class DialogCallback {
        public void onConfirm() {
        }

        public void onCancel() {
        }
    }

    private static AlertDialog dialog;

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void showBluetoothOffDialog(Activity activity, DialogCallback callback) {
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getString("adddevice_Please_turn_on_Bluetooth"))
                .setPositiveButton(ResourceUtils.getString("devicelist_Confirm"), (d, which) -> {
                    activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(ResourceUtils.getString("content_Cancel"), (d, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .setOnDismissListener(d -> dialog = null)
                .create();
        dialog.show();
    }
}
