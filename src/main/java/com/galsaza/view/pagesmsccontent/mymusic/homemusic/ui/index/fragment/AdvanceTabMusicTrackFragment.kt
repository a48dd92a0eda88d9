/*
 * Shows the server's tracks in a list under a header bar with three actions: play or pause, play
 * all, and sort. When the view is initialised, the lazily built bar is shown and added to the
 * list. Then loadData fetches the tracks on an IO thread, orders them by their pinyin name and
 * keeps them in mOriginList. The list is then sorted by the sort type saved for the server. Every
 * later sort choice re-sorts mOriginList through internalSort, and playback changes refresh the
 * play icon.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.ImageView
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.ResourceUtils
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.utils.show
import com.zentalia.wiimu.common.utils.withIO
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.IndexSettings
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.SelectSortTypeDialog.SortSelectListener
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.SortType
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabMusicTrackFragment
import al.ClickDispatcher
import action.IconAction

/**
 * 索引高级模式 单曲标签页
 */
open class AdvanceTabMusicTrackFragment @JvmOverloads constructor(
    server: NasServer? = null, item: ContainerItem? = null, title: String = ""
) : TabMusicTrackFragment(
    server,
    item,
    title
), SortSelectListener, HomeMusicBrowseView {

    /**
     * Holds the tracks in pinyin order, before any user sort. internalSort always starts from this
     * list, so choosing several sorts in a row never stacks them.
     */
    protected var mOriginList: List<NasPlayItem>? = null

    /**
     * One square size in pixels, used for all three action icons.
     */
    private val actionWidth = ResourceUtils.getDimensionPixelSize2(R.dimen.width_30)

    /**
     * Kept so updatePlayActionIcon can change its image. It stays null until mActionBar is first
     * read.
     */
    private var mPlayAction: IconAction? = null

    /**
     * Built on first access, which is the show() call in onInitView. The bar becomes an adapter
     * header, so it scrolls with the tracks.
     */
    private val mActionBar by lazyNone {
        TitleBar.create(viewBinding.root.context).apply {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                bottomMargin = ResourceUtils.getDimensionPixelSize2(R.dimen.margin_x3)
            }
            mPlayAction =
                newAction(
                    R.drawable.ic_index_music_track_play,
                    TitleBar.APosition.LEFT
                ).apply {
                    setSize(actionWidth, actionWidth)
                    setListener {
                        // If the adapter already holds the current track, this only toggles play
                        // and pause. Otherwise playback starts from the whole adapter list.
                        if (mAdapter.hasCurrentTrack()) PlaybackUtils.togglePlayPause()
                        else PlaybackUtils.playFromBrowse(
                            activity,
                            nasServer,
                            parentContainer,
                            mAdapter.data
                        )
                    }
                    attach()
                }
            newAction(
                R.drawable.ic_index_music_track_random_play,
                TitleBar.APosition.LEFT
            ).apply {
                setSize(actionWidth, actionWidth)
                setListener {
                    // Passes the list in its current, possibly re-sorted, adapter order.
                    PlaybackUtils.playAllSongs(nasServer, parentContainer, mAdapter.data)
                }
                attach()
            }
            newAction(
                R.drawable.common_titlebar_sort,
                TitleBar.APosition.RIGHT
            ).apply {
                setSize(actionWidth, actionWidth)
                setListener {
                    // Passes this fragment as the SortSelectListener, so the chosen type reaches
                    // onSelect.
                    ClickDispatcher.showSortMenu(
                        requireActivity(),
                        nasServer,
                        backgroundUrl,
                        this@AdvanceTabMusicTrackFragment,
                        item?.itemType == 2,
                        true,
                    )
                }
                attach()
            }
            mAdapter.addHeaderView(this)
        }
    }

    override fun doNotifyPlayingChanged() {
        super.doNotifyPlayingChanged()
        updatePlayActionIcon()
    }

    private fun updatePlayActionIcon() {
        mPlayAction?.getView()?.run {
            this.setImageResource(
                if (mAdapter.hasCurrentTrack() && "PLAYING" == DlnaDeviceUtils.getPlayStatus()) {
                    R.mipmap.common_cover_page_view_ic_playing
                } else R.mipmap.common_cover_page_view_ic_pause
            )
        }
    }

    protected fun internalSort(sortType: SortType) {
        setList(
            PlaybackUtils.sortSongs(
                mOriginList, sortType
            )
        )
    }

    @SuppressLint("CheckResult")
    override fun loadData() {
        // Returns early when the fragment is not added, so no load starts.
        if (!isAdded) return
        launchGlobal {
            showLoading()
            val list = withIO {
                // Fetching and the pinyin pre-sort both run off the main thread. The result is the
                // base order that every later sort starts from.
                IndexClient.getPlaylists(nasServer).asSequence().sortedWith { left, right ->
                    compareValues(left.trackName2Pinyin, right.trackName2Pinyin)
                }.toList()
            }
            mOriginList = list
            // Uses the sort type saved for this server, or Title if none is saved. It is applied
            // before the loading indicator is hidden.
            val sortType = IndexSettings.getSortType(nasServer, SortType.Title)
            internalSort(sortType)
            hideLoading()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // With 250 tracks, only the first 100 are kept and shown again. Because mOriginList itself
        // is cut, later sorts only see those 100.
        if (ObjectUtils.sizeOf(mOriginList) > 100) {
            mOriginList = mOriginList?.subList(0, 100)
            setList(mOriginList)
        }
    }

    override fun onSelect(sortType: SortType) {
        internalSort(sortType)
    }

    override fun search(keyword: String?) {
        HomeMusicBrowseView.BrowseViewDefaults.applySearch(this, keyword)
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        // show() builds the bar and sets mPlayAction. updatePlayActionIcon therefore runs after
        // this line, so it has an icon to change.
        mActionBar.show()
        loadData()
        updatePlayActionIcon()
    }
}
