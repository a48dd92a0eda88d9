package com.galsaza.view.pagesdevcenter.audioOutput;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCard;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCard;

import java.util.ArrayList;
import java.util.List;

/**
 * What one resolution slot of a device offers: the sample rates and bit depths to list, and whether
 * the output can be fixed to the chosen resolution. Coax and line-in go up to 96 kHz, optical to all
 * rates; only an output with a sound card has the fixed-resolution switch.
 */
public final class ResolutionItem {
    private static final int MAX_RATE_COAX_LINE_IN = 96000;

    private final DeviceItem device;
    private final int mode;
    private final AudioOutputSoundCard outputCard;
    private final AudioInputSoundCard inputCard;

    public ResolutionItem(DeviceItem device, int mode, AudioOutputSoundCard outputCard) {
        this.device = device;
        this.mode = mode;
        this.outputCard = outputCard;
        this.inputCard = null;
    }

    public ResolutionItem(DeviceItem device, int mode, AudioInputSoundCard inputCard) {
        this.device = device;
        this.mode = mode;
        this.outputCard = null;
        this.inputCard = inputCard;
    }

    public DeviceItem getDevice() {
        return device;
    }

    private boolean isOutput() {
        AudioSettings settings = AudioSettings.AudioSettingsHolder;
        return mode == settings.firstOutputIndex() || mode == settings.secondOutputIndex();
    }

    public boolean supportFixedResolution() {
        return isOutput() && outputCard != null;
    }

    public List<Integer> filterSamples(List<Integer> rates) {
        List<Integer> list = new ArrayList<>();
        boolean limited = mode != AudioSettings.AudioSettingsHolder.getOpticalMode();
        for (Integer rate : rates) {
            if (!limited || rate <= MAX_RATE_COAX_LINE_IN) {
                list.add(rate);
            }
        }
        return list;
    }

    public List<Integer> filterBits(List<Integer> bits) {
        return new ArrayList<>(bits);
    }
}
