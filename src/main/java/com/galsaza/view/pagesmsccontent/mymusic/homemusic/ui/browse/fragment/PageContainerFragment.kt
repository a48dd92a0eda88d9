/*
 * Shows a list of container items that the caller has already loaded, under a parent container on
 * a NAS server. The constructor keeps the list, and onInitView puts it on the adapter. Search
 * takes one of two paths: servers that report search support open SearchFragment from the title
 * bar, and servers that report no support get a header bar that filters the kept list locally.
 * Tapping the next arrow on a row toggles a bookmark if the item supports bookmarks, and otherwise
 * loads that item's children.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import bookmarks.BookmarkUtils
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.ParentTitlesDialog
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.view.ContainerSearchBar
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.view.ParentTitlesView
import al.ClickDispatcher
import utils.AppUtils2

/**
 * [PageContainerFragment]: 页面容器文件的展示 (嵌套多层, 但有父容器)
 */
class PageContainerFragment : NasContainerFragment {
    /**
     * Kept unchanged as the full source list, so each local search filters from all items rather
     * than from the rows currently shown.
     */
    private val itemList: List<ContainerItem>?

    private val fromFragment: Fragment

    private var mSearchBarInRv: ContainerSearchBar? = null

    override fun getSupportBookmark(): Boolean {
        return true
    }

    /**
     * Falls back to an empty title when there is no parent container or its title is null.
     */
    override val pageTitle: String
        get() = parentContainer?.title ?: ""

    override fun getFromFragment(): Fragment {
        return fromFragment
    }

    @JvmOverloads
    constructor(
        nasServer: NasServer? = null,
        parentContainer: ContainerItem? = null,
        itemList: List<ContainerItem>? = null,
    ) : super(nasServer, parentContainer) {
        this.itemList = itemList
        // This fragment reports itself as the origin fragment; TopContainerFragment instead takes
        // its origin from the caller.
        fromFragment = this
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        viewBinding.root.setBackgroundResource(R.drawable.launchflow_launchimage_001_an)

        // Title and search setup must run before the list is set, because they configure the title
        // bar and add the header view.
        fullscreen()
        initTitle(viewBinding)
        initSearch()
        initIndex(viewBinding)

        adapter.setList(itemList)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onInitListener(viewBinding: CommonFragmentRvListBinding) {
        super.onInitListener(viewBinding)

        adapter.addChildClickViewIds(R.id.nextArrow)
        // Fires only for the nextArrow view registered just above; clicks on rows that are not
        // ContainerItem are ignored.
        adapter.setOnItemChildClickListener { clickedAdapter, _, position ->
            when (val dataItem = clickedAdapter.getItem(position)) {
                is ContainerItem -> {
                    if (dataItem.supportBookmark()) {
                        val item = BookmarkBean.from(nasServer, dataItem)
                        BookmarkUtils.toggleBookmark(item)

                        // Refreshes every row so that the bookmark state shown for the toggled
                        // item is redrawn.
                        adapter.notifyDataSetChanged()
                    } else {
                        loadItemChildren(dataItem)
                    }
                }
            }
        }
    }

    /**
     * 搜索
     */
    private fun doSearchInRv(keyword: String) {
        // Matches the keyword against both title and artist, starting from the original itemList
        // each time.
        this.adapter.setList(ObjectUtils.searchByKeyword(itemList, keyword, true, { it.title }, { it.artist }))
        // Focus returns to the header search input 50 ms after the list has been replaced.
        AppUtils2.postDelayed({ mSearchBarInRv?.requestFocusOfInput() }, 50L)
    }

    private fun initTitle(binding: CommonFragmentRvListBinding) {
        titleBar.setBackListener { FragmentNavigator.popToPrevious(this@PageContainerFragment) }
        parentContainer?.apply {
            // Containers that support parent depth get a clickable title view that opens a dialog
            // of their parent titles, instead of plain title text.
            if (supportDepthOfParentTitles()) {
                titleBar.addAction(
                    view = ParentTitlesView(context, title),
                    position = TitleBar.APosition.LEFT,
                ) {
                    ParentTitlesDialog(this@PageContainerFragment, this)
                        .show()
                }
            } else {
                titleBar.setTitle(title ?: "")
            }
        }

        // Only an explicit true enables the remote search; a null server gets neither this search
        // nor the local bar.
        if (nasServer?.supportSearch() == true) {
            titleBar.setSearchListener {
                SearchFragment.go(this@PageContainerFragment, nasServer, parentContainer, false)
            }
        }
    }

    private fun initSearch() {
        // Servers without their own search get a local filter bar above the list
        if (nasServer?.supportSearch() == false) {
            mSearchBarInRv = ContainerSearchBar(context).apply {
                setSearchListener { doSearchInRv(it) }
            }

            // Added as an adapter header, so the bar scrolls with the list instead of staying
            // fixed above it.
            adapter.addHeaderView(mSearchBarInRv!!)
        }
    }

    private fun initIndex(binding: CommonFragmentRvListBinding) {
        // The title bar's more action, which opens the index dialog, is wired only when the server
        // supports indexing.
        if (IndexClient.supportsIndex(nasServer)) {
            titleBar.setMoreListener { ClickDispatcher.showIndexDialog(requireActivity(), nasServer) }
        }
    }
}
