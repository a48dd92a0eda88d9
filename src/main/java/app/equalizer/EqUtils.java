/*
 * Routes EQ operations to the store that matches the EQ type and answers feature questions from
 * version strings. Custom and preset lists go to EqCustomStore for the 10-band type and to
 * EqSettingsManager for PEQ; other types get null or no action. Version checks compare the
 * selected device's EQ version, which defaults to "2.0", against fixed thresholds using the
 * versioncompare library. The room-correction checks read their channel version from
 * RoomCorrectionState, and createEqFragment combines the checks to pick the EQ screen.
 */
package app.equalizer;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.g00fy2.versioncompare.Version;
import com.zentalia.wiimu.common.widget.dialog.extend.InputDialog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.cloudRequest.model.CloudRCConfig;
import com.galsaza.view.pagesdevcenter.equalizersettings.EqSettingsManager;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragMixEQ;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragNewEQ;
import com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog.ListDialog;
import com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog.ListDialogCallback;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQType;
import com.galsaza.view.pagesdevcenter.equalizersettings.view.FragGEQ;
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState;

import java.util.List;
import java.util.Objects;

import veltefen.StringResources;
import config.AppConfig;

public abstract class EqUtils {

    public static void addCustom(EQType eqType, String value) {
        // Any type other than 10-band or PEQ is ignored.
        if (eqType == EQType._10band) {
            EqCustomStore.getInstance().addCustom(value);
        } else if (eqType == EQType._PEQ) {
            EqSettingsManager.getInstance().addCustom(value);
        }
    }

    public static List getCustoms(EQType eqType) {
        if (eqType == EQType._10band) {
            return EqCustomStore.getInstance().getCustoms();
        } else if (eqType == EQType._PEQ) {
            return EqSettingsManager.getInstance().getCustoms();
        }
        // Other EQ types have no store, so callers must handle null here, just as they must for a
        // store that has loaded nothing.
        return null;
    }

    public static Fragment createEqFragment() {
        Fragment fragment;
        // Order matters: an Eq10HP device gets FragGEQ even when its version is 2.0 or later.
        // Otherwise version 2.0 and above gives FragMixEQ, and anything older gives FragNewEQ.
        if (isEq10Hp()) {
            fragment = new FragGEQ();
        } else if (isVersion2OrLater()) {
            fragment = new FragMixEQ();
        } else {
            fragment = new FragNewEQ();
        }
        return fragment;
    }

    public static String getEqVersion(DeviceItem device) {
        // Used when the device, its status or its reported version is missing or empty, so such a
        // device counts as version 2.0 and isLegacyEq() is false for it.
        String EQVersion = "2.0";
        if (device != null) {
            if (device.devStatus != null && !TextUtils.isEmpty(device.devStatus.EQVersion)) {
                EQVersion = device.devStatus.EQVersion;
            }
        }
        return EQVersion;
    }

    public static String getCurrentEqVersion() {
        // Reads the application's selected device on each call, so every version check follows the
        // current selection.
        return getEqVersion(WAApplication.instance.selectedDevice);
    }

    public static String getEqName() {
        String ret = EQType._PEQ.getEname();
        // The threshold is 3.0.99 inclusive: a device reporting 3.0.100 gets the NewPEQ name, and
        // one reporting 3.0.98 keeps the PEQ name.
        if (isNewPeq()) {
            ret = EQType._NewPEQ.getEname();
        }
        return ret;
    }

    public static List getPresets(EQType eqType) {
        if (eqType == EQType._10band) {
            return EqCustomStore.getInstance().getPresets();
        } else if (eqType == EQType._PEQ) {
            return EqSettingsManager.getInstance().getPresets();
        }
        return null;
    }

    public static String getRcChannelVersion() {
        CloudRCConfig.Result result = RoomCorrectionState.INSTANCE.getCloudConfigResult();
        // Throws NullPointerException when no cloud config result is stored. isRcVersion11
        // therefore throws too, and so does isCustomEqEnabled when custom EQ is on in AppConfig.
        Objects.requireNonNull(result);
        return result.getRc_channel_ver();
    }

    public static boolean isNewPeq() {
        return new Version(getCurrentEqVersion()).isAtLeast(new Version("3.0.99"));
    }

    public static boolean isVersion41() {
        return new Version(getCurrentEqVersion()).isAtLeast(new Version("4.1"));
    }

    public static boolean isVersion42() {
        return new Version(getCurrentEqVersion()).isAtLeast(new Version("4.2"));
    }

