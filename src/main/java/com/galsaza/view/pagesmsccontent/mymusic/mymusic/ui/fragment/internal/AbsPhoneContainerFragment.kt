/*
 * Tab container that lists local music grouped by item type. The groups come lazily from
 * LocalMusicRepository for this tab's itemType, and each group's default icon comes from the
 * repository's mapping of that type. Tapping a group fetches the items that match its type and
 * title, then opens them in a NasMusicTrackFragment. Search uses the shared browse-view default.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment.internal

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabContainerFragment
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.data.LocalMusicRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasMusicTrackFragment

open class AbsPhoneContainerFragment @JvmOverloads constructor(
    nasServer: NasServer? = null,
    parent: ContainerItem? = null,
    title: String? = "",
    itemType: Int = -1
) : TabContainerFragment(nasServer, parent, title, itemType), HomeMusicBrowseView {

    /**
     * Nothing loads here; the groups are fetched when itemAllList is first read.
     */
    override fun loadData() {
    }

    override fun search(searchTerm: String?) {
        HomeMusicBrowseView.BrowseViewDefaults.applySearch(this, searchTerm)
    }

    /**
     * The group's item type and title together choose which items the track page shows.
     */
    override fun doItemClick(nasServer: NasServer, item: ContainerItem) {
        val itemType = item.itemType
        val title = item.title
        val itemAllList = LocalMusicRepository.getGroupedItemsByTitle(itemType, title)
        NasMusicTrackFragment.go(this, this.nasServer, item, itemAllList)
    }

    /**
     * Maps this tab's item type to an icon resource through the repository.
     */
    override fun getItemDefaultIconResId(itemType: Int): Int {
        return LocalMusicRepository.toHomeMusicType(itemType)
    }

    /**
     * 按 itemType 分组的条目
     */
    protected val itemAllList: List<ContainerItem> by lazy {
        // Computed once on first read, so later changes in the repository do not show up in this
        // instance.
        LocalMusicRepository.getGroupedItems(itemType)
    }
}
