package com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility

import com.google.gson.annotations.SerializedName

/** The audio inputs a device lists in its capability set, each by its mode (e.g. "line-in", "optical"). */
data class AudioInputListFromCapbility(
    @SerializedName("audio_input") var audioInput: List<AudioModeFromCapbility> = emptyList()
)

/** One input or output mode of the capability set. */
data class AudioModeFromCapbility(
    @SerializedName("mode") var mode: String = ""
)
