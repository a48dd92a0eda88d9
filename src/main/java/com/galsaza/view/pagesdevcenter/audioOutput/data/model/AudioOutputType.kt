package com.galsaza.view.pagesdevcenter.audioOutput.data.model

import audiooutput2.AudioOutputClient
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCardMode

/**
 * The kinds of audio output. [type] is the hardware value setAudioOutputHardwareMode takes and
 * getNewAudioOutputHardwareMode reports, [source] the source value beside it (Bluetooth is source "1", type "3",
 * see AudioBlueToothMode); [mode] is the output's name in the capability and sound card lists
 * (e.g. "AUDIO_OUTPUT_BT_SOURCE_MODE").
 */
enum class AudioOutputType(val type: String, val source: String, val mode: String) {
    NONE("", "", ""),
    SPDIF("1", "0", "AUDIO_OUTPUT_SPDIF_MODE"),
    AUX("2", "0", "AUDIO_OUTPUT_AUX_MODE"),
    COAX("3", "0", "AUDIO_OUTPUT_COAX_MODE"),
    PHONE_JACK("4", "0", "AUDIO_OUTPUT_PHONE_JACK_MODE"),
    UAC_CARD("5", "0", "AUDIO_OUTPUT_UAC_MODE"),
    BLUE_TOOTH("3", "1", "AUDIO_OUTPUT_BT_SOURCE_MODE"),
    AIRPLAY("", "2", "AUDIO_OUTPUT_AIRPLAY_MODE"),
    DLNA("", "3", "AUDIO_OUTPUT_DLNA_CAST_MODE");

    fun getTitle(item: DeviceItem?): String = when (this) {
        AUX -> AudioOutputClient.OutputLabels.getDeviceOutputLabel(item?.project ?: "")
        SPDIF -> AudioOutputClient.OutputLabels.spdifLabel
        COAX -> AudioOutputClient.OutputLabels.coaxLabel
        PHONE_JACK -> AudioOutputClient.OutputLabels.phoneJackLabel
        UAC_CARD -> AudioOutputClient.OutputLabels.usbLabel ?: ""
        BLUE_TOOTH -> AudioOutputClient.OutputLabels.bluetoothLabel
        AIRPLAY -> AudioOutputClient.OutputLabels.airPlayLabel ?: ""
        DLNA -> AudioOutputClient.OutputLabels.dlnaLabel ?: ""
        NONE -> ""
    }

    fun toOutputItem(item: DeviceItem?): AudioOutputItem =
        AudioOutputItem(this, type, source, getTitle(item), supportPair = this == BLUE_TOOTH, iconRes = 0)

    companion object {
        /** The type whose "type#source" starts the identity (a UAC card's identity adds "#card"). */
        @JvmStatic
        fun fromIdentity(identity: String): AudioOutputType {
            val parts = identity.split("#")
            return values().firstOrNull { it != NONE && parts.size >= 2 && it.type == parts[0] && it.source == parts[1] }
                ?: NONE
        }

        /** The output item of a sound card mode, bound to that mode; a mode of no known type gives a NONE item. */
        @JvmStatic
        fun fromSoundCardMode(item: DeviceItem?, mode: AudioOutputSoundCardMode): AudioOutputItem {
            val outputType = values().firstOrNull { it != NONE && it.mode == mode.mode } ?: NONE
            val outputItem = outputType.toOutputItem(item)
            outputItem.xOutputMode = mode
            if (outputType == UAC_CARD) {
                outputItem.title = AudioOutputClient.getSoundCardName(mode)
            }
            return outputItem
        }
    }
}
