/*
 * Hosts the firmware-update screens for one speaker. onCreate finds the device from the global
 * selection or from the intent's uuid, then shows one of four fragments, chosen by config flags
 * and intent extras. Those fragments can read the device through getDevice and later call
 * startUpgradeFlow. startUpgradeFlow routes a device that came from setup through Alexa
 * onboarding, a device-name check, setup or device-add screens, or rename, and each route ends by
 * finishing this activity. On every path except the backup path, multicast stays blocked until
 * onDestroy.
 */
package com.zentalia.ota.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.statusbar.StatusBarUtils;
import com.zentalia.alexa.AlexaActivity;
import com.zentalia.base.LPActivity;
import com.zentalia.ota.flow2.BackupOTAFragment;
import com.zentalia.ota.flow2.OTA2Fragment;
import com.zentalia.setup.RenameActivity;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;
import alexa.AlexaAccountCallback;
import alexa.AlexaAccountService;
import logging.Logger2;

public class DeviceUpgradeActivity extends LPActivity {
    private DeviceItem device;
    /**
     * Overwritten in onCreate by the "ZENTALIA_OTA_VIEW" extra, so it is null when that extra is
     * missing; only the "ZENTALIA_CHECK_FOR_UPDATE" value is tested.
     */
    private String otaView = "ZENTALIA_OTA_PROCESS";
    /**
     * Decides in startUpgradeFlow whether the end of the update leads into the onboarding steps or
     * simply closes this screen.
     */
    private boolean fromSetup = false;

