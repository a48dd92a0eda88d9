/*
 * Shows a Spotify list page: the home list when no play item is given, a local library list, or a
 * remote page fetched from the item's path. Pull-to-refresh and load-more both end in
 * loadHomeList, which picks the source from playItem and passes the lists to showResults. The
 * fields mIsMore and next carry state between calls: loadMore sets mIsMore, and loadHomeList then
 * requests the next URL. showResults posts to the main thread, sets next from the first list's
 * header, and either appends to or replaces the adapter data. loadData dereferences homeContent,
 * so initViews must already have found it.
 */
package com.zentalia.lpmsspotifyui.page

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback.StringResultCallback
import v4.AppContext
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult
import com.zentalia.lpmsspotifyui.utils.SpotifyListUtil
import res.SpotifyLayouts
import res.SpotifyStrings
import res.SpotifyViewIds
import res.ids.SpotifyService
import spotify.ui.adapter.SpotifyPlayListAdapter
import k7.HeaderAdapter
import spotify.ui.listener.ClickListenerAdapter

/**
 * Display the Spotify home page
 */
class FragSpotifyHome(private val playItem: SpotifyPlayItem?) : BaseFragment() {
    private var homeBack: View? = null
    private var homeContent: LPRecyclerView? = null
    private var mTitleView: TextView? = null
    private var searchView: View? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True while a load-more is running; showResults uses it to choose between appending and
     * replacing, and a refresh clears it.
     */
    private var mIsMore = false
    private var mAdapter: SpotifyPlayListAdapter? = null
    private var mHeaderAdapter: HeaderAdapter? = null
    /**
     * URL of the next page, read from the first list's SpotifyHeader; null or empty means no
     * further pages and turns load-more off.
     */
    private var next: String? = null

    override fun getLayoutId(): Int {
        return SpotifyLayouts.fragSpotifyHome
    }

    override fun loadData() {
        homeContent!!.refresh()
    }

    override fun initListeners() {
        if (homeBack != null) homeBack!!.setOnClickListener { v: View? ->
            val accountService = AppContext.accountService
            // On the top-level home page of a logged-in user, back opens the account page instead
            // of leaving, but only if an account service is available.
            if (AppContext.isLoggedIn && playItem == null && accountService != null) {
                accountService.openAccount(this)
            } else {
                FragmentNavigator.popFragmentBackStack(this)
            }
        }
        if (homeContent != null) {
            homeContent!!.setOnRefreshListener {
                // A refresh loads the first page again.
                mIsMore = false
                loadHomeList()
            }
            homeContent!!.setOnLoadMoreListener { loadMore() }
        }
        if (searchView != null) searchView!!.setOnClickListener { v: View? -> gotoSearchFrag() }
    }

    private fun gotoSearchFrag() {
        FragmentNavigator.replaceFragment(this, FragSpotifySearch(), true)
    }

    private fun isRemote(): Boolean {
        // A null playItem also counts as remote, since null?.isYourLibrary gives null and null !=
        // true is true.
        return playItem?.isYourLibrary != true
    }

    private fun loadMore() {
        mIsMore = true
        // With no next page there is nothing to fetch, so the flag is reset and the footer is
        // closed at the current item count.
        if (TextUtils.isEmpty(next)) {
            mIsMore = false
            homeContent?.refreshComplete(mAdapter?.itemCount ?: 0)
            return
        }
        loadHomeList()
    }

