/*
 * A static entry point for the device's audio_cast commands, used by the AirPlay and DLNA pages.
 * Each request goes out through DeviceSettingAction.sendCommand. The text reply is parsed into
 * CodeResponse or SpeakerListResponse before it reaches a ResultCallback, and a reply that fails
 * to parse comes back as an error carrying the raw text. Speaker lists are arranged by
 * SpeakerGroupUtils and kept in the SpeakerListManager singleton, which the search and name
 * lookups read back, so those lookups show fresh data only after a request has succeeded. Speakers
 * that SpeakerGroupUtils reports as HomePods are enabled and disabled as stereo groups there, not
 * by a direct command.
 */
package com.galsaza.view.pagesdevcenter.airplay;

import android.util.Pair;

import com.google.gson.Gson;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.DeviceFirmwareApi;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.airplay.internal.DlnaScanner;
import com.galsaza.view.pagesdevcenter.airplay.internal.SpeakerGroupUtils;
import com.galsaza.view.pagesdevcenter.airplay.internal.SpeakerListManager;
import com.galsaza.view.pagesdevcenter.airplay.model.info.CodeResponse;
import com.galsaza.view.pagesdevcenter.airplay.model.info.SpeakerListResponse;

import app.analytics.TrackReporter;

import audiooutput2.AudioOutputClient;

import callback.RequestCallback;

import veltefen.StringResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.AppUtils2;

public abstract class AirplayHelper {
    /** Implementations take the reply as onSuccess or onSuccess2, the error as onError or onFailure. */
    public interface ResultCallback {
        /**
         * Overriding onError alone means onFailure is never called; if neither is overridden,
         * errors are ignored.
         */
        default void onError(String error) {
            onFailure(error);
        }

        default void onFailure(String error) {
        }

        /**
         * Replies follow the same chain: onSuccess runs only when onSuccess2 is not overridden,
         * and AirplayFragment overrides onSuccess2.
         */
        default void onSuccess2(Object json) {
            onSuccess(json);
        }

        default void onSuccess(Object json) {
        }
    }

    public static boolean hasSpeakers(String whichCasting) {
        // Uses the search without the full group, so only that view of the cached list counts.
        return AppUtils2.isNotEmpty(searchSpeakers(whichCasting, false));
    }

