/*
 * Builds, caches and labels a device's audio input list and renames its line-in and optical
 * inputs. AudioInputItemFactory builds lists from capability and sound card info or from a source
 * menu. When AudioOutputApi.isSupported(device) holds, GetAudioInputListUseCase supplies them
 * instead. Built lists are stored on the DeviceItem with addInfo and read back with getInfo. A
 * RenameModel stored the same way supplies recommended names, and is fetched with the
 * getModeRename command when not cached. A model read from cache, a fetched model and a successful
 * rename all lead to EventBus events for the non-empty names, posted 200 ms later.
 */
package device.audioinput;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.AudioInputListFromCapbility;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCardModeList;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.AudioInputClient;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.internal.AudioInputItemFactory;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItem;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItemList;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.RenameModel;

import callback.DeviceJsonCallback;
import callback.ResultCallback;
import audioinput.usecase.GetAudioInputListUseCase;
import veltefen.StringResources;
import utils.AppUtils2;

import java.util.List;
import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;

public abstract class AudioInputHelper {

    /**
     * Sends setModeRename with a parameter built by RenameModel; a null device returns without
     * sending or calling back. On success super.onSuccess runs first, then the stored model is
     * updated and the new name announced.
     */
    public static void renameDevice(DeviceItem device, String plmType, String newName, ResultCallback callback) {
        if (device == null) {
            return;
        }
        String parameter = RenameModel.getRenameParameter(device, plmType, newName);
        DeviceSettingAction.sendEqCommand(device, String.format("setModeRename:%s", parameter), new DeviceJsonCallback<String>(callback) {
            @Override
            public void onSuccess(String result) {
                 super.onSuccess(result);
                 RenameModel.update(device, plmType, newName);

                saveRecommendName(device, plmType, newName);
            }
        });
    }

    public static boolean isRenameSupported(DeviceItem device) {
        return false;
    }

    public static boolean isValidName(String name) {
        return AudioInputItemFactory.isShowInfoType(name);
    }


    public static String getAudioInputName(DeviceItem item, String plm) {
        return AudioInputItemFactory.getDisplayNameForMode(item, plm);
    }

    /**
     * plm_line-in items take the model's line-in name and plm_optical items its SPDIF-in name;
     * other items, an empty list or no cached model leave the list as is. Reading the cached model
     * also schedules name events.
     */
    private static AudioInputItemList applyRecommendNames(DeviceItem device, AudioInputItemList result) {
        RenameModel renameModel = getCachedRenameModel(device);
        if (device != null && renameModel != null && !AppUtils2.isEmpty(result)) {
            for (AudioInputItem item : result) {
                if ("plm_line-in".equals(item.getPlmType())) {
                    item.setRecommendName(renameModel.getLineIn());
                } else if ("plm_optical".equals(item.getPlmType())) {
                    item.setRecommendName(renameModel.getSPDIFIn());
                }
            }
        }
        return result;
    }

    /**
     * Prefers the list cached on the device; an empty or absent one is rebuilt from stored
     * capability info, which yields null when that info is empty.
     */
    public static AudioInputItemList getAudioInputList(DeviceItem device) {
        if (device == null) {
            return null;
        }
        AudioInputItemList inputList = device.getInfo(AudioInputItemList.class);
        return AppUtils2.isEmpty(inputList) ? getAudioInputListFromInfo(device) : inputList;
    }

    public static AudioInputItemList getAudioInputListForCapability(DeviceItem device, AudioInputListFromCapbility capability, AudioInputSoundCardModeList soundCardModeList) {
        // The mapper receives the same capability object it closes over, so both names refer to
        // one input.
        return loadAudioInputList(device, capability, (Function<AudioInputListFromCapbility, AudioInputItemList>) (capability2) -> {
            return getAudioInputListFromCapability(device, capability, soundCardModeList, capability2);
        });
    }

    /**
     * Shared build step: null for a null device or empty input; otherwise it maps, applies
     * recommended names and caches the result on the device, replacing any earlier list. mapper
     * must return an AudioInputItemList or the cast throws.
     */
    private static AudioInputItemList loadAudioInputList(DeviceItem device, Object capability, Function mapper) {
        if (device == null || AppUtils2.isEmpty(capability)) {
            return null;
        }

        AudioInputItemList result = (AudioInputItemList) mapper.apply(capability);
        result = applyRecommendNames(device, result);
        device.addInfo(AudioInputItemList.class, result);
        return result;
    }

    public static AudioInputItemList getAudioInputListFromList(DeviceItem device, List list) {
        return loadAudioInputList(device, list, (Function<List, AudioInputItemList>) (list2) -> {
            return getAudioInputListFromSources(device, list, list2);
        });
    }

    public static AudioInputItemList getAudioInputListFromDevice(DeviceItem device, boolean refresh, ResultCallback<AudioInputItemList> callback) {
        if (device == null) {
            return null;
        }

        GetAudioInputListUseCase action = new GetAudioInputListUseCase(device, refresh, callback);
        return action.get();
    }

