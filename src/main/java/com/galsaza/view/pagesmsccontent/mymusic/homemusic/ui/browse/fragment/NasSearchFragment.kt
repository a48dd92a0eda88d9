package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import androidx.fragment.app.Fragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchTabFragment

/** Searches a media server itself: the results open at once, with no history page. */
class NasSearchFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null
) : SearchFragment(server, item) {
    override val resultFragment: SearchTabFragment by lazy { NasSearchResultFragment(nasServer, parentContainer) }

    override val historyFragment: Fragment? = null
}
