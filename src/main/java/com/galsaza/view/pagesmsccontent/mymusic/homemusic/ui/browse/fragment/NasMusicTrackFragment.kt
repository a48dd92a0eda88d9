/*
 * Shows the playable items of one NAS server container on a cover page, with header buttons for
 * bookmarking, adding to a preset, queueing, sorting, shuffle and play. onInitView installs the
 * adapter, builds the header actions and then calls setList. setList stores the unsorted list,
 * derives the cover and routes it through onSelect, so the adapter always holds a sorted copy of
 * originList. Row clicks either start playback or open a child container. An EventBus hide event
 * refreshes the rows and the play icon, and the companion go builds and shows the fragment on the
 * UI thread.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import android.annotation.SuppressLint
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.app.fragment.CoverFragment
import com.zentalia.wiimu.common.databinding.CommonFragmentCoverBinding
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.widget.CustomEmptyView
import com.galsaza.AudioPro.R
import com.galsaza.model.AlbumInfo
import com.galsaza.model.PresetModeItem
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.adapter.NasMusicTrackAdapter
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.SelectSortTypeDialog
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.SortType
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import utils.AppUtils2
import bookmarks.BookmarkUtils
import al.ClickDispatcher
import app.resources3.ResourceUtils
import action.IconAction

/**
 * The fragment is passed as its own BookmarkListener when it opens child containers or the search
 * page, so their bookmark changes reach onBookmark.
 */
