/*
 * Shows a single-column list of ContainerItem entries and also serves as a PageItem page inside
 * tab pagers. Data comes in through setList, which takes effect only while the fragment is
 * attached. It links the items to the parent container, fills the adapter and scrolls to the top.
 * Tapping a row asks itemServer for a server, hides the keyboard and dispatches on the item's type
 * to a track list or artist page, with the query built by IndexClient. Subclasses can override the
 * icon, the server lookup, the click action and setList.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab

import android.view.View
import androidx.fragment.app.Fragment

import com.zentalia.wiimu.common.app.fragment.RVListFragment
import com.zentalia.wiimu.common.app.fragment.adapter.FragmentAdapter.PageItem
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.KeyboardUtils
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.widget.rv.XRecyclerView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasMusicTrackFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.adapter.TabContainerAdapter
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.adapter.ThirdTabContainerAdapter
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment.IndexArtistFragment

open class TabContainerFragment @JvmOverloads constructor(
    nasServer: NasServer? = null,
    parentContainer: ContainerItem? = null,
    title: String? = null,
    itemType: Int = -1,
    isIndex: Boolean = false
) : RVListFragment(), PageItem {
    /**
     * These fields, except title, are assigned from the constructor arguments in the init block
     * below.
     */
    val nasServer: NasServer?
    protected val parentContainer: ContainerItem?
    override var title: String? = title

    val itemType: Int
    protected val isIndex: Boolean
    /**
     * Built lazily on first use, which is after construction, so a subclass override of
     * getItemDefaultIconResId is already usable. For example, itemType 2 in this base class gives
     * ThirdTabContainerAdapter(-1), and any other type gives TabContainerAdapter(-1).
     */
    protected val mAdapter: TabContainerAdapter by lazyNone {
        if (itemType == 2) ThirdTabContainerAdapter(
            getItemDefaultIconResId(itemType)
        ) else TabContainerAdapter(getItemDefaultIconResId(itemType))
    }


    init {
        this.nasServer = nasServer
        this.parentContainer = parentContainer
        this.itemType = itemType
        this.isIndex = isIndex
    }

    protected open fun getItemDefaultIconResId(viewType: Int): Int {
        return -1
    }

    /**
     * A null title becomes an empty tab label.
     */
    override val pageTitle: String
        get() = this.title ?: ""

    /**
     * As a PageItem, the pager shows this fragment itself.
     */
    override fun getFragment(): Fragment {
        return this
    }

    override fun onInitListener(viewBinding: CommonFragmentRvListBinding) {
        mAdapter.setOnItemClickListener { _, view, position ->
            val item: ContainerItem = mAdapter.getItem(position)
            // When no server is found the tap is ignored: the keyboard stays open and nothing
            // opens.
            val server: NasServer? = itemServer(item)
            if (server != null) {
                KeyboardUtils.hideSoftInput(view)
                doItemClick(server, item)
            }
        }
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        val rv: XRecyclerView = viewBinding.rv
        RecyclerViewHelper.attach(rv, mAdapter).setSpanCount(1)
    }

    // Item types 1, 2 and 9 open a track list, type 3 opens the artist page
    protected open fun doItemClick(server: NasServer, item: ContainerItem) {
        // Dispatch uses the clicked item's itemType, not this fragment's itemType field. Types
        // other than 1, 2, 3 and 9 do nothing. The server argument only gates the click, while
        // each target gets this.nasServer.
        if (item.itemType == 1) {
            NasMusicTrackFragment.go(this,
                this.nasServer,
                item,
                IndexClient.getGenreSongs(this.nasServer, item.id),
                isIndex = this.isIndex
            )
        } else if (item.itemType == 2) {
            NasMusicTrackFragment.go(this,
                this.nasServer,
                item,
                IndexClient.getAlbumSongs(this.nasServer, item.id),
                isIndex = this.isIndex
            )
        } else if (item.itemType == 3) {
            // Unlike the track-list branches, the artist page is not given isIndex.
            IndexArtistFragment.go(this,
                this.nasServer,
                item,
                IndexClient.getAlbumsByArtist(this.nasServer, item.id)
            )
        } else if (item.itemType == 9) {
            NasMusicTrackFragment.go(this,
                this.nasServer,
                item,
                IndexClient.getFolderItems(this.nasServer, item.id),
                isIndex = this.isIndex
            )
        }
    }

    /**
     * Defaults to the fragment's own server, so with a null nasServer every tap is ignored unless
     * a subclass overrides this.
     */
    protected open fun itemServer(item: ContainerItem): NasServer? {
        return this.nasServer
    }

    /**
     * A null view is skipped, so the adapter keeps whatever empty view it had.
     */
    protected fun setEmptyView(emptyView: View?) {
        emptyView?.let { mAdapter.setEmptyView(it) }
    }

    protected open fun setList(dataList: List<ContainerItem>?) {
        // Calls made while the fragment is detached are dropped, not queued.
        if (this.isAdded) {
            // The parent container and the list go through ContainerItem.setParent before the
            // adapter receives the list.
            ContainerItem.setParent(parentContainer, dataList)
            mAdapter.setList(dataList)
            // Each new list, such as fresh search results, starts at its first row instead of the
            // old scroll position.
            viewBinding.rv.scrollToPosition(0)
        }
    }
}
