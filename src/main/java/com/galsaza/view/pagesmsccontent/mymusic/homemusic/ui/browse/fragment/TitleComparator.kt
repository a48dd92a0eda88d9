/*
 * Orders ContainerItem objects by the pinyin form of their titles, using compareValues. Any
 * argument that is not a ContainerItem makes the cast throw.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import pinyin.PinyinUtils

class TitleComparator : Comparator<Any> {
    override fun compare(o: Any, o1: Any): Int {
        return compareValues(
            PinyinUtils.toPinyin((o as ContainerItem).title),
            PinyinUtils.toPinyin((o1 as ContainerItem).title)
        )
    }
}
