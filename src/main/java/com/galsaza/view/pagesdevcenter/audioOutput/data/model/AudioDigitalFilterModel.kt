package com.galsaza.view.pagesdevcenter.audioOutput.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One digital filter the device offers (getDigitalFilterTypeSupportList): its mode number and name. */
data class AudioDigitalFilterModel(
    @SerializedName("mode") var mode: Int = 0,
    @SerializedName("value") var value: String = "",
    var isSelected: Boolean = false
) : Serializable
