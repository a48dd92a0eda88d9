/*
 * Base pager that builds its tabs in a fixed order: Songs (5), Albums (2) and Artists (3), then
 * Playlists (1), Genres (9) and Folders (10) if their flags allow. Each tab comes from the
 * abstract newTabFragment, which gets the server, the parent container, a title and a type number.
 * Subclasses choose the fragment for each number and can override the three flags. For example,
 * with the default flags and a server without folder support, the pager has five tabs.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import com.zentalia.wiimu.common.app.fragment.TabPagerFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer

abstract class NasTabPagerFragment @JvmOverloads constructor(
    val nasServer: NasServer? = null,
    protected val parent: ContainerItem? = null
) :
    TabPagerFragment<HomeMusicBrowseView>() {
    protected open val supportPlaylist: Boolean = true
    protected open val supportGenre: Boolean = true
    /**
     * This is read from nasServer when the object is built; a null server means no Folders tab
     * unless a subclass overrides it.
     */
    protected open val supportFolder: Boolean = nasServer?.supportFolder() ?: false

    /**
     * The list order is the tab order. The flags are read here, so values from subclass overrides
     * apply.
     */
    override fun createFragments(): ArrayList<HomeMusicBrowseView> {
        val list = ArrayList<HomeMusicBrowseView>()
        list.add(newTabFragment(nasServer, parent, "Songs", 5))
        list.add(newTabFragment(nasServer, parent, "Albums", 2))
        list.add(newTabFragment(nasServer, parent, "Artists", 3))

        if (supportPlaylist) {
            list.add(
                newTabFragment(
                    nasServer,
                    parent,
                    "Playlists",
                    1
                )
            )
        }
        if (supportGenre) {
            list.add(newTabFragment(nasServer, parent, "Genres", 9))
        }
        if (supportFolder) {
            list.add(newTabFragment(nasServer, parent, "Folders", 10))
        }
        return list
    }

    /**
     * Gets one of the numbers 5, 2, 3, 1, 9 or 10 above and must return the tab for it.
     */
    protected abstract fun newTabFragment(
        server: NasServer?,
        item: ContainerItem?,
        title: String,
        i: Int
    ): HomeMusicBrowseView
}
