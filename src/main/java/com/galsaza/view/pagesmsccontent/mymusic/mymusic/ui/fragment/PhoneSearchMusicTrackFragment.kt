/*
 * Shows the local music albums whose titles match a search keyword as a playable track list. All
 * items are read once from LocalMusicRepository and sorted by title. Each search filters them, and
 * setAlbumList keeps the filtered infos in originList and passes converted NasPlayItems to
 * setList. A tap plays the adapter's songs from the tapped item. The next arrow maps the item's
 * adapter position back into originList. loadData is empty, so the list changes only through
 * search.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment

import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.model.localmusic.LocalMusicAlbumInfo
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.adapter.NasMusicTrackAdapter
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabMusicTrackFragment
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.data.LocalMusicRepository
import app.ui.EmptyViewFactory
import al.ClickDispatcher

class PhoneSearchMusicTrackFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    keyword: String = "",
) : TabMusicTrackFragment(server, item, keyword), HomeMusicBrowseView {

    /**
     * Holds the last filtered result. Its order matches the adapter list because setAlbumList
     * converts the infos in the same order, which lets the next-arrow handler look items up by
     * adapter position.
     */
    private var originList: List<LocalMusicAlbumInfo>? = null
    /**
     * Loaded on first use and never reloaded, so repository changes made after the first search do
     * not appear here.
     */
    private val itemAllList: List<LocalMusicAlbumInfo> by lazy {
        LocalMusicRepository.getAllItems().sortedBy { it.title }
    }

    override fun search(keyword: String?) {
        setAlbumList(ObjectUtils.searchByKeyword(itemAllList, keyword, false, { it.title }))
    }

    override val mAdapter: NasMusicTrackAdapter by lazy {
        // The track adapter is bound to this fragment's RecyclerView. It decides which rows are
        // playable with PlaybackUtils.isSameAsDeviceAlbum.
        object : NasMusicTrackAdapter((viewBinding as CommonFragmentRvListBinding).rv, server) {
            override fun isPlayable(item: NasPlayItem): Boolean {
                return PlaybackUtils.isSameAsDeviceAlbum(item)
            }
        }
    }

    private fun setAlbumList(originList: List<LocalMusicAlbumInfo>?) {
        this.originList = originList
        // If the search returns null, list stays null, so setList gets null rather than an empty
        // list.
        var list: ArrayList<NasPlayItem>? = null
        originList?.let { infos ->
            list = ArrayList(infos.count())
            for (info in infos) {
                val playItem = NasPlayItem.from(info)
                playItem.itemType = 5
                list?.add(playItem)
            }
        }
        setList(list)
    }

    override fun loadData() {
    }

    override fun doItemClick(server: NasServer, item: NasPlayItem) {
        // Plays the adapter's whole song list starting at the tapped item's index, so playback can
        // continue through the rest of the results.
        mAdapter.getSongs()?.let { PlaybackUtils.playPlaylistAt(it, it.indexOf(item)) }
    }

    override fun doItemClickOfNextArrow(server: NasServer, parent: ContainerItem, item: NasPlayItem) {
        val info = ObjectUtils.getOrNull(originList, mAdapter.getItemPosition(item))
        // The click is dispatched only when a filtered list exists and an info was found at the
        // item's adapter position.
        if(originList != null && info != null){
            ClickDispatcher.dispatchClick(this, server, parent, originList!!, info, true)
        }
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        // The base setup runs first; then the no-result view is set as the list's empty view.
        super.onInitView(viewBinding)
        setEmptyView(
            EmptyViewFactory.createNoResultEmptyView(requireContext())
        )
    }
}
