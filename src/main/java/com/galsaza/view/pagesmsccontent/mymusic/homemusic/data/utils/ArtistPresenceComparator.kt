/*
 * When the wrapped comparator ties, items with a non-empty trackArtist sort ahead of those with an
 * empty one, because compareValues puts false before true.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.zentalia.wiimu.common.utils.StringUtils

class ArtistPresenceComparator(val baseComparator: Comparator<NasPlayItem>) :
    Comparator<NasPlayItem> {
    override fun compare(o1: NasPlayItem, o2: NasPlayItem): Int {
        val base = baseComparator.compare(o1, o2)
        return if (base == 0) {
            // 有效数据在前
            compareValues(StringUtils.isEmpty(o1.trackArtist), StringUtils.isEmpty(o2.trackArtist))
        } else base
    }
}
