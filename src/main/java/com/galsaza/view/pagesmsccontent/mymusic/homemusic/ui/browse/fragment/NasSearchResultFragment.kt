/*
 * The search-results pager. For each tab number it picks the fragment that runs the search. Number
 * 5 gets a track tab, and every other number gets a container tab whose itemType is that number.
 * This pager switches off both the genre and folder flags.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchTabFragment

class NasSearchResultFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null
) : SearchTabFragment(server,item) {
    override fun newTabFragment(server: NasServer?, item: ContainerItem?, title: String, i: Int): HomeMusicBrowseView {
        // For example, i = 2 gives a NasSearchContainerFragment with itemType 2, while i = 5 gives
        // NasSearchMusicTrackFragment.
        return if (i == 5) {
            NasSearchMusicTrackFragment(server = server, item = item, title = title)
        } else {
            NasSearchContainerFragment(server = server, item = item, title = title, itemType = i)
        }
    }

    override val supportGenre: Boolean
        get() = false

    override val supportFolder: Boolean
        get() = false
}