    /**
     * True only when the "target" extra equals "backup_ota"; TextUtils.equals yields false for a
     * missing extra.
     */
    public boolean backupOta = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_pridalix3_upgrade);
        StatusBarUtils.setupStatusBar(this);

        // The selected device is looked up again by uuid, in DeviceCache or WASlaveListDeviceManager depending
        // on pendSlave. The global selection is only replaced when that lookup returns an entry.
        device = WAApplication.instance.selectedDevice;
        if (device != null) {
            if (device.pendSlave == "master") {
                device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.uuid);
            } else {
                device = WASlaveListDeviceManager.getInstance().getDeviceByUuid(device.uuid);
            }
            if (device != null) {
                WAApplication.instance.selectedDevice = device;
            }
        }

        // Set to true here and never reset by this class.
        WAApplication.isSetupFlag = true;

        Intent intent = getIntent();
        // The comparison below is made on the literal, so a null otaView falls through to the OTA
        // fragments.
        otaView = intent.getStringExtra("ZENTALIA_OTA_VIEW");
        fromSetup = intent.getBooleanExtra("ZENTALIA_OTA_FROM_SETUP", false);
        // If nothing usable was selected, the intent's uuid is tried in DeviceCache, then
        // WASlaveListDeviceManager. The device can still end up null, so fragments must handle that.
        if (device == null) {
            String uuid = intent.getStringExtra("upnp_UUID");
            device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
            if (device == null) {
                device = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
            }
        }

        backupOta = TextUtils.equals(getIntent().getStringExtra("target"), "backup_ota");

        // The backup flow takes precedence and returns early, so multicast is not blocked on
        // that path.
        if (AppConfig.backupOtaEnabled && backupOta) {
            // The backup screen needs both the config switch and the intent's "target" extra; with
            // either one missing, the normal choice below applies.
            showFragment(new BackupOTAFragment());
            return;
        }
        if ("ZENTALIA_CHECK_FOR_UPDATE".equals(otaView)) {
            showFragment(new CheckForUpdateFragment());
        } else {
            // The config flag picks between the two OTA flows for every request that is not a
            // check for update.
            if (AppConfig.ota2Enabled) {
                showFragment(new OTA2Fragment());
            } else {
                showFragment(new OTAFragment());
            }
        }

        // Set only after a fragment is shown; onDestroy clears it on every path, including the
        // backup path that never set it.
        WAApplication.isMulticastBlocked = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        device = null;
        WAApplication.isMulticastBlocked = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keep-screen-on flag is held only while the activity is resumed, so the display stays
        // awake during the update and the flag is dropped when the screen leaves the foreground.
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void showFragment(Fragment fragment) {
        replaceFragment(fragment, R.id.rl_ota_container);
    }

    /**
     * When the screen was not opened from setup, it just closes. Otherwise Alexa onboarding takes
     * precedence over the name check, and the name check over the plain rename step.
     */
    public void startUpgradeFlow() {
        if (fromSetup) {
            if (AppConfig.alexaOnboardingEnabled) {
                setupAlexa(getDevice());
            } else if (AppConfig.deviceNameCheckEnabled) {
                checkDeviceNameChangeable();
            } else {
                openRenameOrFinish();
            }
        } else {
            finish();
        }
    }

    /**
     * Asks the device whether its name can be changed. A failed request and most replies lead to
     * rename; only "operation not allowed" moves on to the setup, device-add or Alexa steps.
     */
    private void checkDeviceNameChangeable() {
        DeviceSettingAction.getDeviceNameChangeable(device, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                Logger2.e("FIRMWARE-UPDATE", "getDeviceNameChangeable:onFailure:" + (e != null ? e.getLocalizedMessage(): ""));
                openRenameOrFinish();
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o != null && o instanceof ApiResponse) {
                    String result = ((ApiResponse) o).body;
                    Logger2.e("FIRMWARE-UPDATE", "getDeviceNameChangeable:onSuccess:" + (result != null ? result: ""));
                    // Compared in lower case, so a body of "OK" counts as "ok" and leads to
                    // rename, as does an empty body or "unknown command".
                    if (TextUtils.isEmpty(result) || TextUtils.equals("ok", result.toLowerCase()) ||
                            TextUtils.equals("unknown command", result.toLowerCase())) {
                        openRenameOrFinish();
                    } else if (TextUtils.equals(result.toLowerCase(), "operation not allowed")) {
                        // A MUZO home project with both setup flags on goes to the setup flow; a
                        // Chromecast-capable project with the Chromecast flag on goes to device
                        // add; anything else, including a null device, goes to Alexa setup.
                        if (AppConfig.muzoSetupEnabled && AppConfig.chromecastSetupEnabled
                                && device != null && DeviceProperty.isMUZOHomeProject(device.project)) {
                            openDeviceSetupFlow();
                        } else if (device != null &&
                                DeviceProperty.isSupportChromeCast(device.project)
                                && AppConfig.chromecastSetupEnabled) {
                            openDeviceAdd();
                        } else {
                            setupAlexa(getDevice());
                        }
                    } else {
                        openRenameOrFinish();
                    }
                } else {
                    openRenameOrFinish();
                }
            }
        });
    }


    /**
     * Opens RenameActivity only if the device is still listed in the manager that matches its
     * pendSlave; with a null device it just finishes. The activity finishes in every case.
     */
    private void openRenameOrFinish() {
        DeviceItem item = getDevice();
        boolean exitedInCache = false;
        if (item != null) {
            if (item.pendSlave == "master") {
                exitedInCache = (UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.uuid) != null);
            } else {
                exitedInCache = (WASlaveListDeviceManager.getInstance().getDeviceByUuid(item.uuid) != null);
            }
        }

        if (exitedInCache) {
            Intent intent = new Intent(this, RenameActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Finishes at once for a null device or one whose devStatus is missing or lacks Alexa support;
     * otherwise the profile is fetched asynchronously and the result is handled in
     * finishAlexaSetup.
     */
    private void setupAlexa(DeviceItem deviceItem) {
        if (deviceItem == null) {
            Logger2.e("FIRMWARE-UPDATE", "setupAlexa deviceItem is null");
            finish();
            return;
        }

        DeviceProperty devStatus = deviceItem.devStatus;
        if (devStatus != null && devStatus.isSupportAmazonAlexa()) {
            // A failure only finishes. Success opens AlexaActivity with no profile,
            // onProfileReceived passes the profile, and onSwitchRequired opens it on the
            // account-switch view.
            AlexaAccountService.fetchProfile(deviceItem, new AlexaAccountCallback() {
                @Override
                public void onFailure(Exception e) {
                    finishAlexaSetup(false, false, null);
                }

                @Override
                public void onSuccess() {
                    finishAlexaSetup(true, false, null);
                }

                @Override
                public void onProfileReceived(AlexaProfileInfo profile) {
                    finishAlexaSetup(true, false, profile);
                }

                @Override
                public void onSwitchRequired() {
                    finishAlexaSetup(true, true, null);
                }
            });

        } else {
            finish();
        }
    }

    private void finishAlexaSetup(boolean success, boolean switchAccount, AlexaProfileInfo profileInfo) {
        if (success) {
            Intent intent = new Intent(this, AlexaActivity.class);
            if (switchAccount) {
                intent.putExtra("ZENTALIA_ALEXA_VIEW", "ZENTALIA_ALEXA_SWITCH");
            }
            // The profile goes through a static setter before the activity starts; on the success
            // and switch paths the value given is null.
            AlexaActivity.setProfileInfo(profileInfo);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * A MUZO AMP project goes to device add; any other project opens calibration inside
     * ContainerActivity.
     */
    private void openDeviceSetupFlow() {
        DeviceItem deviceItem = getDevice();
        if (deviceItem == null) {
            finish();
            return;
        }
        if (DeviceProperty.isMuzoAMPProject(deviceItem.project)) {
            openDeviceAdd();
        } else {
            openCalibration();
        }
    }

    private void openCalibration() {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "CALIBRATION");
        startActivity(intent);
        finish();
    }

    private void openDeviceAdd() {
        Intent intent = new Intent(this, LinkDeviceAddActivity.class);
        // The "oobe_almost_done" loader extra tells LinkDeviceAddActivity which step of the add
        // flow to show.
        intent.putExtra("LinkLoader", "oobe_almost_done");
        // Uses the globally selected device's uuid when there is one, else the device field's.
        DeviceItem selected = WAApplication.instance.selectedDevice;
        intent.putExtra("Device_UUID", selected != null ? selected.uuid : device.uuid);
        startActivity(intent);
        finish();
    }

    /**
     * Can return null when neither the selection nor the intent's uuid matched a listed device.
     */
    public DeviceItem getDevice() {
        return device;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so no key press reaches the Activity's default key
        // handling while this screen is shown.
        return false;
    }
}
