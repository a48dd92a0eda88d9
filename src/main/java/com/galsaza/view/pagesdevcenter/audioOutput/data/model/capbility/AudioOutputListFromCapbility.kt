package com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility

import com.google.gson.annotations.SerializedName

/** The audio outputs a device lists in its capability set, each by its mode (e.g. "AUDIO_OUTPUT_BT_SOURCE_MODE"). */
data class AudioOutputListFromCapbility(
    @SerializedName("audio_output") var audioOutput: List<AudioModeFromCapbility> = emptyList()
)
