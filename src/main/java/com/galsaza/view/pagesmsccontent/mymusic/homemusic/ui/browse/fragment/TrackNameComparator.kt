/*
 * Orders NasPlayItem objects by trackName2Pinyin. A null or non-NasPlayItem argument makes the
 * cast throw; compareValues places null keys first.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem

class TrackNameComparator : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
        return compareValues(
            (o as NasPlayItem).trackName2Pinyin,
            (o1 as NasPlayItem).trackName2Pinyin
        )
    }
}
