/*
 * Orders items by isSong alone, false before true, so folders come before songs. sortSongs makes
 * it the first album key.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem

class AlbumBaseComparator : Comparator<NasPlayItem> {
    override fun compare(o1: NasPlayItem, o2: NasPlayItem): Int {
        // 文件夹排在歌曲之前
        return compareValues(o1.isSong, o2.isSong)
    }
}