    /**
     * Devices AudioOutputApi supports go through the use case with refresh and callback; others
     * build from the given source menu, and callback is not passed on.
     */
    public static AudioInputItemList getAudioInputListForSource(DeviceItem device, boolean refresh, List list, ResultCallback<AudioInputItemList> callback) {
        if (device == null) {
            return null;
        }

        if (AudioOutputApi.isSupported(device)) {
            return getAudioInputListFromDevice(device, refresh, callback);
        }
        return getAudioInputListFromList(device, list);
    }

    public static AudioInputItemList getAudioInputListFromInfo(DeviceItem device) {
        return getAudioInputListForCapability(device, device.getInfo(AudioInputListFromCapbility.class), device.getInfo(AudioInputSoundCardModeList.class));
    }

    public static RenameModel getRenameModel(DeviceItem device) {
        return getRenameModelOrFetch(device, false);
    }

    /**
     * Three cases: forceSync true fetches and returns null; false with a cached model returns it
     * without fetching; false with none fetches and returns null. A fetched model is never
     * returned here; it is stored and announced when the reply arrives.
     */
    public static RenameModel getRenameModelOrFetch(DeviceItem device, boolean forceSync) {
        RenameModel cached = null;
        boolean shouldFetch = true;
        if (!forceSync) {
            cached = getCachedRenameModel(device);
            shouldFetch = cached == null;
        }

        if (shouldFetch) {
            fetchRenameModel(device);
        }
        return cached;
    }

    /**
     * Every read of a stored model also schedules events for its line-in and optical names.
     */
    public static RenameModel getCachedRenameModel(DeviceItem device) {
        if (device == null) {
            return null;
        }
        RenameModel model = device.getInfo(RenameModel.class);
        if (model != null) {
            syncRecommendNames(device, model);
        }
        return model;
    }

    private static void fetchRenameModel(DeviceItem device) {
        // Failures are ignored, leaving any earlier model in place.
        DeviceSettingAction.sendEqCommand(device, "getModeRename", new ResultCallback<RenameModel>() {
            @Override
            public void onSuccess(RenameModel model) {
                RenameModel.update(device, model);
                syncRecommendNames(device, model);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    public static List getAudioSources() {
        return AudioInputItemFactory.getDeviceTypeNames();
    }

    private static AudioInputItemList getAudioInputListFromSources(DeviceItem device, List sources, List ignored) {
        return AudioInputItemFactory.createInputListFromMenu(device, sources);
    }

    private static AudioInputItemList getAudioInputListFromCapability(DeviceItem device, AudioInputListFromCapbility capability, AudioInputSoundCardModeList soundCardModeList, AudioInputListFromCapbility unused) {
        return AudioInputItemFactory.createInputList(device, capability, soundCardModeList);
    }

    private static void postAudioInputEvent(DeviceItem device, String plmType, String name) {
        EventBus.getDefault().post(AudioInputClient.Event.EventModel.create(device, plmType, name));
    }

    /**
     * Prefixes each message with AudioInputClient. before passing it to AppUtils2.log.
     */
    public static void logAudioInput(String message) {
        AppUtils2.log("AudioInputClient." + message);
    }

    public static int getInputTypeCode(DeviceItem device) {
        return AudioInputItemFactory.getDlnaTypeId(device);
    }

    public static int getInputTypeCodeFor(String type) {
        return AudioInputItemFactory.getTypeId(type);
    }

    /**
     * Only the two renameable inputs are announced; saveRecommendName drops empty names.
     */
    private static void syncRecommendNames(DeviceItem device, RenameModel model) {
        if (device == null || model == null) {
            return;
        }

        saveRecommendName(device, "plm_line-in", model.getLineIn());
        saveRecommendName(device, "plm_optical", model.getSPDIFIn());
    }

    /**
     * Stores nothing itself; it skips a null device or an empty type or name, then posts the event
     * through AppUtils2.postDelayed after 200 ms.
     */
    public static void saveRecommendName(DeviceItem item, String plmType, String name) {
        if (item == null || AppUtils2.isEmpty(plmType) || AppUtils2.isEmpty(name)) {
            return;
        }
        Runnable runnable = () -> postAudioInputEvent(item, plmType, name);
        AppUtils2.postDelayed(runnable, 200);
    }

    /**
     * Each label is fetched once, when the class is first initialized, and kept as a constant; the
     * two format strings take one %s argument.
     */
    public abstract static class AudioInputStrings {
        public static final String sourceNameFormat = StringResources.getString("", "%s source name");
        public static final String autoSensingFormat = StringResources.getString("", "Auto sensing of %s");
        public static final String sourceNameLabel = StringResources.getString("", "Source Name");
        /** The label of the action that saves the typed name. */
        public static final String defaultSourceName = StringResources.getString("", "Save");
        public static final String customNameLabel = StringResources.getString("", "Custom Name");
        public static final String enterNameHint = StringResources.getString("adddevice_Please_enter_name", "请输入名称");
        public static final String recommendedNameLabel = StringResources.getString("", "Recommended name:");
    }

    public static void refreshAudioInputFromDevice(DeviceItem device) {
        if (device == null) {
            return;
        }

        if (AudioOutputApi.isSupported(device)) {
            // Forces a refresh with no callback and discards the returned list; devices
            // AudioOutputApi does not support are left alone.
            GetAudioInputListUseCase useCase = new GetAudioInputListUseCase(device, true, null);
            useCase.get();
        }
    }

}
