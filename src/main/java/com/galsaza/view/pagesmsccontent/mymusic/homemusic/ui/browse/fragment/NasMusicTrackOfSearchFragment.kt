/*
 * Shows a fixed list of NAS tracks handed in by the caller and filters it as the user types in the
 * search bar, matching on track name. The companion go builds the fragment with that list, a
 * background URL and a bookmark listener, then swaps it in through
 * HomeMusicClient.replaceFragment. onInitView styles the page, wires the search bar and shows the
 * whole original list first. Each later onSearch filters the same originList again, so the current
 * filter never narrows the next one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import app.ui.EmptyViewFactory
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.ImageUtils
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.widget.SearchBar
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabMusicTrackFragment
import utils.AppUtils2

class NasMusicTrackOfSearchFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    private var originList: List<NasPlayItem>? = null,
    override val backgroundUrl: String = "",
    private var bookmarkListener: BookmarkListener? = null
) : TabMusicTrackFragment(server, item, ""), SearchBar.SearchListener {

    @SuppressLint("NotifyDataSetChanged")
    override fun onBookmark(item: ContainerItem) {
        // The outside listener is told first. The full redraw then refreshes every row, so any row
        // whose bookmark state changed is shown again.
        bookmarkListener?.onBookmark(item)
        mAdapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun go(
            from: Fragment,
            server: NasServer?,
            item: ContainerItem?,
            list: List<NasPlayItem>?,
            backgroundUrl: String,
            bookmarkListener: BookmarkListener?
        ) {
            val to = NasMusicTrackOfSearchFragment(
                server = server,
                item = item,
                originList = list,
                backgroundUrl = backgroundUrl,
                bookmarkListener = bookmarkListener
            )
            HomeMusicClient.replaceFragment(from, to)
        }
    }

    override fun onSearch(keyword: String) {
        // Filtering starts from originList and not from the list on screen, so deleting characters
        // widens the result again. The lambda picks trackName as the field that is matched.
        val list = ObjectUtils.searchByKeyword(originList, keyword, true, { it.trackName })
        setList(list)
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        fullscreen()
        setBackgroundResource(R.drawable.common_cover_page_view_bg)

        ImageUtils.loadBackground(viewBinding.root, backgroundUrl)
        setEmptyView(EmptyViewFactory.createNoResultEmptyView(requireContext()))
        // If searchBar is null, none of this wiring happens and onSearch is never called, so the
        // full list stays on screen.
        searchBar?.apply {
            searchListener = this@NasMusicTrackOfSearchFragment
            setKeyHint("Filter")
            setBarBackgroundResource(R.drawable.bg_index_search_title_search_bar)
            setBackListener { FragmentNavigator.popToPrevious(this@NasMusicTrackOfSearchFragment) }
        }
        // Opening the keyboard is posted 200 ms later instead of being done here; searchBar is
        // read again when the post runs, and the safe call skips it if the bar is gone by then.
        AppUtils2.postDelayed({ searchBar?.showSoftInput() }, 200)
        // The screen starts unfiltered; a null originList is passed on to setList as null.
        setList(originList)
    }
}