    public static boolean isVersion3_0_101() {
        return new Version(getCurrentEqVersion()).isAtLeast(new Version("3.0.101"));
    }

    public static boolean isVersionSupported(String version) {
        // Inclusive lower bound: "1.0" passes and "0.9" fails.
        return new Version(version).isAtLeast(new Version("1.0"));
    }

    public static boolean hasEq(DeviceItem device) {
        if (device == null || device.devStatus == null) return false;
        // A device counts as having EQ when either its support string or its version string is
        // non-empty.
        return !TextUtils.isEmpty(device.devStatus.EQ_support) || !TextUtils.isEmpty(device.devStatus.EQVersion);
    }

    /** Devices that report an EQ get the new EQ pages (createEqFragment) instead of the MCU EQ entry. */
    public static boolean usesNewEq(DeviceItem device) {
        return hasEq(device);
    }

    /** EQ before version 2.0: the one-curve EQ of FragNewEQ, without bands per plugin. */
    public static boolean isLegacyEq() {
        return !isVersion2OrLater();
    }

    /** From EQ version 3.0 the bands are kept per input source. */
    public static boolean isSourceSpecificEq() {
        return isVersion3OrLater();
    }

    public static boolean isRcVersion11() {
        return new Version(getRcChannelVersion()).isAtLeast(new Version("1.1"));
    }

    public static boolean isEq10Hp() {
        final DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        // The null checks run before the string comparison, so a missing device or status gives
        // false instead of throwing.
        return selectedDevice != null && selectedDevice.devStatus != null &&
                AppConfig.eq10HpEnabled &&
                !TextUtils.isEmpty(selectedDevice.devStatus.EQ_support) &&
                selectedDevice.devStatus.EQ_support.equalsIgnoreCase("Eq10HP_ver_1.0");
    }

    public static boolean isVersion2OrLater() {
        return new Version(getCurrentEqVersion()).isAtLeast(new Version("2.0"));
    }

    public static boolean isVersion3OrLater() {
        return new Version(getCurrentEqVersion()).isAtLeast(new Version("3.0"));
    }

    public static boolean isVersion31OrLater() {
        return new Version(getCurrentEqVersion()).isAtLeast(new Version("3.1"));
    }

    public static void showListDialog(Context ctx, EQType eqType, ListDialogCallback callback) {
        new ListDialog(eqType).show(ctx, callback);
    }

    public static void showNameInput(Context ctx, InputDialog.Callback callback) {
        // The title and button texts come from EqDialogStrings, whose values are looked up once,
        // when that class is first loaded.
        InputDialog.newInstance(ctx)
                .setTitle(EqDialogStrings.enterNameHint)
                .setInputText("")
                .setPositiveText(EqDialogStrings.createLabel)
                .setNegativeText(EqDialogStrings.cancelLabel)
                .setCallback(callback)
                .show();
    }

    public static boolean isCustomEqEnabled() {
        // With custom EQ off in AppConfig this returns false without reading the room-correction
        // config, so it cannot throw in that case.
        return AppConfig.customEqEnabled ? isRcVersion11() : false;
    }

    public static boolean isRcEqEnabled() {
        // isVersion42 is checked first, so for devices below 4.2 the room-correction config is
        // never read.
        return isVersion42() && isCustomEqEnabled();
    }

    public abstract static class EqDialogStrings {
        /**
         * Each text is looked up by key, with an English fallback, when the class initializes.
         */
        final public static String newCustomEqTitle = StringResources.get("NewDeviceList_New_Custom_EQ", "New Custom EQ");
        final public static String saveToLabel = StringResources.get("NewDeviceList_Save_to", "Save to");

        final public static String enterNameHint = StringResources.get("NewDeviceList_Please_Enter_EQ_name", "Please Enter EQ name");
        final public static String cancelLabel = StringResources.get("devicelist_Cancel", "Cancel");
        final public static String createLabel = StringResources.get("NewDeviceList_Create", "Create");
    }

    public static void loadCustoms(EQType eqType, String equalizerList) {
        // 10-band JSON goes to EqCustomStore and PEQ JSON to EqSettingsManager.loadEqList; other
        // types are ignored.
        if (eqType == EQType._10band) {
            EqCustomStore.getInstance().loadCustoms(equalizerList);
        } else if (eqType == EQType._PEQ) {
            EqSettingsManager.getInstance().loadEqList(equalizerList);
        }
    }
}
