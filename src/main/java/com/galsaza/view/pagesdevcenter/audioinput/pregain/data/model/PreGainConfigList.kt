package com.galsaza.view.pagesdevcenter.audioinput.pregain.data.model

import com.google.gson.annotations.SerializedName

/** The per-input pre-gain settings of getPlayModeGainConfig / setPlayModeGainConfig. */
data class PreGainConfigList(
    @SerializedName("config") var config: List<PreGainConfig> = emptyList()
) {
    /** One input mode (e.g. "line-in") and its gain. */
    data class PreGainConfig(
        @SerializedName("name") var name: String = "",
        @SerializedName("gain") var gain: Int = 0
    )
}
