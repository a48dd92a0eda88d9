package com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The sound card an input mode records from. */
data class AudioInputSoundCard(
    @SerializedName("dev_name") var devName: String = "",
    @SerializedName("card_name") var cardName: String = ""
) : Serializable
