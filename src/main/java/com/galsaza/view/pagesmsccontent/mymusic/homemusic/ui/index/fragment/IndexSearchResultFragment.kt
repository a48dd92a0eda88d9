/*
 * Holds index search results in tabs, with folder and genre tabs turned off. It supplies
 * index-specific fragments for the track and folder tabs.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchTabFragment

class IndexSearchResultFragment @JvmOverloads constructor(nasServer: NasServer? = null, containerItem: ContainerItem? = null): SearchTabFragment(nasServer, containerItem) {

    /**
     * Inherited flags that disable the folder and genre tabs for index search.
     */
    override val supportFolder: Boolean = false

    override val supportGenre: Boolean = false

    override fun newTabFragment(nasServer: NasServer?, item: ContainerItem?, title: String, position: Int): HomeMusicBrowseView {
        // Position selects the tab fragment: 5 gives the track list, 10 gives folders, and any
        // other value, such as 3, gives a container fragment that receives that position.
        return when(position){
            5 -> IndexSearchMusicTrackFragment(nasServer, item, title)
            10 -> IndexSearchFolderFragment(nasServer, item, title)

            else -> IndexSearchContainerFragment(nasServer, item, title, position)

        }
    }
}
