package com.galsaza.view.pagesdevcenter.audioOutput.data.model;

import com.galsaza.model.DeviceItem;
import com.google.gson.annotations.SerializedName;

import audiooutput2.AudioOutputClient;

/**
 * The output a device plays through now, as getNewAudioOutputHardwareMode reports it (source and hardware type), for
 * the device it was read from; its identity ("type#source") matches an output item's.
 */
public class AudioOutputModeAsActive {

    @SerializedName("source")
    private String source;
    @SerializedName(value = "hardware", alternate = {"type"})
    private String type;
    private transient DeviceItem device;

    public AudioOutputModeAsActive(String source, String type) {
        this.source = source;
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    /** The device the mode belongs to; its title is worded for that device. */
    public void from(DeviceItem device) {
        this.device = device;
    }

    public String identity() {
        return type + "#" + source;
    }

    public String title() {
        return AudioOutputClient.getOutputTitle(device, identity());
    }
}
