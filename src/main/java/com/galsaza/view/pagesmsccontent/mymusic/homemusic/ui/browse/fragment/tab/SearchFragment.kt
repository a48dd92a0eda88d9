/*
 * Runs a full-screen search page: a search bar above a child fragment container that first shows
 * the subclass's history fragment, or the result fragment when there is no history. Each submitted
 * query goes to the result fragment, and the container switches to it if it is not already on
 * screen. Subclasses decide which fragments are used, and the static go picks the index or NAS
 * variant and hands it to HomeMusicClient for the replacement.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab

import androidx.fragment.app.Fragment

import com.zentalia.wiimu.common.app.XContainerFragment
import com.zentalia.wiimu.common.widget.SearchBar
import com.galsaza.AudioPro.R
import com.galsaza.databinding.FragmentNasSearchBinding
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasSearchFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment.IndexSearchFragment
import utils.AppUtils2

abstract class SearchFragment @JvmOverloads constructor(
    protected var nasServer: NasServer? = null,
    protected var parentContainer: ContainerItem? = null
) : XContainerFragment<FragmentNasSearchBinding>(FragmentNasSearchBinding::class.java),
    SearchBar.SearchListener {


    /**
     * Child fragments passed to navigate are placed in this view inside the layout.
     */
    override val containerId: Int = R.id.fragmentContainer

    override fun onSearch(query: String) {
        // The query is handed over before navigating. SearchTabFragment stores it, so a result
        // fragment that is not attached yet still runs it from its own onInitView.
        resultFragment.doSearch(query)
        // A second query while results are showing only refreshes them and does not navigate
        // again.
        if (currentFragment != resultFragment) {
            navigate(resultFragment)
        }
    }

    override fun onInitListener(viewBinding: FragmentNasSearchBinding) {
        // Back leaves the whole search page through FragmentNavigator; it does not step back
        // between history and results.
        viewBinding.searchBar.setBackListener { FragmentNavigator.popToPrevious(this) }
        viewBinding.searchBar.searchListener = this
    }

    override fun onInitView(viewBinding: FragmentNasSearchBinding) {
        fullscreen()
        val searchBar: SearchBar = viewBinding.searchBar
        searchBar.setKeyHint("Search")
        // The soft keyboard is opened through a post delayed by 200 ms instead of being called
        // directly here.
        AppUtils2.postDelayed({ viewBinding.searchBar.showSoftInput() }, 200)
        if (historyFragment != null) navigate(historyFragment!!)
        else navigate(resultFragment)
    }

    /**
     * Receives every query from onSearch and is the target that navigation switches to.
     */
    protected abstract val resultFragment: SearchTabFragment

    /**
     * Null means the page opens straight on the result fragment.
     */
    protected abstract val historyFragment: Fragment?

    companion object {

        // Opens the index search page or the NAS search page
        @JvmStatic
        fun go(
            from: Fragment,
            server: NasServer?,
            item: ContainerItem?,
            isIndex: Boolean
        ) {
            HomeMusicClient.replaceFragment(
                from,
                if (isIndex) IndexSearchFragment(server, item) else NasSearchFragment(
                    server,
                    item
                )
            )
        }
    }
}
