/*
 * Orders items by isSong alone, false before true, so non-song entries lead. The artist sort in
 * sortSongs builds on it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem

class ArtistBaseComparator : Comparator<NasPlayItem> {
    override fun compare(o1: NasPlayItem, o2: NasPlayItem): Int {
        return compareValues(o1.isSong, o2.isSong)
    }
}
