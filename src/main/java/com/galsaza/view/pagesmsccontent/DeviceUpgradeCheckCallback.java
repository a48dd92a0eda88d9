/*
 * Handles the confirm button of the OTA update tips dialog by choosing which upgrade screen the
 * owning fragment opens. When backup OTA is enabled and the first backup device reports legacy
 * firmware, that device becomes the app's selected device and the backup upgrade screen opens.
 * Otherwise the forced update screen opens and the fragment's otaDialogShown flag is cleared.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.device.FirmwareChecker;
import com.galsaza.view.pagesdevconfig.devicesForceOTA.model.OTAUtil;
import com.galsaza.view.pagesdevconfig.devicesForceOTA.view.ForceUpdateActivity;
import com.galsaza.view.pagesdevconfig.devicesForceOTA.view.UpdateTipsDialog2;

import java.util.List;

import config.AppConfig;

class DeviceUpgradeCheckCallback extends UpdateTipsDialog2.Listener {

    final FragmentActivity activity;
    final FragMenuContentRT fragment;

    DeviceUpgradeCheckCallback(FragMenuContentRT fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        if (AppConfig.backupOtaEnabled) {
            final List<DeviceItem> backupDevices = OTAUtil.INSTANCE.getBuildBackupDevices();
            if (!backupDevices.isEmpty()) {
                // Only the first backup device is checked; any others in the list are not examined
                // here.
                final DeviceItem deviceItem = backupDevices.get(0);
                if (FirmwareChecker.isLegacyFirmware(deviceItem)) {
                    // legacy firmware goes through the backup OTA flow
                    WAApplication.instance.selectedDevice = deviceItem;
                    Intent intent = new Intent(activity, DeviceUpgradeActivity.class);
                    intent.putExtra("target", "backup_ota");
                    fragment.startActivity(intent);
                    // Returning here skips clearing otaDialogShown, so on this path the flag keeps
                    // its current value.
                    return;
                }
            }
        }
        fragment.startActivity(new Intent(activity, ForceUpdateActivity.class));
        fragment.otaDialogShown = false;
    }
}
