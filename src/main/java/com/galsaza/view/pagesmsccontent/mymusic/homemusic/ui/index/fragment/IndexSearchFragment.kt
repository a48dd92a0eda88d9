package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import androidx.fragment.app.Fragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchTabFragment

/** Searches a server's index: the search history shows until the first keyword. */
class IndexSearchFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null
) : SearchFragment(server, item) {
    override val resultFragment: SearchTabFragment by lazy { IndexSearchResultFragment(nasServer, parentContainer) }

    override val historyFragment: Fragment? by lazy { IndexSearchHistoryFragment(this, nasServer, parentContainer) }
}
