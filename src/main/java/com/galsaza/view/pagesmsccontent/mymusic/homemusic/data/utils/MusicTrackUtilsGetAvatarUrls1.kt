package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem

/**
 * Keeps items whose itemType is 5.
 */
internal val avatarItemFilter = { it: NasPlayItem ->
    it.itemType == 5
}
