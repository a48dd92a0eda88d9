/*
 * Breaks ties from the wrapped comparator by album name. Both names go through
 * PinyinUtils.toPinyin and are lowercased in the default locale before compareValues. Only a zero
 * base result reaches the name comparison.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import pinyin.PinyinUtils
import java.util.Locale

class AlbumPinyinComparator(val baseComparator: Comparator<NasPlayItem>) :
    Comparator<NasPlayItem> {
    override fun compare(o1: NasPlayItem, o2: NasPlayItem): Int {
        val base = baseComparator.compare(o1, o2)
        val songResult: Int
        if (base == 0) {
            val o1Name = PinyinUtils.toPinyin(o1.albumName)
            val o2Name = PinyinUtils.toPinyin(o2.albumName)
            // Because of the lowercasing, names that differ only in letter case tie here.
            songResult = compareValues(o1Name.lowercase(Locale.getDefault()), o2Name.lowercase(Locale.getDefault()))
        } else {
            songResult = base
        }
        return songResult
    }
}
