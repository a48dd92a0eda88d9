package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import com.zentalia.wiimu.common.utils.DeviceStore
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem

/**
 * Only ContainerItem elements may be compared; any other type throws ClassCastException. Titles
 * are ordered by their pinyin form.
 */
class TitleComparator : Comparator<Any> {
    override fun compare(o: Any, o1: Any): Int {
        return compareValues(
            DeviceStore.toPinyin((o as ContainerItem).title),
            DeviceStore.toPinyin((o1 as ContainerItem).title)
        )
    }
}
