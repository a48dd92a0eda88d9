package com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One output mode of the device's sound card list (mode named as in the capability list). */
data class AudioOutputSoundCardMode(
    @SerializedName("mode") var mode: String = "",
    @SerializedName("sound_card") var soundCard: AudioOutputSoundCard = AudioOutputSoundCard()
) : Serializable
