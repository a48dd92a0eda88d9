package com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The sound card an output mode plays through, with the features it offers. */
data class AudioOutputSoundCard(
    @SerializedName("dev_name") var devName: String = "",
    @SerializedName("card_name") var cardName: String = "",
    @SerializedName("digital_filter") var digitalFilter: Int = 0,
    @SerializedName("switch_latency") var switchLatency: Int = 0
) : Serializable {
    fun supportDigitalFilter(): Boolean = digitalFilter > 0

    fun supportSwitchLatency(): Boolean = switchLatency > 0
}
