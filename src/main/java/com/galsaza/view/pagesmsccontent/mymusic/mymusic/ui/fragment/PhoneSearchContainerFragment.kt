/*
 * Narrows the container list the base class already loaded (itemAllList) to the entries whose
 * title matches the search term. It also installs a no-result empty view, so an empty match reads
 * as "no results".
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment

import app.ui.EmptyViewFactory
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment.internal.AbsPhoneContainerFragment

/**
 * Album, artist or genre tab of the phone search: the groups of that type whose title holds the
 * keyword.
 */
class PhoneSearchContainerFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    title: String? = null,
    itemType: Int = -1
) : AbsPhoneContainerFragment(server, item, title, itemType) {

    /**
     * Each call filters the full itemAllList again rather than the list on screen, so successive
     * terms never narrow each other.
     */
    override fun search(searchTerm: String?) {
        setList(ObjectUtils.searchByKeyword(itemAllList, searchTerm, false, { it.title }))
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        // Runs after super.onInitView, so the base has built the list before the empty view is set
        // on it.
        setEmptyView(EmptyViewFactory.createNoResultEmptyView(requireContext()))
    }
}
