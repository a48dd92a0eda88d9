/*
 * Orders container items by the key AppUtils2.sortKey derives from each title; compareValues puts
 * any null key before non-null ones.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import utils.AppUtils2

class ContainerTitleComparator : Comparator<ContainerItem> {
    override fun compare(o1: ContainerItem, o2: ContainerItem): Int {
        return compareValues(AppUtils2.sortKey(o1.title), AppUtils2.sortKey(o2.title))
    }
}
