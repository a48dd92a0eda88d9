package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import utils.AppUtils2

/**
 * Keeps items whose trackImage passes AppUtils2.isNotEmpty.
 */
internal val hasTrackImageFilter = {
    it: NasPlayItem -> AppUtils2.isNotEmpty(it.trackImage)
}
