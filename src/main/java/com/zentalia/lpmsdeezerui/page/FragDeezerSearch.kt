/*
 * Runs a Deezer search screen: typed text becomes a URL-encoded keyword, and a search starts when
 * the keyboard's search action fires or a filter radio button is checked. Each request fills the
 * selected filter item's trackUrl with the keyword, or uses the saved next-page URL when loading
 * more, and sends it through LPMSDeezerManager with a SearchCallback that drops stale replies.
 * Replies reach setSearchResults, which on the main thread replaces or appends adapter data and
 * keeps paging on only while a next-page URL exists. refreshViews shows either the result panel,
 * the empty view or the local search history, depending on whether a keyword is set. The loading,
 * loadingMore, nextPage and requestId fields are shared by these paths: load-more sets loadingMore
 * before requesting, and every fresh search clears it.
 */
package com.zentalia.lpmsdeezerui.page

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezer.bean.DeezerResult
import com.zentalia.lpmsdeezerui.utils.DeezerLocalSearchHistoryUtil
import com.zentalia.lpmsdeezerui.view.DeezerSearchHistoryFootView
import com.zentalia.lpmsdeezerui.view.DeezerSearchHistoryHeaderView
import com.zentalia.lpmsrecyclerview.LPRecyclerView

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import j6.DeezerResponseListener
import k7.HeaderAdapter
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import res.ViewIds
import m6.DeezerTrackAdapter
import app.listview2.ListViewHolderFactory
import p9.ThreadUtils2
import v4.AppContext

class FragDeezerSearch : FragDeezerBase() {
    /**
     * Assigned in initListeners and shared by both lists; it only hides the soft keyboard when a
     * drag starts.
     */
    private lateinit var scrollListener: LPRecyclerView.LScrollListener
    /**
     * Filter entries from buildSearchMusicList; selectFilter indexes into its list by radio button
     * position.
     */
    private var playList: LPPlayMusicList? = null
    /**
     * Filter whose trackUrl is used for requests; SearchCallback compares its own item against
     * this to discard replies for a filter that is no longer selected.
     */
    private var selectedItem: DeezerPlayItem? = null
    /**
     * Trimmed input text, URL-encoded when non-empty; an empty value makes executeSearch do
     * nothing and makes refreshViews show history.
     */
    private var keyword: String? = null
    /**
     * True while a request is in flight; executeSearch reads it so the loading view is not shown a
     * second time.
     */
    private var loading:Boolean = false
    /**
     * True when the current request should append a page rather than replace results; only the
     * load-more listener sets it and executeSearch clears it.
     */
    private var loadingMore:Boolean = false

    /**
     * Used only as the message code that uiHandler answers by running executeSearch.
     */
    private val pageSize = 20


