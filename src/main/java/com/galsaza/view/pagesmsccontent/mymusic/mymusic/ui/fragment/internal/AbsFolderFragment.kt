/*
 * Shows one level of a music folder tree as a single-column list, filled from the items passed in
 * at construction when the view is first set up. Tapping a song plays the adapter's song list
 * starting at that song. Tapping a folder, or its next arrow, fetches that folder's children from
 * LocalMusicRepository one level deeper and opens them in a new FolderPageFragment. Tapping a
 * song's next arrow opens its album view instead. Pull-to-refresh stays off until
 * setRefreshListener is called, and a fragment-hide event makes the adapter refresh its rows.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment.internal

import android.annotation.SuppressLint
import android.view.View
import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.app.fragment.adapter.FragmentAdapter
import com.zentalia.wiimu.common.utils.KeyboardUtils
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.galsaza.AudioPro.R
import com.galsaza.databinding.FragmentPhoneFolderBinding
import com.galsaza.model.AlbumInfo
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.adapter.NasMusicTrackAdapter
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.data.LocalMusicRepository
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment.FolderPageFragment
import al.ClickDispatcher
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.listener.RefreshLayoutListener

/**
 * 音乐文件夹浏览
 */
open class AbsFolderFragment @JvmOverloads constructor(
    protected val nasServer: NasServer? = null,
    protected val parent: ContainerItem? = null,
    override var title: String? = "",
    protected var itemAllList: List<NasPlayItem>? = null,
    protected val level: Int = 0
) : XFragment<FragmentPhoneFolderBinding>(FragmentPhoneFolderBinding::class.java),
    FragmentAdapter.PageItem, HomeMusicBrowseView {
    /**
     * Posted to the UI thread so callers on any thread can use it, and scrolled to the top so a
     * new list does not keep the old scroll offset.
     */
    protected open fun setList(list: List<NasPlayItem>?) {
        runOnUiThread {
            mAdapter.setList(list)
            viewBinding.rv.scrollToPosition(0)
        }
    }

    override fun useEventBus() = true
    override fun loadData() {
    }

    /**
     * Built lazily on first use because it needs viewBinding.rv, so it must not be touched before
     * the binding exists; rows count as playable only when PlaybackUtils.isSameAsDeviceAlbum
     * accepts them.
     */
    protected val mAdapter: NasMusicTrackAdapter by lazy {
        object : NasMusicTrackAdapter(viewBinding.rv, nasServer) {
            override fun isPlayable(item: NasPlayItem): Boolean {
                return PlaybackUtils.isSameAsDeviceAlbum(item)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: MessageMenuObject) {
        // Only hide events trigger a refresh; every other menu event type is ignored.
        if (event.type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            mAdapter.refresh()
        }
    }

    override fun onInitListener(viewBinding: FragmentPhoneFolderBinding) {
        mAdapter.setOnItemClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            // Without a nasServer, row taps do nothing; the keyboard is hidden before acting so it
            // does not cover the next page.
            nasServer?.let {
                KeyboardUtils.hideSoftInput(view)
                doItemClick(it, item)
            }
        }

        mAdapter.addChildClickViewIds(R.id.nextArrow)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            // Both are required because opening an album passes the parent container along.
            if (nasServer == null || parent == null) return@setOnItemChildClickListener
            KeyboardUtils.hideSoftInput(view)
            doItemClickOfNextArrow(nasServer, parent, item)
        }
    }

    override fun onInitView(viewBinding: FragmentPhoneFolderBinding) {
        // Refresh is off by default, and load-more is marked finished so the list never asks for
        // more pages.
        viewBinding.refreshContainer.setEnabled(false)
        viewBinding.refreshContainer.finishLoadMoreWithNoMoreData()

        RecyclerViewHelper.attach(viewBinding.rv, mAdapter).setColumns(1)

        // Shows the list handed to the constructor; a null list is passed on to the adapter as is.
        setList(itemAllList)
    }

    private fun doItemClick(nasServer: NasServer, item: NasPlayItem) {
        // Songs start playback, while anything else is treated as a folder to open.
        if (item.isSong) {
            // Nothing plays unless the song list is available.
            mAdapter.getSongs()?.let { songs ->
                PlaybackUtils.playPlaylistAt(songs, songs.indexOf(item))
            }
        } else {
            doItemClickOfDir(nasServer, item)
        }
    }

    private fun doItemClickOfDir(nasServer: NasServer, item: NasPlayItem) {
        // Each folder opened goes one level deeper: from level 0 the children are fetched with
        // level 1, and the new page also gets level 1.
        val itemsLevel = level + 1
        val newParent = ContainerItem.from(item)
        // The path is copied onto the new container so the child page knows which folder it shows.
        newParent.path = item.path
        val items = LocalMusicRepository.getItemsByPath(item.path, itemsLevel)
        FolderPageFragment.newInstance(this, this.nasServer, newParent, itemsLevel, items)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun doItemClickOfNextArrow(nasServer: NasServer, parent: ContainerItem, item: NasPlayItem) {
        if (item.isSong) {
            // If the adapter has no album infos, tapping the arrow does nothing.
            mAdapter.getAlbumInfos()?.let {
                val album = AlbumInfo.convertFromItem(item)
                ClickDispatcher.openAlbum(this, nasServer, parent, it, album, true)
            }
        } else {
            doItemClickOfDir(nasServer, item)
        }
    }

    protected fun setEmptyView(view: View?) {
        // A null view is ignored, so any empty view already set is kept.
        if (view != null) mAdapter.setEmptyView(view)
    }

    /**
     * 设置下拉刷新
     */
    fun setRefreshListener(listener: RefreshLayoutListener) {
        // Turns refresh back on after onInitView disabled it; the spinner is closed 300 ms after
        // the listener is called, whatever the listener does.
        viewBinding.refreshContainer.setEnabled(true)
        viewBinding.refreshContainer.setOnRefreshListener { refreshLayout ->
            listener.onRefresh(refreshLayout)
            viewBinding.refreshContainer.finishRefresh(300)
        }
    }

    /**
     * The page adapter gets this fragment itself as its page.
     */
    override fun getFragment(): Fragment = this

    /**
     * Search uses the shared browse-view default.
     */
    override fun search(searchTerm: String?) {
        HomeMusicBrowseView.BrowseViewDefaults.applySearch(this, searchTerm)
    }
}
