/*
 * Builds the tabs of the phone search results. Playlist and genre support are turned off. Tab
 * types are mapped to phone-specific fragments, and each one gets the server, the container item
 * and the tab title.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchTabFragment

class PhoneSearchResultFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
) : SearchTabFragment(server, item) {

    /**
     * Together with supportGenre, this tells the base search tabs that playlist and genre results
     * are not offered.
     */
    override val supportPlaylist: Boolean = false

    override val supportGenre: Boolean = false

    override fun newTabFragment(
        server: NasServer?,
        item: ContainerItem?,
        title: String,
        type: Int
    ): HomeMusicBrowseView {
        // 5: music tracks, 10: folders, anything else: a generic container tab
        return when(type){
            5 -> {
                // The tab title is passed as the keyword parameter of the track fragment.
                PhoneSearchMusicTrackFragment(server, item, title)
            }
            10 -> {
                PhoneSearchFolderFragment(server, item, title)
            }
            else -> {
                // The type is passed on, so a single container fragment class can serve every
                // remaining tab type.
                PhoneSearchContainerFragment(server, item, title, type)
            }
        }
    }

}
