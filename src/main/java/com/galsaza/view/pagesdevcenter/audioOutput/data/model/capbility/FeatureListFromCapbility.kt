package com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility

import com.google.gson.annotations.SerializedName

/** The features a device lists in its capability set, each by its name. */
data class FeatureListFromCapbility(
    @SerializedName("feature") var feature: List<FeatureFromCapbility> = emptyList()
) {
    data class FeatureFromCapbility(
        @SerializedName("name") var name: String = ""
    )
}
