package com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One input mode of the device's sound card list (mode named as in the capability list). */
data class AudioInputSoundCardListItem(
    @SerializedName("mode") var mode: String = "",
    @SerializedName("sound_card") var soundCard: AudioInputSoundCard? = null
) : Serializable
