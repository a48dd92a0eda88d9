/*
 * Runs a search screen for SoundCloud items with two lists. When the keyword is empty it shows the
 * locally stored search history; otherwise it runs paged searches filtered by a type taken from a
 * radio group. Typing only stores the trimmed keyword and refreshes visibility. The keyboard
 * search action or a filter change calls submitSearch, then requestSearch, and the callback
 * reaches onSearchResult, which posts adapter, paging and tip updates to the main looper. The
 * keyword, searchType, page, loadingMore and requesting fields are shared across these steps, and
 * media notifications redraw the result rows.
 */
package com.zentalia.lpmssoundcloudui.page

import app.playlist2.PlayListAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import v4.AppContext
import app.callback5.MusicListCallback
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundcloudui.utils.SoundCloudLocalSearchHistoryUtil
import com.zentalia.lpmssoundcloudui.view.SoundCloudSearchHistoryFootView
import com.zentalia.lpmssoundcloudui.view.SoundCloudSearchHistoryHeaderView
import listener.ItemClickHandler
import app.res.groupB.Ids
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import p9.ThreadUtils2
import k7.HeaderAdapter

/**
 * Registers as an LPDeviceMediaInfoObservable so updateMediaInfo can redraw result rows when
 * playback state changes.
 */
class FragSoundCloudSearch : FragSoundCloudBase(), LPDeviceMediaInfoObservable {
    private var searchInput: EditText? = null
    private var keyword: String? = null
    private var backButton: View? = null
    private var hintView: View? = null
    private var clearTextButton: View? = null
    private var resultList: LPRecyclerView? = null
    private var resultAdapter: PlayListAdapter? = null
    private var resultWrapperAdapter: HeaderAdapter? = null
    private var historyList: LPRecyclerView? = null
    private var historyAdapter: PlayListAdapter? = null
    private var historyWrapperAdapter: HeaderAdapter? = null
    private var historyFootView: View? = null
    /**
     * True while the pending request fetches the next page, so it uses a nonzero offset and its
     * result is appended instead of replacing the list.
     */
    private var loadingMore = false
    /**
     * Set while a search is outstanding and cleared in onSearchResult; submitSearch skips the
     * loading view when it is already set.
     */
    private var requesting = false
    /**
     * Message code that uiHandler answers by running submitSearch.
     */
    private val msgSubmitSearch = 20
    /**
     * Counts pages loaded for the current query. It resets to 1 on a fresh result and grows by one
     * per appended page, and requestSearch turns it into an offset of page * 200.
     */
    private var page = 1
    private var filterGroup: RadioGroup? = null
    private var radioDefault: RadioButton? = null
    private var radioTypeOne: RadioButton? = null
    private var radioTypeTwo: RadioButton? = null
    private var radioTypeThree: RadioButton? = null
    // item type passed to the search request, chosen by the filter radio buttons
    private var searchType = 5
    /**
     * Bound to the main looper so result and visibility updates run on the UI thread even if
     * search callbacks arrive on another thread.
     */
    private val uiHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == msgSubmitSearch) {
                submitSearch()
            }
        }
    }
    private var emptyView: View? = null
    /**
     * Both lists wrap a PlayListAdapter in a HeaderAdapter, so notifications go to the wrapper
     * that the RecyclerView actually holds.
     */
    override fun initViews() {
        historyList = contentView.findViewById(Ids.searchHistoryList)
        val historyPlayListAdapter = PlayListAdapter(
            ItemClickHandler(this),
            "Search History"
        )
        historyAdapter = historyPlayListAdapter
        historyWrapperAdapter = HeaderAdapter(historyPlayListAdapter)
        historyList?.layoutManager = LinearLayoutManager(context)
        historyList?.adapter = historyWrapperAdapter
        historyWrapperAdapter?.addHeaderView(
            SoundCloudSearchHistoryHeaderView(
                AppContext.context
            )
        )
        // Kept in a field so initListeners can make a click on this footer clear the stored
        // history.
        val footView = SoundCloudSearchHistoryFootView(AppContext.context)
        historyFootView = footView
        historyWrapperAdapter?.addFooterView(footView)
        historyList?.setPullRefreshEnabled(false)
        backButton = contentView.findViewById(Ids.btnBack)
        searchInput = contentView.findViewById(Ids.etSearch)
        clearTextButton = contentView.findViewById(Ids.btnClearText)
        hintView = contentView.findViewById(Ids.hintLayout)
        filterGroup = contentView.findViewById(Ids.radioGroupFilter)
        radioDefault = contentView.findViewById(Ids.radioDefault)
        radioTypeOne = contentView.findViewById(Ids.radioTypeOne)
        radioTypeTwo = contentView.findViewById(Ids.radioTypeTwo)
        radioTypeThree = contentView.findViewById(Ids.radioTypeThree)
        radioDefault?.setText(AppContext.getString(StringIds.radioDefaultLabel))
        radioTypeOne?.setText(AppContext.getString(StringIds.radioTypeOneLabel))
        radioTypeTwo?.setText(AppContext.getString(StringIds.radioTypeTwoLabel))
        radioTypeThree?.setText(AppContext.getString(StringIds.radioTypeThreeLabel))
        emptyView = contentView.findViewById(Ids.emptyLayout)
        resultList = contentView.findViewById<View>(Ids.resultList) as LPRecyclerView
        this.setTipView(contentView.findViewById<TextView>(Ids.tipView))
        // searchType is set directly here rather than through the checked-change listener, which
        // is only attached in initListeners.
        updateSearchType(radioDefault?.getId())
        radioDefault?.getId()?.let { filterGroup?.check(it) }
        val resultPlayListAdapter = PlayListAdapter(
            ItemClickHandler(this),
            "Normal List"
        )
        resultAdapter = resultPlayListAdapter
        resultWrapperAdapter = HeaderAdapter(resultPlayListAdapter)
        resultList?.layoutManager = LinearLayoutManager(context)
        resultList?.adapter = resultWrapperAdapter
        resultList?.setPullRefreshEnabled(false)
        SoundCloudLocalSearchHistoryUtil.bindSearchFragment(this)
        // keyword is still null here, so the first refresh takes the empty-keyword branch and
        // shows either history or the hint.
        scheduleVisibilityRefresh()
    }

    /**
     * Focuses the search box and asks for the soft keyboard, but only when the input method
     * manager reports itself active.
     */
    override fun loadData() {
        val v = searchInput
        if (v != null) {
            v.requestFocus()
        }
        val act = activity
        if (act != null) {
            val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE)
            if (imm != null && imm is InputMethodManager) {
                if (imm.isActive) {
                    imm.showSoftInput(searchInput, 0)
                }
            }
        }
    }

    override fun initListeners() {
        backButton?.setOnClickListener { v: View? ->
            ThreadUtils2.hideSoftInput(activity)
            FragmentNavigator.popFragmentBackStack(
                this
            )
        }
        // Returning true consumes the search action; any other editor action returns false and
        // keeps its default handling.
        searchInput?.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch()
                return@setOnEditorActionListener true
            }
            false
        }
        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button is hidden while the box is empty and shown once it holds any
                // character.
                setClearButtonVisible(s.length == 0)
            }

            override fun afterTextChanged(s: Editable) {
                onKeywordInput(s.toString())
            }
        })
        // Marks the request as a page append, so requestSearch computes a nonzero offset and
        // onSearchResult appends and advances page.
        resultList?.setOnLoadMoreListener {
            loadingMore = true
            requesting = true
            requestSearch(searchType)
        }
        // Changing the filter disables load-more, empties the results and then starts a fresh
        // search. Late answers for the old type are dropped by the type check in requestSearch.
        filterGroup?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                updateSearchType(checkedId)
                resultList?.let {
                    it.setLoadMoreEnabled(false)
                }
                resultAdapter?.setData(null)
                resultWrapperAdapter?.notifyDataSetChanged()
                resultList?.setAdapter(resultWrapperAdapter)
                submitSearch()
            }
        })
        clearTextButton?.setOnClickListener { v: View? -> searchInput?.setText("") }
        historyFootView?.setOnClickListener {
            SoundCloudLocalSearchHistoryUtil.clearHistory()
            scheduleVisibilityRefresh()
        }
        resultList?.setLScrollListener(object : LPRecyclerView.LScrollListener {
            override fun onScrollStateChanged(state: Int) {
                // On scroll state 1 the keyboard is hidden, so it does not cover the list the user
                // is moving.
                if (state == 1) {
                    ThreadUtils2.hideSoftInput(activity)
                }
            }

            override fun onScrollUp() {}
            override fun onScrollDown() {}
            override fun onScrolled(x: Int, y: Int) {}
        })
        historyList?.setLScrollListener(object : LPRecyclerView.LScrollListener {
            override fun onScrollStateChanged(state: Int) {
                if (state == 1) {
                    ThreadUtils2.hideSoftInput(activity)
                }
            }

            override fun onScrollUp() {}
            override fun onScrollDown() {}
            override fun onScrolled(x: Int, y: Int) {}
        })
    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragSoundCloudSearch
    }

    /**
     * Maps the checked radio id to a search type: default gives 5, and the other three give 1, 2
     * and 3. An id that matches none of them leaves searchType unchanged.
     */
    private fun updateSearchType(typeId: Int?) {
        if (typeId == radioDefault?.getId()) {
            searchType = 5
        } else if (typeId == radioTypeOne?.getId()) {
            searchType = 1
        } else if (typeId == radioTypeTwo?.getId()) {
            searchType = 2
        } else if (typeId == radioTypeThree?.getId()) {
            searchType = 3
        }
    }

    /**
     * The offset is 0 for a fresh search. With loadingMore set and page 1 it is 200, and after
     * that page arrives page becomes 2, so the next load-more asks for offset 400. type is
     * captured, so each callback can compare it with the current filter.
     */
    private fun requestSearch(type: Int) {
        val offset = if (loadingMore) page * 200 else 0
        LPMSSoundCloudManager.searchItemsPage(keyword, type, offset,
            object : MusicListCallback {
                override fun onMusicList(list: LPPlayMusicList?) {
                    // drop results of a filter that is no longer selected
                    if (searchType != type) return
                    onSearchResult(list)
                }

                override fun onError(e: Exception?) {
                    if (searchType != type) return
                    // An error is handled as an empty result, so loading, paging and the no-result
                    // tip still get updated.
                    onSearchResult(null)
                }
            })
    }

    /**
     * Posts to the main looper and clears requesting. It either appends and advances page, or
     * replaces the data and resets page to 1.
     */
    fun onSearchResult(list: LPPlayMusicList?) {
        uiHandler.post(Runnable {
            requesting = false
            if (loadingMore) {
                page++
                resultAdapter?.appendList(list)
            } else {
                page = 1
                resultAdapter?.setData(mutableListOf(list))
            }
            resultList?.let {
                // Load-more stays enabled only while the last answer held a non-empty list; a null
                // or empty answer ends paging.
                it.setLoadMoreEnabled(list != null && list.list != null && !list.list.isEmpty())
                it.refreshComplete(resultAdapter?.itemCount ?: 0)
            }
            dismissLoadingView()
            resultWrapperAdapter?.notifyDataSetChanged()
            // The no-result tip appears only when the adapter holds no items and the keyword is
            // non-empty.
            val tip = resultAdapter?.itemCount == 0 && (keyword?.length ?: 0) > 0
            showTip(tip, AppContext.getString(StringIds.noResultTip))
        })
    }

    private fun onKeywordInput(key: String?) {
        // Whitespace-only input becomes an empty keyword, because "  " is not empty to TextUtils
        // but trims to "".
        keyword = if (TextUtils.isEmpty(key)) "" else key?.trim() ?: ""
        scheduleVisibilityRefresh()
        // Clearing the keyword also clears old results, so they are not shown again on the next
        // query.
        if (TextUtils.isEmpty(keyword)) {
            resultList?.adapter = resultWrapperAdapter
            resultAdapter?.setData(null)
            resultWrapperAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Decides what is visible from keyword and result count. With an empty keyword it shows
     * history if the utility builds any lists, and the hint and empty view otherwise. With a
     * keyword it hides history, and the empty view depends on whether results exist.
     */
    fun scheduleVisibilityRefresh() {
        uiHandler.post(Runnable {
            if (TextUtils.isEmpty(keyword)) {
                showTip(false, "")
                val playLists = SoundCloudLocalSearchHistoryUtil.buildHistoryPlayLists()
                val shouldShowHistory = playLists != null
                if (shouldShowHistory) {
                    hintView?.visibility = View.GONE
                    hintView?.setVisibility(View.GONE)
                    emptyView?.setVisibility(View.GONE)
                    historyList?.setVisibility(View.VISIBLE)
                    historyAdapter?.setData(playLists)
                    historyWrapperAdapter?.notifyDataSetChanged()
                } else {
                    hintView?.visibility = View.VISIBLE
                    emptyView?.setVisibility(View.VISIBLE)
                    historyList?.setVisibility(View.GONE)
                }
            } else {
                hintView?.visibility = View.VISIBLE
                historyList?.setVisibility(View.GONE)
                if ((resultAdapter?.itemCount ?: 0) > 0) {
                    emptyView?.setVisibility(View.GONE)
                } else {
                    emptyView?.setVisibility(View.VISIBLE)
                }
            }
        })
    }

    /**
     * Does nothing for an empty keyword. Both branches reset loadingMore, so the request starts at
     * offset 0 and its result replaces the list.
     */
    private fun submitSearch() {
        if (TextUtils.isEmpty(keyword)) {
            return
        }
        showTip(false, "")
        resultList?.requestLayout()
        ThreadUtils2.hideSoftInput(activity)
        historyList?.setVisibility(View.GONE)
        emptyView?.setVisibility(View.GONE)
        // A request is already running, so a new one is sent without showing the loading view
        // again; requesting simply stays true.
        if (requesting) {
            loadingMore = false
            requestSearch(searchType)
        } else {
            showLoadingView()
            loadingMore = false
            requesting = true
            requestSearch(searchType)
        }
    }

    private fun setClearButtonVisible(empty: Boolean) {
        clearTextButton?.setVisibility(if (empty) View.GONE else View.VISIBLE)
    }

    /**
     * A queue change redraws the results only when the current source equals "SoundCloud" ignoring
     * case. Track-source and metadata changes always redraw them, and both redraws are posted to
     * the main thread.
     */
    override fun updateMediaInfo(lpNotification: LPNotification) {
        if (lpNotification.type == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("SoundCloud".equals(
                    AppContext.currentSource,
                    ignoreCase = true
                )
            ) {
                uiHandler.post(Runnable { resultWrapperAdapter?.notifyDataSetChanged() })
            }
        } else if (lpNotification.type == LPNotificationType.TRACK_SOURCE_CHANGED || lpNotification.type == LPNotificationType.META_DATA_CHANGED) {
            uiHandler.post(Runnable { resultWrapperAdapter?.notifyDataSetChanged() })
        }
    }
}
