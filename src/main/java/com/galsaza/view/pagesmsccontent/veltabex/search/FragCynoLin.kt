/*
 * Runs a search screen. Each edit of the text field updates the keyword and queues a delayed
 * search message on a main-looper handler. That message calls VeltabexApi.search, and the first
 * SearchMainItem returned is stored in a SearchResult whose data for the selected tab fills the
 * result list. With an empty keyword the screen shows local search history instead, or a tips view
 * when there is none. The fields keyword, searchResult, searchInProgress and loadingMore are
 * shared by the handler, the API callbacks and load-more. All view updates are posted to the same
 * handler, so they run on the main thread in posting order.
 */
package com.galsaza.view.pagesmsccontent.veltabex.search

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.playback.StreamServiceManager
import app.veltabex.VeltabexApi
import app.resources3.ResourceUtils
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.view.LPMSSearchHistoryFootView
import com.zentalia.view.LPMSSearchHistoryHeaderView
import com.galsaza.AudioPro.R
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.model.veltabex.search.SearchMainItem
import com.galsaza.model.veltabex.search.SearchResult
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexLocalSearchHistoryUtil
import k7.HeaderAdapter
import p9.ThreadUtils2
import cynolin.CynoLinAdapter
import v4.AppContext
import java.util.Observable

class FragCynoLin : FragVeltabexBase(), View.OnTouchListener {
    private var backView: View? = null
    private var clearView: View? = null
    private var emptyView: TextView? = null
    private var historyAdapter: CynoLinAdapter? = null
    private var historyFootView: View? = null
    private var historyRecyclerView: LPRecyclerView? = null
    private var historyWrapperAdapter: HeaderAdapter? = null
    /**
     * Trimmed search text. Null or empty puts the screen in history mode, and both the handler and
     * doSearch skip the request.
     */
    private var keyword: String? = null
    /**
     * When true, the next doSearch appends a page at offset equal to the current result count
     * instead of starting from zero.
     */
    private var loadingMore = false
    private var radioAlbums: RadioButton? = null
    private var radioArtists: RadioButton? = null
    private var radioGroup: RadioGroup? = null
    private var radioPlaylists: RadioButton? = null
    private var radioTop: RadioButton? = null
    private var radioTracks: RadioButton? = null
    private var resultAdapter: CynoLinAdapter? = null
    private var resultContainer: View? = null
    private var resultRecyclerView: LPRecyclerView? = null
    private var resultWrapperAdapter: HeaderAdapter? = null
    private var searchEdit: EditText? = null
    /**
     * Set by the handler before a fresh search and cleared by refreshResults. While it is set,
     * another search message skips the loading view.
     */
    private var searchInProgress = false
    private var searchResult: SearchResult? = null
    /**
     * Starts at 3, the Artists code, which is also the fallback for an unknown tab id.
     */
    private var searchType = 3
    private var tipsText: TextView? = null
    private var tipsView: View? = null
    private val MSG_SEARCH = 33
    /**
     * Carries both the debounced MSG_SEARCH messages and every posted view update, so these run in
     * one ordered main-thread queue.
     */
    private val handler11: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SEARCH) {
                // A message that arrives after the text was cleared does nothing.
                if (keyword.isNullOrEmpty()) {
                    return
                }
                // A search is already running, so this reissues the request without showing the
                // loading view again or resetting loadingMore.
                if (searchInProgress) {
                    doSearch()
                    return
                }
                showLoadingView()
                searchInProgress = true
                loadingMore = false
                doSearch()
            }
        }
    }

    private val scrollListener: LPRecyclerView.LScrollListener = object : LPRecyclerView.LScrollListener {
        override fun onScrolled(dx: Int, dy: Int) {
        }

        override fun onScrollStateChanged(scrollState: Int) {
            // Hides the keyboard as soon as the user starts dragging either list.
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                ThreadUtils2.hideSoftInput(activity)
            }
        }

        override fun onScrollUp() {
        }

        override fun onScrollDown() {
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_veltabex_search

    override fun onAnimationFinished() {
        // Waits 100 ms after the enter animation before focusing the field and showing the
        // keyboard.
        handler11.postDelayed({ showKeyboard() }, 100L)
    }

    /**
     * Consumes every touch on the root view set in onViewCreated, so touches do not fall through
     * to whatever lies beneath this fragment.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true

    /**
     * Every call here is null-safe, so a listener is attached only if initView has already
     * assigned its view, including the history footer created there.
     */
    override fun bindSlots() {
        backView?.setOnClickListener { v -> onBackClick(v) };
        searchEdit?.setOnEditorActionListener { v, actionId, event -> onEditorAction(v, actionId, event) };
        searchEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button follows whether the text is empty as each character is typed.
                refreshClearButton(charSequence.length == 0)
            }
            override fun afterTextChanged(editable: Editable) {
                onKeywordChanged(editable.toString())
            }
        });
        // Load-more on the result list bypasses the handler and appends the next page directly.
        resultRecyclerView?.setOnLoadMoreListener { onLoadMore() };
        radioGroup?.setOnCheckedChangeListener { g, id -> onRadioChecked(g, id) };
        clearView?.setOnClickListener { v -> onClearClick(v) };
        historyFootView?.setOnClickListener { v -> onClearHistoryClick(v) };
        resultRecyclerView?.setLScrollListener(scrollListener);
        historyRecyclerView?.setLScrollListener(scrollListener)
    }

    override fun initView() {
        backView = cview.findViewById(R.id.veltabex_header_back)
        searchEdit = cview.findViewById<View>(R.id.veltabex_search_ed) as EditText?
        clearView = cview.findViewById(R.id.veltabex_search_del)
        emptyView = cview.findViewById<View>(R.id.empty_dec) as TextView?
        tipsView = cview.findViewById(R.id.veltabex_search_tips)
        tipsText = cview.findViewById<View>(R.id.vsearch_tips) as TextView?
        resultContainer = cview.findViewById(R.id.veltabex_search_result_container)
        radioGroup = cview.findViewById<View>(R.id.veltabex_radio_group) as RadioGroup?
        radioTop = cview.findViewById<View>(R.id.veltabex_radio_one) as RadioButton?
        radioArtists = cview.findViewById<View>(R.id.veltabex_radio_two) as RadioButton?
        radioAlbums = cview.findViewById<View>(R.id.veltabex_radio_three) as RadioButton?
        radioTracks = cview.findViewById<View>(R.id.veltabex_radio_four) as RadioButton?
        radioPlaylists = cview.findViewById<View>(R.id.veltabex_radio_five) as RadioButton?
        resultRecyclerView = cview.findViewById<View>(R.id.frag_veltabex_search_result_rv) as LPRecyclerView?
        val searchAdapter = CynoLinAdapter(this, false)
        resultAdapter = searchAdapter
        // Both lists are wrapped in a HeaderAdapter, and change notifications go to the wrapper
        // rather than the inner adapter.
        val wrapperAdapter = HeaderAdapter(searchAdapter)
        resultWrapperAdapter = wrapperAdapter
        resultRecyclerView?.setLayoutManager(LinearLayoutManager(AppContext.context))
        resultRecyclerView?.setAdapter(resultWrapperAdapter)
        resultRecyclerView?.setPullRefreshEnabled(false)
        historyRecyclerView = cview.findViewById<View>(R.id.frag_veltabex_search_history_rv) as LPRecyclerView?
        val historySearchAdapter = CynoLinAdapter(this, true)
        historyAdapter = historySearchAdapter
        val historyHeaderAdapter = HeaderAdapter(historySearchAdapter)
        historyWrapperAdapter = historyHeaderAdapter
        historyRecyclerView?.setLayoutManager(LinearLayoutManager(context))
        historyRecyclerView?.setAdapter(historyWrapperAdapter)
        // Only the history list gets a header and a footer. The footer clears the stored history
        // when clicked.
        historyWrapperAdapter?.addHeaderView(LPMSSearchHistoryHeaderView(AppContext.context))
        val lPMSSearchHistoryFootView = LPMSSearchHistoryFootView(AppContext.context)
        historyFootView = lPMSSearchHistoryFootView
        historyWrapperAdapter?.addFooterView(lPMSSearchHistoryFootView)
        historyRecyclerView?.setPullRefreshEnabled(false)
        tipsText?.setText(ResourceUtils.getString("search_Find_your_favorite_music"))
        radioTop?.setText(ResourceUtils.getString("Top"))
        radioArtists?.setText(ResourceUtils.getString("veltabex_Artists"))
        radioAlbums?.setText(ResourceUtils.getString("veltabex_Albums"))
        radioTracks?.setText(ResourceUtils.getString("veltabex_Tracks"))
        radioPlaylists?.setText(ResourceUtils.getString("veltabex_Playlists"))
        // The Top tab is offered only when the service reports version at least "1.2". Otherwise
        // it is hidden and Artists is selected, which also sets searchType to 3.
        if (StreamServiceManager.isServiceVersionAtLeast("1.2")) {
            radioTop?.let {
                val id = it.id
                setSearchTypeById(id)
                radioGroup?.check(id)
            }
        } else {
            radioTop?.visibility = View.GONE
            radioArtists?.let {
                val id = it.id
                setSearchTypeById(id)
                radioGroup?.check(id)
            }
        }
        VeltabexLocalSearchHistoryUtil.initLocalSearchHistory(this)
        initPageView(cview)
    }

    private fun onBackClick(view: View?) {
        ThreadUtils2.hideSoftInput(activity)
        FragmentNavigator.popFragmentBackStack(this)
    }

    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Other IME actions return false so the default handling still applies.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false
        }
        if (!this.keyword.isNullOrEmpty()) {
            ThreadUtils2.hideSoftInput(activity)
            // A 1 ms delay replaces any pending 500 ms debounce, so the search runs almost at
            // once.
            scheduleSearch(1L)
        }
        return true
    }

    private fun onKeywordChanged(text: String?) {
        // Null becomes empty and whitespace is trimmed, e.g. "  abc " becomes "abc" and "   "
        // becomes "".
        this.keyword = text?.trim() ?: ""
        if (this.keyword.isNullOrEmpty()) {
            // An empty keyword drops the old results. Passing true also dismisses any loading
            // view.
            this.searchResult = null
            refreshResults(true)
        }
        refreshHistory()
        // Each keystroke cancels the previous message, so typing "abc" quickly sends one search
        // 500 ms after the last key. For an empty keyword the message is still queued, but the
        // handler discards it.
        scheduleSearch(500L)
    }

    private fun onLoadMore() {
        // Example: with 50 items shown, the request uses offset 50 and asks for 50 more.
        searchInProgress = false
        loadingMore = true
        doSearch()
    }

    private fun onRadioChecked(group: RadioGroup, checkedId: Int) {
        setSearchTypeById(checkedId)
        // Passing false re-filters the existing searchResult for the new tab without a new request
        // and without touching the loading view.
        refreshResults(false)
    }

    private fun onClearClick(view: View?) {
        // This goes through the TextWatcher, so it runs the same path as typing an empty keyword.
        searchEdit?.setText("")
    }

    private fun onClearHistoryClick(view: View?) {
        VeltabexLocalSearchHistoryUtil.clearHistory()
        refreshHistory()
    }

    fun showKeyboard() {
        refreshHistory()
        searchEdit?.requestFocus()
        val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
        // The keyboard is requested only when the system manager reports itself active.
        if (manager is InputMethodManager && manager.isActive) {
            manager.showSoftInput(searchEdit, 0)
        }
    }

    fun refreshHistory() {
        handler11.post {
            // With a keyword, the result area is shown, and the tips view stays visible only until
            // a searchResult exists.
            if (!this@FragCynoLin.keyword.isNullOrEmpty()) {
                if (this@FragCynoLin.searchResult == null) {
                    this@FragCynoLin.tipsView?.visibility = View.VISIBLE
                } else {
                    this@FragCynoLin.tipsView?.visibility = View.GONE
                }
                this@FragCynoLin.resultContainer?.visibility = View.VISIBLE
                this@FragCynoLin.historyRecyclerView?.visibility = View.GONE
                return@post
            }
            this@FragCynoLin.showEmptyView5(false)
            val historyList = VeltabexLocalSearchHistoryUtil.getHistory()
            // With no keyword and saved history, only the history list is shown. With no history,
            // the tips view is shown instead.
            if (historyList != null && !historyList.isEmpty()) {
                this@FragCynoLin.tipsView?.visibility = View.GONE
                this@FragCynoLin.resultContainer?.visibility = View.GONE
                this@FragCynoLin.historyRecyclerView?.visibility = View.VISIBLE
                this@FragCynoLin.historyAdapter?.setItems(historyList)
                this@FragCynoLin.historyWrapperAdapter?.notifyDataSetChanged()
                return@post
            }
            this@FragCynoLin.resultContainer?.visibility = View.VISIBLE
            this@FragCynoLin.tipsView?.visibility = View.VISIBLE
            this@FragCynoLin.historyRecyclerView?.visibility = View.GONE
        }
    }

    // Maps the checked tab to the search type code passed to SearchResult
    private fun setSearchTypeById(id: Int) {
        // The codes are 0 for Top, 3 for Artists, 2 for Albums, 5 for Tracks and 1 for Playlists.
        // The same code is passed to getData and loadMoreEnable.
        searchType = when (id) {
            radioTop?.id -> 0
            radioArtists?.id -> 3
            radioAlbums?.id -> 2
            radioTracks?.id -> 5
            radioPlaylists?.id -> 1
            else -> 3
        }
    }

    fun refreshResults(onFinished: Boolean) {
        handler11.post {
            // Clearing the flag means the next search message shows the loading view again.
            searchInProgress = false
            if (onFinished) {
                dismissLoadingView()
                resultRecyclerView?.refreshComplete(0)
            }
            resultAdapter?.setItems(searchResult?.getData(searchType))
            // Load-more is enabled only when the result reports more data for the current type. A
            // null result disables it.
            resultRecyclerView?.setLoadMoreEnabled(searchResult?.loadMoreEnable(searchType) == true)
            resultWrapperAdapter?.notifyDataSetChanged()
            // An empty list asks for the "No results" view, but showEmptyView5 shows it only while
            // the tips view is hidden.
            showEmptyView5((resultAdapter?.itemCount ?: 0) <= 0)
        }
    }

    private fun doSearch() {
        var offset: Int
        if (keyword.isNullOrEmpty()) {
            return
        }
        showEmptyView5(false)
        resultRecyclerView?.requestLayout()
        historyRecyclerView?.visibility = View.GONE
        tipsView?.visibility = View.GONE
        // A fresh search starts at offset 0, and an append starts after the items already listed.
        if (loadingMore) {
            offset = resultAdapter?.itemCount ?: 0
        } else {
            offset = 0
        }
        // The query and append flag are captured so the callbacks can drop replies for an outdated
        // keyword and still know whether this call was an append.
        val targetQuery = keyword ?: return
        val appending = loadingMore
        // Pages hold 50 items.
        VeltabexApi.search(offset, 50, targetQuery, object : VeltabexApi.SearchCallback {
            override fun onFailure(e: Throwable?, code: Int) {
                // A reply for a keyword the user has since changed is ignored and triggers no
                // refresh.
                if (!TextUtils.equals(keyword, targetQuery)) {
                    return
                }
                // A failed fresh search clears the results, while a failed append keeps what is
                // already listed.
                if (!appending) {
                    searchResult = null
                }
                refreshResults(true)
            }

            override fun onSuccess(result: List<*>?) {
                if (!TextUtils.equals(keyword, targetQuery)) {
                    return
                }
                // Only the first element is used, and only when it is a SearchMainItem. Otherwise
                // searchResult is left as it was, but the list is still refreshed.
                val item = result?.firstOrNull()
                if (item is SearchMainItem) {
                    if (appending) {
                        // The append goes into the existing result. If searchResult is null at
                        // this point, nothing is added.
                        searchResult?.addData(item)
                    } else {
                        val newResult = SearchResult()
                        newResult.setResult(item)
                        searchResult = newResult
                    }
                }
                refreshResults(true)
            }
        })
    }

    private fun scheduleSearch(delayMillis: Long) {
        // Removing the pending message keeps at most one search queued, which is what makes the
        // delay act as a debounce.
        if (handler11.hasMessages(MSG_SEARCH)) {
            handler11.removeMessages(MSG_SEARCH)
        }
        handler11.sendEmptyMessageDelayed(MSG_SEARCH, delayMillis)
    }

    private fun showEmptyView5(show: Boolean) {
        handler11.post {
            // The empty message appears only when tips are hidden, so the two never show together.
            if (show && this@FragCynoLin.tipsView?.visibility == View.GONE) {
                this@FragCynoLin.emptyView?.setText(ResourceUtils.getString("veltabex_No_Results"))
                this@FragCynoLin.emptyView?.visibility = View.VISIBLE
                return@post
            }
            this@FragCynoLin.emptyView?.visibility = View.GONE
        }
    }

    // The clear button is hidden while the search text is empty
    private fun refreshClearButton(textEmpty: Boolean) {
        clearView?.visibility = if (textEmpty) View.GONE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requestLayout()
        // Registers this fragment as the root view's touch listener.
        view.setOnTouchListener(this)
    }

    override fun update(observable: Observable?, data: Any?) {
        super.update(observable, data)
        // When a fragment-hide menu message arrives, the result list is rebound on the main
        // thread.
        if (data is MessageMenuObject && data.type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler11.post { resultWrapperAdapter?.notifyDataSetChanged() }
        }
    }
}
