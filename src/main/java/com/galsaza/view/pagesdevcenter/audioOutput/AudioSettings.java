package com.galsaza.view.pagesdevcenter.audioOutput;

import com.galsaza.model.DeviceItem;

/**
 * The resolution pages' modes: optical and coax outputs and the line-in input, numbered as the
 * device's get/set...MaxCap port types. The two outputs are also the slots read from the output list.
 */
public final class AudioSettings {

    public static final AudioSettings AudioSettingsHolder = new AudioSettings();

    private AudioSettings() {
    }

    public int getOpticalMode() {
        return AudioOutputPorts.INSTANCE.getSpdifOutType();
    }

    public int getCoaxMode() {
        return AudioOutputPorts.INSTANCE.getCoaxOutType();
    }

    public int getLineInMode() {
        return AudioOutputPorts.INSTANCE.getAuxInType();
    }

    public int getDefaultMode() {
        return getOpticalMode();
    }

    /** The output list position of SPDIF (optical). */
    public static int spdifIndex() {
        return AudioSettingsHolder.firstOutputIndex();
    }

    /** The output list position of COAX. */
    public static int coaxIndex() {
        return AudioSettingsHolder.secondOutputIndex();
    }

    public int firstOutputIndex() {
        return getOpticalMode();
    }

    public int secondOutputIndex() {
        return getCoaxMode();
    }

    public ResolutionItem createResolutionItem(DeviceItem device, int mode) {
        return new ResolutionItemBuilder(device, mode).resolve();
    }
}
