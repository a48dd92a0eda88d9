package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import utils.AppUtils2

/**
 * Keeps items whose trackImage passes AppUtils2.hasText.
 */
internal val hasTrackImageFilter = {
    it: NasPlayItem -> AppUtils2.hasText(it.trackImage)
}
