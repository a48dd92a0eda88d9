/*
 * Shows the full, paged list behind one artist-page section, either releases or similar artists,
 * fetched in pages of 50. It works on a copy of a NestedVeltabexMusicList passed to setMusicList,
 * which must happen before initView reads the title and first item type from it. After the entry
 * animation, requestData builds a URL from that list and fetchReleases replaces or extends the
 * list's items. refreshAdapter then hands the whole list to the adapter on the UI thread. The
 * loadingMore flag decides whether each request starts at offset 0 and clears the items, or
 * appends after them.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.artist

import k7.HeaderAdapter
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.model.veltabex.VeltabexArtistData
import com.galsaza.model.veltabex.VeltabexBaseItem
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexSortBase
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import org.json.JSONObject
import popup.SortPopupWindow
import app.veltabex.VeltabexApi
import p9.ThreadUtils2
import v4.AppContext
import java.util.Observable

class FragVeltabexArtistSeeAll : FragVeltabexSortBase(), View.OnTouchListener {

    private var backView: View? = null
    private var titleView: TextView? = null
    private var sortView: View? = null
    private var recyclerView: LPRecyclerView? = null

    private var listAdapter: VeltabexArtistAdapter? = null
    private var recyclerAdapter: HeaderAdapter? = null

    /**
     * Set by load-more and cleared only in onSortSettingChanged. While true, requests start at the
     * current item count, no loading view is shown, items are appended, and refreshAdapter skips
     * restoring the scroll position.
     */
    private var loadingMore: Boolean = false

    /**
     * The private copy made by setMusicList. Its list holds every shown item and grows with each
     * appended page.
     */
    private var musicList: NestedVeltabexMusicList? = null

    override fun getLayoutId(): Int {
        return R.layout.frag_veltabex_artist_see_all
    }

    override fun onAnimationFinished() {
        // The first load is posted 100 ms after the entry animation ends, not started in initView.
        ThreadUtils2.postDelayed({
            requestData()
        }, 100)
    }

    override fun bindSlots() {
        backView?.setOnClickListener {
            FragmentNavigator.popFragmentBackStack(this)
        }
        sortView?.setOnClickListener {
            SortPopupWindow.show(this, "veltabex_artist_releases_order")
        }
        recyclerView?.setOnLoadMoreListener(object : LPRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                loadingMore = true
                requestData()
            }
        })
    }

    override fun initView() {

        backView = cview.findViewById(R.id.veltabex_artist_see_all_back)
        titleView = cview.findViewById(R.id.veltabex_artist_see_all_title)
        sortView = cview.findViewById(R.id.veltabex_artist_see_all_sort)
        recyclerView = cview.findViewById(R.id.veltabex_artist_see_all_rv)
        listAdapter = VeltabexArtistAdapter(VeltabexArtistTypeFactory(this))
        recyclerAdapter = HeaderAdapter(listAdapter)

        titleView?.text = musicList?.header?.headTitle ?: ""
        if (isSortable) {
            sortView?.visibility = View.VISIBLE
        }
        updateLayoutManager()
        // Load-more stays off until a response enables it. Pull-to-refresh is never turned on
        // here.
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
        initPageView(cview)
    }

    // Sorting is offered unless the list is empty or starts with an item of type 3 or 5.
    private val isSortable: Boolean
        get() {
            val type = musicList?.list?.firstOrNull()?.itemType ?: return false
            return type != 3 && type != 5
        }

    fun requestData() {
        musicList?.let { musicList ->
            val index = if (loadingMore) musicList.list?.size ?: 0 else 0
            val requestUrl = musicList.getReleaseUrl(index, 50, VeltabexPlayHelper.getArtistReleasesOrder())
            // An empty URL, returned for a release list with no release type, skips the network
            // and only redraws the current items.
            if (requestUrl.isNotEmpty()) {
                fetchReleases(requestUrl)
                return
            }
        }
        refreshAdapter()
    }

    private fun fetchReleases(requestUrl: String) {
        // Only first-page loads show the loading view. Appended pages do not.
        if (!loadingMore) {
            showLoadingView()
        }
        VeltabexApi.request(requestUrl, object : VeltabexApi.Callback {
            override fun onFailure(e: Throwable) {
                // Success and failure both end the recycler's loading state with 0 and dismiss the
                // loading view before any parsing.
                ThreadUtils2.post {
                    recyclerView?.refreshComplete(0)
                }
                dismissLoadingView()
            }

            override fun onSuccess(response: String) {
                ThreadUtils2.post {
                    recyclerView?.refreshComplete(0)
                }
                dismissLoadingView()
                try {
                    // Similar-artist pages are parsed as artists and converted to play items.
                    // Load-more is enabled after any non-empty page, so paging stops only when a
                    // page comes back empty.
                    if (musicList?.isSimilarArtist == true) {
                        val json = JSONObject(response)
                        val list: List<VeltabexBaseItem>? = VeltabexApi.parseArtists(json)
                        if (list == null) {
                            // A null parse goes through onFailure with the raw response, which
                            // only ends the loading state and leaves the list unchanged.
                            onFailure(Exception(response))
                            return
                        }
                        if (list.isNotEmpty()) {
                            recyclerView?.setLoadMoreEnabled(true)
                            if (!loadingMore) {
                                musicList?.list?.clear()
                            }
                            list.forEach { item ->
                                musicList?.list?.add(item.covert2PlayItem())
                            }
                        } else {
                            recyclerView?.setLoadMoreEnabled(false)
                        }
                        refreshAdapter()
                    } else {
                        // Release pages carry their own hasMore flag, and that flag alone decides
                        // whether load-more stays enabled.
                        val releases = JsonUtils.fromJson(response, VeltabexArtistData.ReleasesDTO::class.java)
                        if (releases == null) {
                            onFailure(Exception(response))
                            return
                        }
                        recyclerView?.setLoadMoreEnabled(releases.hasMore)
                        if (!loadingMore) {
                            musicList?.list?.clear()
                        }
                        releases.items?.forEach { dto ->
                            musicList?.list?.add(dto.release)
                        }
                        refreshAdapter()
                    }
                } catch (e: Exception) {
                    onFailure(e)
                }
            }
        })
    }

    override fun onSortSettingChanged(refresh: Boolean) {
        // Every sort change starts again from the first page.
        loadingMore = false
        // With refresh true, only the layout manager and adapter are rebuilt from the current
        // items. Otherwise the saved scroll position goes back to the top and offset 0 is fetched
        // again.
        if (refresh) {
            updateLayoutManager()
            refreshAdapter()
        } else {
            musicList?.scrollPosition = 0
            requestData()
        }
    }

    private fun updateLayoutManager() {
        // A two-column grid is used only when the sort button is visible and the display setting
        // is 1. This is why initView sets the sort button's visibility before calling this method.
        if (sortView?.visibility == View.VISIBLE
            && VeltabexPlayHelper.getDisplaySettings() == 1
        ) {
            // These list-type strings are the same values NestedVeltabexMusicList uses for
            // layoutType.
            listAdapter?.setListType("Gallery List")
            recyclerView?.layoutManager = GridLayoutManager(AppContext.context, 2)
        } else {
            listAdapter?.setListType("Normal List")
            recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
        }
        // The adapter is reattached after each layout manager change.
        recyclerView?.adapter = recyclerAdapter
    }

    fun refreshAdapter() {
        ThreadUtils2.post {
            musicList?.let {
                // The adapter receives one element, the whole music list, rather than its
                // individual items.
                listAdapter?.setItems(listOf(it))
                recyclerAdapter?.notifyDataSetChanged()
                // The position restored here comes from musicList.scrollPosition, which the list's
                // scroll listener updates when scrolling stops.
                if (!loadingMore && it.scrollPosition >= 0) {
                    recyclerView?.layoutManager?.scrollToPosition(it.scrollPosition)
                }
                // This is the listener that writes the first visible position back into
                // scrollPosition.
                recyclerView?.addOnScrollListener(it.mOnScrollListener)
            }
        }
    }

    fun setMusicList(musicList: NestedVeltabexMusicList?) {
        // Stores a copy, so later flag or field changes on the fragment's list do not touch the
        // caller's object.
        this.musicList = musicList?.copySelf()
    }

    override fun update(observable: Observable?, data: Any?) {
        super.update(observable, data)
        // On a fragment-hide menu message, every row is rebound on the UI thread.
        if (data is MessageMenuObject && data.type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            ThreadUtils2.post {
                recyclerAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requestLayout()
        // The touch listener returns true, so this root view consumes every touch that reaches it.
        view.setOnTouchListener(this)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            FragmentNavigator.popFragmentBackStack(this)
        }
        // Returns true for every menu item, whether or not it is the home button.
        return true
    }
}
