/*
 * Holds one section of an artist page's music list together with the paging, scroll and display
 * state used to show it. getReleaseUrl builds the paged request from the release type and the
 * header's parent track id, and copySelf passes a subset of fields to a new instance.
 * nestedAdapter lazily builds a single adapter over at most showCount items. NestedScrollListener
 * saves the first visible position into scrollPosition when scrolling stops, and resetState
 * scrolls the most recently created layout manager back there.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.artist

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayHeader
import app.veltabex.VeltabexApiUrls
import v4.AppContext

class NestedVeltabexMusicList : LPPlayMusicList() {

    var fragment: Fragment? = null

    var isOtherRelease: Boolean = false

    var releaseType: String? = null

    var isSimilarArtist: Boolean = false

    /**
     * Created on first use and then reused, so every RecyclerView it is added to reports into this
     * same list.
     */
    val mOnScrollListener: NestedScrollListener by lazy { NestedScrollListener(this) }

    /**
     * A negative value makes resetState and the fragment's refreshAdapter skip restoring the
     * position.
     */
    var scrollPosition: Int = 0

    var orientation: Int = RecyclerView.HORIZONTAL

    var layoutType = "Gallery List"

    private var mLayoutManager: LinearLayoutManager? = null

    private var mAdapter: VeltabexArtistAdapter? = null

    var showCount = 7

    fun copySelf(): NestedVeltabexMusicList {
        // Copies only the flags, account, header and list. Fragment, scrollPosition, orientation,
        // layoutType and showCount start at their defaults.
        val other = NestedVeltabexMusicList()
        other.isOtherRelease = isOtherRelease
        other.releaseType = releaseType
        other.isSimilarArtist = isSimilarArtist
        other.account = account
        other.header = header
        other.list = list
        return other
    }

    fun getReleaseUrl(offset: Int, limit: Int, sort: String?): String {
        if (isSimilarArtist) {
            // Similar-artist URLs come from VeltabexApiUrls with limit before offset, and ignore
            // both sort and release type.
            return VeltabexApiUrls.similarArtistsUrl(limit, offset, fatherId)
        }
        // For example, offset 50 and limit 50 give the release grid page starting after the first
        // 50 items.
        return if (releaseType.isNullOrEmpty()) ""
        else
            "https://www.veltabex.com/api.json/0.2/artist/getReleasesGrid?artist_id=$fatherId" +
                    "&release_type=$releaseType&offset=$offset&limit=$limit&sort=$sort"
    }

    private val fatherId: String
        /**
         * This is empty when the header is not a VeltabexPlayHeader.
         */
        private get() = if (header != null && header is VeltabexPlayHeader)
            (header as VeltabexPlayHeader).fatherPlayItem?.trackId ?: "" else ""

    private val hasMore: Boolean
        private get() = if (header != null && header is VeltabexPlayHeader)
            (header as VeltabexPlayHeader).isHasMore else false

    // The default show count of 7 is compared against 3 items.
    fun showMore(): Boolean {
        // True when the header reports more data or the list reaches the threshold. With showCount
        // set to 10 the threshold is 10, and a null list counts as 0.
        return if (hasMore || (list?.size ?: 0) >= if (showCount == 7) showCount - 4 else showCount) true else false
    }

    val linearLayoutManager: LinearLayoutManager?
        get() {
            // Each read creates a new manager and replaces the stored one, so resetState acts only
            // on the last manager handed out.
            mLayoutManager = LinearLayoutManager(AppContext.context)
            mLayoutManager!!.orientation = orientation
            return mLayoutManager
        }

    fun resetState() {
        if (scrollPosition >= 0) {
            mLayoutManager?.scrollToPosition(scrollPosition)
        }
    }

    val nestedAdapter: VeltabexArtistAdapter?
        get() {
            // Built once. Later changes to list, layoutType or showCount do not reach an adapter
            // that already exists.
            if (mAdapter == null) {
                val adapter = VeltabexArtistAdapter(VeltabexArtistTypeFactory(fragment))
                adapter.setListType(layoutType)
                val list = NestedVeltabexMusicList()
                list.header = header
                list.account = account
                list.isOtherRelease = isOtherRelease
                list.releaseType = releaseType
                // The trimmed copy holds only the first showCount items, for example the first 7
                // of 20.
                list.list = this.list?.take(showCount)
                adapter.setItems(listOf(list))
                mAdapter = adapter
            }
            return mAdapter
        }

    class NestedScrollListener(private val mMusicList: NestedVeltabexMusicList) : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // Child 0 is the first attached row, and its adapter position is saved. Grid
                    // managers are tracked too, since GridLayoutManager extends
                    // LinearLayoutManager.
                    val child = layoutManager.getChildAt(0)
                    if (child != null) {
                        mMusicList.scrollPosition = layoutManager.getPosition(child)
                    }
                }
            }
        }

    }
}
