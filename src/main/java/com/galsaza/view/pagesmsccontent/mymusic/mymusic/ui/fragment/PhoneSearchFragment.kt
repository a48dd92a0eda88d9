/*
 * A search screen for phone music that shows no history pane and puts its results in a
 * PhoneSearchResultFragment. The companion's open and go replace the calling fragment with a new
 * search screen for the given server and container item through HomeMusicClient.replaceFragment.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment

import androidx.fragment.app.Fragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchTabFragment

class PhoneSearchFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
) : SearchFragment(server, item) {

    /**
     * No history fragment is supplied; this screen only provides a result fragment.
     */
    override val historyFragment: Fragment? = null

    /**
     * The result fragment is built on first access and reused after that, so every read returns
     * the same instance.
     */
    override val resultFragment: SearchTabFragment by lazy { PhoneSearchResultFragment(server, item) }

    companion object {

        fun open(from: Fragment, server: NasServer?, item: ContainerItem?) {
            HomeMusicClient.replaceFragment(
                from,
                PhoneSearchFragment(server, item)
            )
        }

        @JvmStatic
        fun go(fragment: Fragment, server: NasServer?, item: ContainerItem?) {
            open(fragment, server, item)
        }
    }

}
