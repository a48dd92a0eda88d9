/*
 * Lambdas that filter NasPlayItem lists to items with itemType 5 or a non-empty trackImage, and
 * map items to their trackImage.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import utils.AppUtils2

internal val avatarItemFilter = { it: NasPlayItem ->
    it.itemType == 5
}

/**
 * Keeps items whose trackImage passes AppUtils2.isNotEmpty.
 */
internal val hasTrackImageFilter = {
    it: NasPlayItem -> AppUtils2.isNotEmpty(it.trackImage)
}

internal val trackImageMapper = {
    it: NasPlayItem -> it.trackImage
}
