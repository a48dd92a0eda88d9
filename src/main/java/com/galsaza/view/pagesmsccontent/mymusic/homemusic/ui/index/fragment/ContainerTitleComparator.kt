package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import com.zentalia.wiimu.common.utils.toSortKey
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem

class ContainerTitleComparator : Comparator<ContainerItem> {
    override fun compare(o1: ContainerItem, o2: ContainerItem): Int {
        // Titles are compared by sort key, not by raw text.
        return compareValues(o1.title.toSortKey(), o2.title.toSortKey())
    }
}