open class NasMusicTrackFragment @JvmOverloads constructor(
    protected var nasServer: NasServer? = null,
    protected var parent: ContainerItem? = null,
    protected var originList: List<NasPlayItem>? = null,
    var isIndex: Boolean = false
) : CoverFragment(), SelectSortTypeDialog.SortSelectListener, BookmarkListener {

    /**
     * Set only by go, before the fragment is shown; the bookmark button is added only when this is
     * non-null at initAction time.
     */
    private var mBookmarkListener: BookmarkListener? = null

    private val mCoverInfoBuilder: CoverInfoBuilder by lazyNone {
        CoverInfoBuilder(nasServer, parent)
    }

    /**
     * Computed once at construction from HomeMusicClient.isAccessible; false when either nasServer
     * or parent is null.
     */
    private var isShuffled = nasServer?.let {
        parent?.let { it1 ->
            HomeMusicClient.isAccessible(
                it,
                it1
            )
        }
    } ?: false

    private var mPlayAction: IconAction? = null
    private var mShuffleAction: IconAction? = null
    private var mAddToQueueAction: IconAction? = null

    /**
     * Reads viewBinding.root on first access, so it must not be touched before the view binding
     * exists; the empty view shows the no-songs tip.
     */
    protected open val mAdapter: NasMusicTrackAdapter by lazyNone {
        NasMusicTrackAdapter(viewBinding.root, nasServer, parent).apply {
            val view = CustomEmptyView.create(this@NasMusicTrackFragment.context)
                .setTips(ResourceUtils.getString("mymusic_NO_Songs"))
            this.setEmptyView(view)
        }
    }

    /**
     * Subclasses can override these to drop the queue button or change the fallback sort.
     */
    protected open val supportAddQueue = true
    protected open val defaultSortType = SortType.Default

    /**
     * Combines the server, the fallback type, the album flag and isIndex in
     * SortType.getDefaultType to pick the sort applied at the end of setList.
     */
    private fun getSortType(): SortType {
        return SortType.getDefaultType(nasServer, defaultSortType, isAlbum, isIndex)
    }

    /**
     * Fixed at construction from parent; it is false when parent is null.
     */
    private val isAlbum: Boolean = parent?.isAlbum ?: false

    /**
     * Enables EventBus delivery for onSubscribeEvent.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    private fun initAction(binding: CommonFragmentCoverBinding) {
        // After a toggle, the icon is looked up again, so it shows the new bookmark state without
        // a reload.
        if (mBookmarkListener != null) {
            addLeftAction(
                BookmarkUtils.getBookmarkIconFor(
                    nasServer?.uuid,
                    parent?.id,
                    true
                )
            ) {
                // Toggle bookmark, notify the listener and refresh the icon
                BookmarkUtils.toggleBookmark(BookmarkBean.from(nasServer, parent))
                mBookmarkListener?.onBookmark(parent)
                (it as? ImageView)?.setImageResource(
                    BookmarkUtils.getBookmarkIconFor(
                        nasServer?.uuid,
                        parent?.id,
                        true
                    )
                )
            }
        }
        // The preset button appears only when the first item comes from a UPnP server and this is
        // not an index page; it saves the current adapter rows under the parent's title and
        // artwork.
        if (originList?.firstOrNull()?.sourceType == "UPnPServer" && !isIndex) {
            mAddToQueueAction = addLeftAction(R.drawable.select_lpms_detail_header_preset) {
                val item = PresetModeItem()
                item.sourceType = "UPnPServer"
                item.title = parent?.title
                item.strImgUrl = parent?.avatarUrl
                PlaybackUtils.addToPreset(
                    this,
                    item,
                    mAdapter.data
                )
            }
        }
        // Queues the adapter's rows in their current sorted order, not originList.
        if (supportAddQueue) {
            mAddToQueueAction = addLeftAction(R.drawable.select_lpms_detail_header_add_to_queue) {
                PlaybackUtils.playSongs(requireActivity(), nasServer, parent, mAdapter.data)
            }
        }
        // Header sorting is offered only when search is off; otherwise setList puts sorting next
        // to the search field.
        if (!allowSearch()) {
            addLeftAction(R.drawable.select_lpms_detail_header_sort) {
                ClickDispatcher.showSortDialog(
                    context,
                    nasServer,
                    mCoverInfoBuilder.avatarUrl,
                    this,
                    parent?.itemType == 2,
                    isIndex,
                    defaultSortType,
                )
            }
        }
        // A click does not flip the flag. It reassigns it from HomeMusicClient.isPlayable, which
        // gives false when server or parent is null, and then redraws the icon.
        mShuffleAction = addRightAction(R.drawable.select_lpms_detail_header_shuffled, false) {
            isShuffled = nasServer?.let { server ->
                parent?.let { item ->
                    HomeMusicClient.isPlayable(server, item)
                }
            } ?: false
            updateShuffleActionIcon(isShuffled)
        }
        // With a current track in the list, the button pauses or resumes; otherwise playItem(null)
        // starts the list from the browse data, honouring isShuffled.
        mPlayAction = addRightAction(R.mipmap.common_cover_page_view_ic_pause, true) {
            if (mAdapter.hasCurrentTrack()) {
                PlaybackUtils.togglePlayPause()
            } else {
                playItem(null)
            }
        }
        updateShuffleActionIcon(isShuffled)
        updatePlayActionIcon()
    }

    /**
     * The playing icon needs both conditions. For example, a current track whose device is paused
     * still shows the pause icon.
     */
    private fun updatePlayActionIcon() {
        val i = if (mAdapter.hasCurrentTrack()
            && DlnaDeviceUtils.isPlaying
        ) {
            R.mipmap.common_cover_page_view_ic_playing
        } else {
            R.mipmap.common_cover_page_view_ic_pause
        }
        mPlayAction?.getView()?.setImageResource(i)
    }

    /**
     * z is the shuffle state: true gives the shuffled icon, false gives the plain one.
     */
    private fun updateShuffleActionIcon(z: Boolean) {
        val i =
            if (z) R.drawable.select_lpms_detail_header_shuffled else R.drawable.select_lpms_detail_header_shuffle
        mShuffleAction?.getView()?.setImageResource(i)
    }

    /**
     * A null parent or any other item type allows search.
     */
    protected open fun allowSearch(): Boolean {
        // Containers of item type 2 or 3 offer sorting instead of search
        return when (parent?.itemType) {
            2, 3 -> false
            else -> true
        }
    }

    /**
     * Containers are opened as a child ContainerItem built from parent and the tapped item, with
     * this fragment as the bookmark listener.
     */
    protected open fun doItemClick(server: NasServer, item: NasPlayItem) {
        if (item.isSong) {
            playItem(item)
        } else {
            HomeMusicClient.browse(
                this,
                server,
                ContainerItem.from(parent, item),
                this
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    protected open fun doItemClickOfNextArrow(
        server: NasServer,
        parent: ContainerItem,
        item: NasPlayItem,
        backgroundUrl: String
    ) {
        // The whole adapter list is converted so playback keeps the list context, with the tapped
        // track as the starting album entry.
        if (item.isSong) {
            val list = PlaybackUtils.convertSongsToAlbums(mAdapter.data)
            ClickDispatcher.playSong(
                this,
                server,
                parent,
                list,
                AlbumInfo.convertFromItem(item),
                backgroundUrl = backgroundUrl
            )
        } else {
            // Toggle bookmark for the selected container
            BookmarkUtils.toggleBookmark(BookmarkBean.from(server, ContainerItem.from(parent, item)))
            // Notify adapter of data set change
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Limits the cover built in setList to a single image.
     */
    override val coverMaxSize = 1

    override val pageTitle: String
        get() = parent?.title ?: ""

    @SuppressLint("NotifyDataSetChanged")
    override fun onInitListener(viewBinding: CommonFragmentCoverBinding) {
        super.onInitListener(viewBinding)
        // Clicks are ignored while nasServer is null, and arrow clicks also need parent.
        mAdapter.setOnItemClickListener { _, _, p ->
            nasServer?.let { server ->
                doItemClick(server, mAdapter.getItem(p))
            }
        }
        mAdapter.addChildClickViewIds(R.id.nextArrow)
        // The arrow child view gets its own handler, separate from the row click.
        mAdapter.setOnItemChildClickListener { _, _, p ->
            nasServer?.let { server ->
                parent?.let { item ->
                    doItemClickOfNextArrow(server, item, mAdapter.getItem(p),
                        mCoverInfoBuilder.avatarUrl
                    )
                }
            }
        }
    }

    override fun onInitView(viewBinding: CommonFragmentCoverBinding) {
        super.onInitView(viewBinding)
        // Back pops to the previous page instead of using the default back handling.
        setBackListener {
            FragmentNavigator.popToPrevious(this)
        }
        // The adapter must be attached before initAction and setList, which read mAdapter and fill
        // its rows.
        setAdapter(mAdapter)
        initAction(viewBinding)
        setList(originList)
    }

    /**
     * A full refresh is used because any row's bookmark icon may have changed.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onBookmark(item: ContainerItem?) {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Sorting always starts from the stored originList, so repeated choices do not compound; a
     * null list is passed on to sortSongs as is.
     */
    override fun onSelect(sortType: SortType) {
        mAdapter.setList(
            PlaybackUtils.sortSongs(
                originList,
                sortType
            )
        )
    }

    /**
     * Runs on the main thread because it touches the adapter and header icons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onSubscribeEvent(event: MessageMenuObject) {
        if (event.type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            mAdapter.refresh()
            updatePlayActionIcon()
        }
    }

    /**
     * item is null when the play button starts the list without a chosen track.
     */
    protected open fun playItem(item: NasPlayItem?) {
        PlaybackUtils.playFromBrowse(
            activity,
            nasServer,
            parent,
            mAdapter.data,
            item,
            isShuffled
        )
    }

    /**
     * Replacing the list also recomputes the cover and the search setup before the sort is
     * applied.
     */
    fun setList(originList: List<NasPlayItem>?) {
        this.originList = originList
        setCoverInfo(
            mCoverInfoBuilder.toCoverInfo(
                this.originList,
                coverMaxSize
            )
        )
        // The search action opens a filter page over the current sorted rows; the second callback
        // shows the same sort dialog as the header button.
        if (allowSearch()) {
            setSearchListener("Filter", {
                NasMusicTrackOfSearchFragment.go(
                    this,
                    nasServer,
                    parent,
                    mAdapter.data,
                    mCoverInfoBuilder.avatarUrl,
                    this,
                )
            }, {
                ClickDispatcher.showSortDialog(
                    context,
                    nasServer,
                    mCoverInfoBuilder.avatarUrl,
                    this,
                    parent?.itemType == 2,
                    isIndex,
                    defaultSortType,
                )
            })
        }
        // The adapter is filled only here, through onSelect, so the rows always appear sorted by
        // the default type.
        onSelect(getSortType())
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun go(
            fragment: Fragment?,
            server: NasServer?,
            item: ContainerItem?,
            list: List<NasPlayItem>?,
            listener: BookmarkListener? = null,
            containerId: Int = R.id.vfrag,
            isIndex: Boolean = false,
        ) {
            // Nothing is shown if fragment, server or item is null; the listener is set before the
            // replacement so initAction can see it.
            AppUtils2.runOnUiThread {
                if (fragment != null && server != null && item != null) {
                    val navigationBarFragment =
                        NasMusicTrackFragment(
                            server, item, list, isIndex
                        )
                    navigationBarFragment.mBookmarkListener = listener
                    HomeMusicClient.replaceFragment(
                        fragment, navigationBarFragment,
                        containerId = containerId
                    )
                }
            }
        }
    }
}
