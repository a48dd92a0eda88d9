/*
 * A tab fragment that shows NasPlayItem rows in a RecyclerView through NasMusicTrackAdapter and
 * routes row clicks and next-arrow clicks by item kind. A row click starts playback for songs and
 * browses into the item otherwise. An arrow click hands songs to ClickDispatcher, toggles the
 * bookmark on non-error containers, and browses otherwise. Subclasses can override itemServer,
 * itemParent and the click hooks to supply per-item context. Menu events on the event bus refresh
 * the list, and setList swaps the data on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab

import al.ClickDispatcher
import android.annotation.SuppressLint
import android.view.View
import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.app.fragment.RVListFragment
import com.zentalia.wiimu.common.app.fragment.adapter.FragmentAdapter
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.KeyboardUtils
import androidx.recyclerview.widget.DividerItemDecoration
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.galsaza.AudioPro.R
import com.galsaza.model.AlbumInfo
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DidlUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.adapter.NasMusicTrackAdapter
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.BookmarkListener
import bookmarks.BookmarkUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * bookmark相关的tab, 以歌曲列表样式展示,
 */
open class TabMusicTrackFragment(
    val nasServer: NasServer? = null,
    protected val parentContainer: ContainerItem? = null,
    override var title: String? = null
) : RVListFragment(),
    FragmentAdapter.PageItem,
    BookmarkListener {

    protected open val backgroundUrl = ""
    /**
     * Built lazily from viewBinding.rv, so it must not be touched before the binding exists;
     * onInitView is its first use.
     */
    protected open val mAdapter: NasMusicTrackAdapter by lazy {
        NasMusicTrackAdapter(viewBinding.rv, nasServer)
    }

    /**
     * By default every item shares the constructor's parentContainer; if that is null, next-arrow
     * clicks are ignored.
     */
    protected open fun itemParent(item: NasPlayItem): ContainerItem? {
        return parentContainer
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        RecyclerViewHelper.attach(viewBinding.rv, mAdapter)
            .addSpacing(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    /**
     * Both listeners drop the click when itemServer returns null, and the arrow listener also
     * drops it when itemParent returns null; doAfterItemClick runs only after the main handler
     * ran.
     */
    override fun onInitListener(binding: CommonFragmentRvListBinding) {
        mAdapter.setOnItemClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            val server = itemServer(item) ?: return@setOnItemClickListener
            KeyboardUtils.hideKeyboard(view)
            doItemClick(server, item)
            doAfterItemClick(server, item)
        }
        // Only views registered here reach the child click listener below.
        mAdapter.addChildClickViewIds(R.id.nextArrow)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            val server = itemServer(item) ?: return@setOnItemChildClickListener
            val parent = itemParent(item) ?: return@setOnItemChildClickListener
            KeyboardUtils.hideKeyboard(view)
            doItemClickOfNextArrow(server, parent, item)
            doAfterItemClick(server, item)
        }
    }

    /**
     * For a song, the whole adapter list is passed as the queue together with the clicked item;
     * anything else is browsed as a ContainerItem built from the item's parent and the item, with
     * this fragment passed as both the first and the last argument.
     */
    protected open fun doItemClick(server: NasServer, item: NasPlayItem) {
        if (item.isSong) {
            PlaybackUtils.playFromBrowse(
                requireActivity(),
                server,
                itemParent(item),
                mAdapter.data,
                item
            )
        } else {
            HomeMusicClient.browse(
                this,
                itemServer(item),
                ContainerItem.from(itemParent(item), item),
                this
            )
        }
    }

    /**
     * For a song, every row is converted to an album and the clicked one is marked through
     * AlbumInfo. For a non-song whose itemType passes DidlUtils.isNotError, the bookmark is
     * toggled and all rows are redrawn so its state updates. Any other item is browsed like a row
     * click.
     */
    @SuppressLint("NotifyDataSetChanged")
    protected open fun doItemClickOfNextArrow(server: NasServer, parent: ContainerItem, item: NasPlayItem) {
        if (item.isSong) {
            ClickDispatcher.dispatch(
                this,
                server,
                parent,
                PlaybackUtils.convertSongsToAlbums(mAdapter.data),
                AlbumInfo.convertFromItem(item),
                backgroundUrl = backgroundUrl
            )
        } else {
            if (DidlUtils.isNotError(item.itemType)) {
                BookmarkUtils.toggleBookmark(BookmarkBean.from(server, ContainerItem.from(parent, item)))
                mAdapter.notifyDataSetChanged()
            } else {
                HomeMusicClient.browse(
                    this,
                    itemServer(item),
                    ContainerItem.from(itemParent(item), item),
                    this
                )
            }
        }
    }

    /**
     * Empty hook, called after either click path completes.
     */
    protected open fun doAfterItemClick(server: NasServer, item: NasPlayItem) {
    }

    protected open fun itemServer(item: NasPlayItem): NasServer? {
        return nasServer
    }

    /**
     * Redraws every row so bookmark indicators match the new state.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onBookmark(item: ContainerItem) {
        mAdapter.notifyDataSetChanged()
    }

    override fun getFragment(): Fragment {
        return this
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread; only TYPE_FRAGMENT_HIDE triggers a refresh, and every other
     * type is ignored.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: MessageMenuObject) {
        if (event.type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            doNotifyPlayingChanged()
        }
    }

    /**
     * Hook for subclasses; the default lets the adapter refresh its playing state.
     */
    protected open fun doNotifyPlayingChanged() {
        mAdapter.refresh()
    }

    /**
     * A null view is ignored, leaving any current empty view in place.
     */
    protected fun setEmptyView(view: View?) {
        view?.let { mAdapter.setEmptyView(it) }
    }

    /**
     * Guarded by the fragment's view, so it does nothing before the view is created or after it is
     * destroyed.
     */
    protected fun removeEmptyView() {
        if (view != null) {
            mAdapter.removeEmptyView()
        }
    }

    /**
     * Posted to the UI thread so background callbacks can call it; scrolling to 0 makes a new list
     * start at its first row.
     */
    protected open fun setList(list: List<NasPlayItem>?) {
        runOnUiThread {
            mAdapter.setList(list)
            viewBinding.rv.scrollToPosition(0)
        }
    }
}