    /**
     * With a null callback every reply is dropped. A reply that Gson cannot parse goes to
     * onFailure as a Throwable whose message is the raw reply, so the caller receives it through
     * onError. An exception thrown by the callback's own onSuccess2 is caught the same way and
     * also ends in onError.
     */
    public static DeviceSettingAction.StringResultCallback toCallback( ResultCallback callback) {
        return new DeviceSettingAction.StringResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    try {
                        CodeResponse codeResponse = new Gson().fromJson(response, CodeResponse.class);
                        callback.onSuccess2(codeResponse);
                    } catch (Exception ignored) {
                        onFailure(new Throwable(response));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onError(error.getMessage());
                }
            }
        };
    }

    /**
     * A speaker with id "abc" gets "audio_cast:speaker_disable:abc"; HomePod speakers take the
     * stereo-group path instead.
     */
    public static void disableSpeaker(DeviceItem deviceItem, SpeakerListResponse.SpeakerInfo speakerInfo,  ResultCallback callback) {
        if (SpeakerGroupUtils.isHomePod(speakerInfo)) {
            SpeakerGroupUtils.disableStereoGroup(deviceItem, speakerInfo, callback);
        } else {
            DeviceSettingAction.sendCommand(deviceItem, String.format("audio_cast:speaker_disable:%s", speakerInfo.getId()), toCallback(callback));
        }
    }

    public static void enableSpeaker(DeviceItem deviceItem, SpeakerListResponse.SpeakerInfo speakerInfo, ResultCallback callback) {
        if (SpeakerGroupUtils.isHomePod(speakerInfo)) {
            SpeakerGroupUtils.enableStereoGroup(deviceItem, speakerInfo, callback);
        } else {
            DeviceSettingAction.sendCommand(deviceItem, String.format("audio_cast:speaker_enable:%s", speakerInfo.getId()), toCallback(callback));
        }
    }

    public static ArrayList searchSpeakers(String whichCasting, boolean fullGroup) {
        return SpeakerListManager.getInstance().getSpeakers(whichCasting, fullGroup);
    }

    public static List getSpeakers(String whichCasting) {
        return SpeakerListManager.getInstance().getSelectedSpeakers(whichCasting);
    }

    public static String getSpeakerName(String whichCasting) {
        return SpeakerListManager.getInstance().getSelectedNames(whichCasting);
    }

    /**
     * Returns getSelectedNames for the "Airplay" key; getUpnpId does the same for "Upnp".
     */
    public static String getAirplayId() {
        return getSpeakerName("Airplay");
    }

    public static String getUpnpId() {
        return getSpeakerName("Upnp");
    }

    public static boolean isUpnp(String whichCasting) {
        return "Upnp".equals(whichCasting);
    }

    public static void logInfo(String message) {
        AppUtils2.logDebug("AirplayHelper." + message);
    }

    /**
     * True for "Upnp" when the cached list, searched without the full group, is empty, so the
     * answer depends on a list having been loaded first.
     */
    public static boolean isDlnaOnly(String whichCasting) {
        return isUpnp(whichCasting) && !hasSpeakers(whichCasting);
    }

    // Values are Pair<FirmwareVersion, ReleaseDate>
    private static Map firmwareVersions = MapBuilder.mapOf(
            "5.0.619057", new Pair("5.0.619265", "20240606"),
            "4.8.619052", new Pair("4.8.619258", "20240606"),
            "4.8.619135", new Pair("4.8.619258", "20240606"));

    public static boolean isFirmwareKnown(DeviceItem deviceItem) {
        // A null device is looked up as an empty string, and the match is exact against the map's
        // keys.
        String firmwareVersion = deviceItem == null ? "" : deviceItem.firmwareVersion();

        return firmwareVersions.containsKey(firmwareVersion);
    }

    public static boolean isAudioCastEnabled(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        // Reads the "audiocast" status entry and lets AudioOutputClient decide whether it counts
        // as enabled; a null device gives false.
        return AudioOutputClient.isEnabledFlag(deviceItem.getStatusAsString("audiocast"));
    }

    public static void scanSpeakers(DeviceItem deviceItem, RequestCallback callback) {
        // The two string arguments go to DeviceFirmwareApi.requestAsBoolean with the command, and
        // the outcome is reported to callback.
        DeviceFirmwareApi.requestAsBoolean(deviceItem, "audio_cast:scan_speaker", "0", "1", callback);
    }

    public static void requestSpeakerList(DeviceItem deviceItem, ResultCallback callback) {
        DeviceSettingAction.sendCommand(deviceItem, "audio_cast:get_speaker_list", new DeviceSettingAction.StringResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The list is rearranged and stored in SpeakerListManager before the callback
                    // runs, so a callback that calls searchSpeakers, as AirplayFragment does, sees
                    // this reply.
                    SpeakerListResponse infoResponse = JsonUtils.fromJson(json, SpeakerListResponse.class);
                    infoResponse.setSpeakerList(SpeakerGroupUtils.arrangeSpeakers(infoResponse.getSpeakerList()));
                    SpeakerListManager.getInstance().setSpeakers(infoResponse.getSpeakerList());

                    AudioOutputClient.syncActiveMode(deviceItem);

                    if (callback != null) {
                        callback.onSuccess2(infoResponse);
                    }
                } catch (Exception ignored) {
                    // Anything thrown while parsing, storing, syncing, or inside the callback's
                    // onSuccess2 becomes onError with the raw JSON as its message; by then the
                    // manager may already hold the new list.
                    onFailure(new Throwable(json));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onError(error.getMessage());
                }
            }
        });
    }

    public static void setSpeakerPassword(DeviceItem deviceItem, String ssid, String pwd, ResultCallback callback) {
       // Builds "audio_cast:speaker_set_password:" followed by the ssid and the password,
       // separated by a colon.
       DeviceSettingAction.sendCommand(deviceItem, String.format("audio_cast:speaker_set_password:%s:%s", ssid, pwd), toCallback(callback));
    }

    public static void logDevice(DeviceItem device) {
        if (device == null) {
            return;
        }

        // Only devices whose firmware is one of the map's keys are reported.
        if (!isFirmwareKnown(device)) {
            return;
        }

        TrackReporter.newEvent("WiiMCastDevice")
            .putParam("project", device.project)
            .putParam("uuid", device.shortUuid())
            .putParam("firmwareVersion", device.firmwareVersion())
            .send();
    }

    public interface VoidCallback {
        public void onDone();
    }

    /**
     * Passes the callback to SpeakerListManager.setListener.
     */
    public static void addListener(VoidCallback callback) {
        SpeakerListManager.getInstance().setListener(callback);
    }

    /**
     * Delegates to SpeakerListManager.updateSpeaker with the given info.
     */
    public static void forgetSpeaker(SpeakerListResponse.SpeakerInfo info) {
        SpeakerListManager.getInstance().updateSpeaker(info);
    }

    public static void setSpeakerVolume(DeviceItem deviceItem, String id, int volume, ResultCallback callback) {
        // %d takes the int as is: id "s1" with volume 40 gives
        // "audio_cast:speaker_set_volume:s1:40".
        DeviceSettingAction.sendCommand(deviceItem, String.format("audio_cast:speaker_set_volume:%s:%d", id, volume), toCallback(callback));
    }

    /**
     * DLNA scanning follows whichever device DlnaScanner holds; stopDlnaScan clears it.
     */
    public static void startDlnaScan(DeviceItem deviceItem) {
        DlnaScanner.setDevice(deviceItem);
    }

    public static void stopDlnaScan() {
        DlnaScanner.clearDevice();
    }

    /**
     * These values are resolved once, when the class is first used. getString takes a resource key
     * and a fallback text, while translate takes the English text itself.
     */
    public static abstract class AirplayStrings {
        public static final String cancel = StringResources.cancel;
        public static final String confirm = StringResources.CONFIRM;
        public static final String done = StringResources.DONE;
        public static final String retry = StringResources.retry;

        public static final String airplayTitle = StringResources.getString("NewDeviceList_AirPlay_Receiver", "AirPlay Out");
        public static final String airplayTips = StringResources.getString("NewDeviceList_Cast_audio_from____to_HomePod__Sonos__and_other_AirPlay_or_AirPlay_2_enabled_speakers_", "Cast audio from your %d to other compatible speakers wirelessly.");
        public static final String airplaySpeakersTitle = StringResources.getString("NewDeviceList_AirPlay_or_AirPlay_2_Speakers", "");
        public static final String airplayPasswordTitle = StringResources.getString("NewDeviceList_AirPlay_Password", "AirPlay Password");
        public static final String enterPasswordFor = StringResources.getString("NewDeviceList_Enter_the_password_for_______", "Enter the password for \\\"%s\\\"");

        public static final String dlnaTitle = StringResources.translate("DLNA Out");
        public static final String dlnaTips = StringResources.translate("Cast audio from %s to DLNA-enabled speakers.");
        public static final String dlnaSpeakersTitle = StringResources.translate("DLNA-enabled Speakers");
        /** Shown in place of the speaker names while no speaker is chosen. */
        public static final String defaultSpeakerNames = StringResources.translate("No speakers selected");
        /** Title of the speakers' volume dialog. */
        public static final String dialogTitle = StringResources.translate("Speaker Volume");
    }
}
