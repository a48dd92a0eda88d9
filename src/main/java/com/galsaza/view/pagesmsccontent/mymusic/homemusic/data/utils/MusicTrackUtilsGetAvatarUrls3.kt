package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem

/**
 * Returns trackImage as is; with no filter first, the result may be null.
 */
internal val trackImageMapper = {
    it: NasPlayItem -> it.trackImage
}
