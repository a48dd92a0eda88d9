/*
 * Orders tied items by trackNumber using compareValues. In sortSongs it sits between the isSong
 * check and the trackName2Pinyin tiebreak.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem

class TrackNumberComparator(val baseComparator: Comparator<NasPlayItem>) :
    Comparator<NasPlayItem> {
    override fun compare(o1: NasPlayItem, o2: NasPlayItem): Int {
        val base = baseComparator.compare(o1, o2)
        return if (base == 0) {
            compareValues(o1.trackNumber, o2.trackNumber)
        } else {
            base
        }
    }
}