    /**
     * Main-thread handler; setSearchResults, refreshViews, setPlayList and updateMediaInfo post
     * through it so their view changes run on the UI thread whichever thread calls them.
     */
    private val uiHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // A message whose what equals 20 starts a search with the current keyword and filter;
            // every other message is ignored.
            if (msg.what == pageSize) {
                executeSearch()
            }
        }
    }


    private var historyList: LPRecyclerView?=null
    private var historyDataAdapter: DeezerTrackAdapter ?= null
    private var historyAdapter: HeaderAdapter?= null
    private var clearHistoryButton: View?=null
    private var backButton: View?=null
    private var searchInput: EditText?=null
    private var clearButton: View?=null
    private var emptyView: View?=null
    private var resultPanel: View?=null
    private var extraView: View?=null
    private var filterGroup: RadioGroup?=null
    private var firstTrackView: RadioButton?=null
    private var secondTrackView: RadioButton?=null
    private var thirdTrackView: RadioButton?=null
    private var fourthTrackView: RadioButton?=null
    private var fifthTrackView: RadioButton?=null
    private var sixthTrackView: RadioButton?=null
    /**
     * Next-page URL from the last reply's header; null or empty means there is no further page,
     * and requestSearch then ends a load-more without sending anything.
     */
    private var nextPage:String?=null
    /**
     * Incremented for every request sent; each SearchCallback keeps the value current at its
     * creation, so only the newest request's reply is applied.
     */
    private var requestId = 0

    private var resultList: LPRecyclerView? = null
    private var resultAdapter: DeezerTrackAdapter? = null
    private var searchAdapter:HeaderAdapter?=null

    /**
     * Maps the checked button to its position 0 to 5 in playList; an id matching no button falls
     * back to 0. The play list must hold an entry at that position, because get is called on it
     * directly. Example: checking the third button selects playList.list[2].
     */
    private fun selectFilter(id: Int) {
        val index = when(id) {
            firstTrackView?.id -> 0
            secondTrackView?.id -> 1
            thirdTrackView?.id -> 2
            fourthTrackView?.id -> 3
            fifthTrackView?.id -> 4
            sixthTrackView?.id -> 5
            else -> 0
        }
        selectedItem = playList?.list?.get(index) as DeezerPlayItem?
    }

    /**
     * For a fresh search, the item's trackUrl is a format pattern whose placeholder receives the
     * encoded keyword. For a load-more, the saved nextPage URL replaces it. When there is no next
     * page, loading ends and the list gets the current item count so it can finish its load-more
     * state, and no request is sent.
     */
    private fun requestSearch(item: DeezerPlayItem?) {
        var url = String.format(item?.trackUrl ?: "", keyword)
        if (loadingMore) {
            if (nextPage != null) {
                if (nextPage?.isNotEmpty() == true) {
                    url = nextPage!!
                } else {
                    loading = false
                    resultList?.refreshComplete(resultAdapter?.itemCount ?:0)
                    return
                }
            } else {
                loading = false
                resultList?.refreshComplete(resultAdapter?.itemCount ?:0)
                return
            }
        }
        // Incremented before the callback is built, because SearchCallback reads requestId in its
        // constructor; in the other order the callback would hold the previous id and drop its own
        // reply.
        requestId++
        LPMSDeezerManager.getDataOrFetch(
            url,
            SearchCallback(
                request = item, frag = this, query = url
            )
        )
    }

    // Drops responses that arrive after another filter has been selected.
    private class SearchCallback(
        private val request: DeezerPlayItem?,
        private val frag: FragDeezerSearch,
        private val query: String
    ) : DeezerResponseListener() {
        private val seq = frag.requestId

        override fun onError(e: Exception) {
            // Returns early if the user switched filter or a newer request went out; otherwise an
            // empty result is applied, which also ends loading.
            if (request != frag.selectedItem || seq != frag.requestId) {
                return
            }
            frag.setSearchResults(null)
        }

        override fun onSuccess(response: String) {
            // Same staleness check as onError, so a late page never overwrites the results of a
            // newer search.
            if (request != frag.selectedItem || seq != frag.requestId) {
                return
            }

            val result = JsonUtils.fromJson(response, DeezerResult::class.java)
            // A parse failure or a missing play list is routed to onError with the raw response,
            // which ends loading and shows an empty result.
            result?.getLPPlayMusicList(request, query)?.let {
                // The header is tagged with the manager's current search type before the list is
                // handed to the adapter.
                it.header?.setSearchType(LPMSDeezerManager.isSearchType)
                frag.setSearchResults(listOf(it))

            } ?: onError(Exception(response))
        }

    }



    /**
     * Called after each text change. It stores the trimmed text, posts a view refresh, then
     * encodes the keyword; the posted refresh runs after the encoding and only checks whether
     * keyword is empty. It never starts a search itself. Example: " rock n roll " is stored as
     * "rock n roll", which URLEncoder turns into "rock+n+roll".
     */
    private fun setQuery(query: String?) {
        keyword = if (TextUtils.isEmpty(query)) "" else query!!.trim().toString()
        refreshViews()
        if (!TextUtils.isEmpty(keyword)) {
            try {
                // escape the keyword before it goes into the URL
                keyword = URLEncoder.encode(keyword, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        } else {
            // Emptying the input clears earlier results and reattaches the result adapter.
            resultList?.adapter = searchAdapter
            resultAdapter?.setData(null)
            searchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Starts a first-page search. It does nothing without a keyword, hides the tip, keyboard,
     * history and empty view, and always resets loadingMore so the reply replaces results. The
     * loading view appears only when no request is already in flight; a second search during
     * loading sends another request, and its newer requestId makes the earlier reply be discarded.
     */
    private fun executeSearch() {
        if (TextUtils.isEmpty(keyword)) return
        showTip(false, "")
        resultList?.requestLayout()
        ThreadUtils2.hideSoftInput(activity)
        historyList?.visibility = (View.GONE)
        emptyView?.visibility = (View.GONE)
        if(loading) {
            loadingMore = false
            requestSearch(selectedItem)
        } else {
            showLoadingView()
            loadingMore = false
            loading = true
            requestSearch(selectedItem)
        }
    }

    /**
     * The argument is true when the input is empty, so the clear button is hidden for empty text
     * and shown otherwise.
     */
    private fun setClearVisible(visible: Boolean) {
        clearButton?.visibility = (if (!visible) View.VISIBLE else View.GONE)
    }

    /**
     * Applies a reply on the main thread; null results on a fresh search leave the list empty.
     * nextPage is reset, then taken from the first list's header only if that header is a
     * DeezerPlayHeader, so any other header turns paging off. Example: a header whose next holds a
     * URL keeps load-more enabled, while a null or empty next disables it.
     */
    fun setSearchResults(results: List<LPPlayMusicList?>?) {
        uiHandler.post {
            loading = false
            dismissLoadingView()
            resultList?.refreshComplete(resultAdapter?.itemCount ?:0)
            nextPage = null
            results?.firstOrNull()?.header?.run {
                if (this is DeezerPlayHeader) {
                    nextPage = next
                }
            }
            // loadingMore is left as it is here; only executeSearch clears it, and the load-more
            // listener sets it again for each page.
            if (loadingMore) {
                resultAdapter?.appendData(results?.firstOrNull())
            } else {
                resultAdapter?.setData(results)
            }
            resultList?.setLoadMoreEnabled(!nextPage.isNullOrEmpty())
            searchAdapter?.notifyDataSetChanged()
            val itemCount = resultAdapter?.itemCount
            // The no-results tip appears only when a keyword is set and the adapter ends up with
            // zero items.
            showTip(itemCount == 0 && !keyword.isNullOrEmpty(), AppContext.getString(StringIds.searchNoResult))
        }
    }

    /**
     * Chooses what the screen shows, on the main thread. With a keyword, the result panel is
     * shown, with the empty view only when the adapter has no items. Without a keyword, the stored
     * history is shown if the util returns a list, otherwise the result panel and empty view.
     */
    fun refreshViews() {
        uiHandler.post {
            if (!TextUtils.isEmpty(keyword)) {
                val itemCount = resultAdapter?.itemCount ?:0
                if (itemCount > 0) {
                    emptyView?.visibility = (View.GONE)
                } else {
                    emptyView?.visibility = (View.VISIBLE)
                }
                resultPanel?.visibility = (View.VISIBLE)
                historyList?.visibility = (View.GONE)
            } else {
                showTip(false, "")
                // A null return takes the else branch; a non-null list is shown in the history
                // view even if it is empty.
                val historyItems = DeezerLocalSearchHistoryUtil.toPlayMusicLists()
                if (historyItems != null) {
                    resultPanel?.visibility = (View.GONE)
                    emptyView?.visibility = (View.GONE)
                    historyList?.visibility = (View.VISIBLE)
                    historyDataAdapter?.setData(historyItems)
                    historyAdapter?.notifyDataSetChanged()
                } else {
                    resultPanel?.visibility = (View.VISIBLE)
                    emptyView?.visibility = (View.VISIBLE)
                    historyList?.visibility = (View.GONE)
                }
            }
        }
    }

    /**
     * Stores the filter list at once and fills the radio buttons on the main thread. Each of the
     * first six entries makes its button visible with the entry's trackName; entries past the
     * sixth get no button. The first entry becomes the default selectedItem.
     */
    private fun setPlayList(list: LPPlayMusicList?) {
        playList = list
        uiHandler.post {
            list?.let { playList ->
                playList.list?.let {
                    val total = it.size
                    for (index in 0 until total) {
                        val item = it[index]
                        if (index == 0) {
                            firstTrackView?.visibility = (View.VISIBLE)
                            firstTrackView?.text = (item.trackName)
                            selectedItem = item as DeezerPlayItem?
                        } else if (index == 1) {
                            secondTrackView?.visibility = (View.VISIBLE)
                            secondTrackView?.text = (item.trackName)
                        } else if (index == 2) {
                            thirdTrackView?.visibility = (View.VISIBLE)
                            thirdTrackView?.text = (item.trackName)
                        } else if (index == 3) {
                            fourthTrackView?.visibility = (View.VISIBLE)
                            fourthTrackView?.text = (item.trackName)
                        } else if (index == 4) {
                            fifthTrackView?.visibility = (View.VISIBLE)
                            fifthTrackView?.text = (item.trackName)
                        } else if (index == 5) {
                            sixthTrackView?.visibility = (View.VISIBLE)
                            sixthTrackView?.text = (item.trackName)
                        }

                    }
                }
            }

        }
    }

    override fun getLayoutId() = LayoutIds.fragDeezerSearch

    /**
     * Loads the filter items, focuses the input and asks for the soft keyboard, but only when the
     * activity exists and the input method manager reports itself active.
     */
    override fun loadData() {
        setPlayList(LPMSDeezerManager.buildSearchMusicList())
        searchInput?.requestFocus()
        var imm: InputMethodManager? = null
        val hostActivity = activity
        if (hostActivity != null) {
            val service = hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE)
            if (service != null && service is InputMethodManager) {
                imm = service
                if (imm.isActive) imm.showSoftInput(searchInput, 0)
            }
        }

    }

    /**
     * Finds the views and wires two lists, each a HeaderAdapter wrapping a DeezerTrackAdapter. The
     * history list gets a header view and a footer that serves as the clear-history button. The
     * result list starts with paging and pull refresh off. initListeners reaches these views
     * through nullable fields, so it attaches nothing to a view not assigned here first.
     */
    override fun initViews() {
        historyList = rootView.findViewById(ViewIds.historyList)
        historyDataAdapter = DeezerTrackAdapter(ListViewHolderFactory(this)).apply {
            setListType("Search History")
        }
        historyAdapter = HeaderAdapter(historyDataAdapter!!)
        historyList?.layoutManager = LinearLayoutManager(context)
        historyList?.adapter = historyAdapter
        historyAdapter?.addHeaderView(DeezerSearchHistoryHeaderView(AppContext.context))
        clearHistoryButton = DeezerSearchHistoryFootView(AppContext.context)
        historyAdapter?.addFooterView(clearHistoryButton)
        historyList?.setPullRefreshEnabled(false)
        backButton = rootView.findViewById(ViewIds.back)
        searchInput = rootView.findViewById(ViewIds.searchInput)
        clearButton = rootView.findViewById(ViewIds.clear)
        resultPanel = rootView.findViewById(ViewIds.resultPanel)
        extraView = rootView.findViewById(ViewIds.extra)
        filterGroup = rootView.findViewById(ViewIds.filterGroup)
        firstTrackView = rootView.findViewById(ViewIds.filterFirst)
        secondTrackView = rootView.findViewById(ViewIds.filterSecond)
        thirdTrackView = rootView.findViewById(ViewIds.filterThird)
        fourthTrackView = rootView.findViewById(ViewIds.filterFourth)
        fifthTrackView = rootView.findViewById(ViewIds.filterFifth)
        sixthTrackView = rootView.findViewById(ViewIds.filterSixth)
        emptyView = rootView.findViewById(ViewIds.emptyView)
        resultList = rootView.findViewById(ViewIds.resultList)
        setTipView(rootView.findViewById(ViewIds.tip))
        resultAdapter =
            DeezerTrackAdapter(ListViewHolderFactory(this)).apply {
                setListType("Normal List")
            }
        searchAdapter = HeaderAdapter(
            resultAdapter!!
        )
        resultList?.layoutManager = LinearLayoutManager(AppContext.context)
        resultList?.adapter = searchAdapter
        resultList?.setLoadMoreEnabled(false)
        resultList?.setPullRefreshEnabled(false)
        DeezerLocalSearchHistoryUtil.attach(this)
        // keyword is still null here, so this shows either history or the empty view.
        refreshViews()
    }

    override fun initListeners() {
        backButton?.setOnClickListener(View.OnClickListener {
            ThreadUtils2.hideSoftInput(activity)
            FragmentNavigator.popFragmentBackStack(this@FragDeezerSearch)
        })
        // Only the search action is consumed; other editor actions return false and get default
        // handling.
        searchInput?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                executeSearch()
                return@OnEditorActionListener true
            }
            false
        })
        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setClearVisible(s.length == 0)
            }

            override fun afterTextChanged(s: Editable) {
                setQuery(s.toString())
            }
        })

        // Calls requestSearch directly rather than executeSearch, because executeSearch would
        // clear loadingMore and the next page would replace the results instead of being appended.
        resultList?.setOnLoadMoreListener {
            loadingMore = true
            loading = true
            requestSearch(selectedItem)
        }

        // selectFilter runs first so that executeSearch sends the new item and replies for the old
        // one fail the staleness check; current results and paging are cleared before the new
        // search.
        filterGroup?.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { _, checkedId ->
            selectFilter(checkedId)
            resultList?.setLoadMoreEnabled(false)
            resultAdapter?.setData(null)
            searchAdapter?.notifyDataSetChanged()
            resultList?.adapter = searchAdapter
            executeSearch()
        })
        // Setting empty text fires the watcher, which clears results through setQuery and shows
        // history.
        clearButton?.setOnClickListener(View.OnClickListener { searchInput?.setText("") })
        clearHistoryButton?.setOnClickListener(View.OnClickListener {
            DeezerLocalSearchHistoryUtil.clearHistory()
            refreshViews()
        })

        scrollListener = object : LPRecyclerView.LScrollListener {

            override fun onScrollUp() {

            }

            override fun onScrolled(dx: Int, dy: Int) {

            }

            override fun onScrollStateChanged(state: Int) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) ThreadUtils2.hideSoftInput(activity)
            }

            override fun onScrollDown() {

            }

        }
        resultList?.setLScrollListener(scrollListener)
        historyList?.setLScrollListener(scrollListener)
    }

    /**
     * Redraws the result list on the main thread. On a queue change this happens only when the
     * current source equals "Deezer2", ignoring case; on a track source or metadata change it
     * happens for any source. The history list is not redrawn here.
     */
    override fun updateMediaInfo(notification: LPNotification) {
        notification.let {
            if (it.type == LPNotificationType.CURRENT_QUEUE_CHANGED) {
                // current queue
                if("Deezer2".equals(AppContext.currentSource, true))
                    uiHandler.post{
                        searchAdapter?.notifyDataSetChanged()
                    }
            } else if (it.type == LPNotificationType.TRACK_SOURCE_CHANGED || it.type == LPNotificationType.META_DATA_CHANGED) {
                // meta data
                uiHandler.post{
                    searchAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