    override fun initViews() {
        homeBack = contentView.findViewById(SpotifyViewIds.backButton)
        mTitleView = contentView.findViewById(SpotifyViewIds.titleText)
        searchView = contentView.findViewById(SpotifyViewIds.searchButton)
        homeContent = contentView.findViewById(SpotifyViewIds.contentList)
        //Set up tip view
        setTipView(contentView.findViewById(SpotifyViewIds.tipText))
        mAdapter = SpotifyPlayListAdapter(ClickListenerAdapter(this, null), isRemote())
        // The header adapter wraps the list adapter and is the one attached to the view, so
        // showResults sends change notifications through it.
        mHeaderAdapter = HeaderAdapter(mAdapter)
        if (playItem != null && playItem.isBrowseAll) {
            //Display with GridLayoutManager in three columns
            homeContent?.layoutManager = GridLayoutManager(AppContext.context, 3)
        } else {
            homeContent?.layoutManager = LinearLayoutManager(AppContext.context)
        }
        homeContent?.adapter = mHeaderAdapter
        mTitleView?.text = playItem?.trackName ?: "Spotify"
        // Load-more stays off until showResults finds a next URL.
        homeContent?.setLoadMoreEnabled(false)
    }

    private fun loadHomeList() {
        if (playItem != null) {
            if (playItem.isYourLibrary) {
                //The library list does not support pull to refresh
                homeContent?.setPullRefreshEnabled(false)
                //Library tab list
                showResults(SpotifyListUtil.buildLibraryList())
            } else {
                // Example: the first load uses playItem.path, and after a header gives next,
                // loadMore fetches that URL instead.
                val url = if (mIsMore) next else playItem.path
                // A missing URL ends the refresh without a request, and the shown items are left
                // unchanged.
                if (url == null) {
                    homeContent?.refreshComplete(mAdapter?.itemCount ?: 0)
                    return
                }
                SpotifyService.getRequest(url, object : StringResultCallback {
                    override fun onError(e: Exception?) { showResults(null) }
                    override fun onSuccess(result: String?) {
                        // If parsing returns null, the result is handled like an error, which
                        // passes null to showResults.
                        val requestResult = JsonUtils.fromJson(result, SpotifyRequestResult::class.java)
                        if (requestResult != null) {
                            //Show the requested page as a single list
                            showResults(listOf<LPPlayMusicList?>(*arrayOf<LPPlayMusicList?>(requestResult.getLPPlayMusicList(playItem))))
                        } else {
                            onError(null)
                        }
                    }
                })
            }
        } else {
            SpotifyService.refreshToken(object : StringResultCallback {
                override fun onError(e: Exception) {
                    e.printStackTrace()
                    showResults(null)
                }

                override fun onSuccess(result: String?) {
                    //The home list does not support pull to refresh
                    homeContent?.setPullRefreshEnabled(false)
                    showResults(SpotifyListUtil.buildHomeList())
                }
            })
        }
    }

    private fun showResults(lpPlayMusicLists: List<LPPlayMusicList?>?) {
        // Posting to the main-looper handler makes the view and adapter updates run on the main
        // thread, whichever thread invoked the callback.
        handler.post {
            homeContent?.refreshComplete(mAdapter?.itemCount ?: 0)
            // The value is cleared first, so that only a remote result whose first list has a
            // SpotifyHeader can turn load-more back on; every other result ends paging.
            next = ""
            if (isRemote() && lpPlayMusicLists != null && lpPlayMusicLists.isNotEmpty()) {
                val lpPlayMusicList = lpPlayMusicLists[0]
                if (lpPlayMusicList != null && lpPlayMusicList.header != null && lpPlayMusicList.header is SpotifyHeader) {
                    next = (lpPlayMusicList.header as SpotifyHeader).next
                }
            }
            homeContent?.setLoadMoreEnabled(!TextUtils.isEmpty(next))
            // A load-more appends only the first list, which is null after an error, while a
            // refresh replaces the data with all non-null lists.
            if (mIsMore) {
                mAdapter?.appendItems(lpPlayMusicLists?.firstOrNull())
            } else {
                mAdapter?.setData(lpPlayMusicLists?.filterNotNull())
            }
            mHeaderAdapter?.notifyDataSetChanged()
            // The empty tip appears only when the adapter holds nothing after the update, for
            // example when the first load fails.
            if (mAdapter?.itemCount == 0) showTip(
                true,
                AppContext.getString(SpotifyStrings.emptyListTip)
            )
        }
    }
}
