/*
 * Gson maps bit_rate and transcode_profile JSON keys into these two strings.
 */
package com.galsaza.view.pagesdevcenter.airplay.model.item

import com.google.gson.annotations.SerializedName

data class TranscodeEntity(
    @SerializedName("bit_rate")
    val bitRate: String,
    @SerializedName("transcode_profile")
    val transcode: String
)
