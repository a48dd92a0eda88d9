/*
 * Runs a Spotify search screen: typed text is trimmed and debounced for 500 ms through the
 * main-looper handler, then searched for the chosen result type. A locally stored history list is
 * shown only while the box is empty. A search goes from performSearch through the result list's
 * refresh listener into requestSearch, and the request callbacks end in onSearchResult. Load-more
 * reuses that path with the next-page URL taken from the last result header. pageIndex,
 * loadingMore and nextPageToken are shared between these steps, and list updates are posted to the
 * main looper so they run on the main thread.
 */
package com.zentalia.lpmsspotifyui.page

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult
import com.zentalia.lpmsspotifyui.utils.SpotifyLocalSearchHistoryUtil
import com.zentalia.view.LPMSSearchHistoryFootView
import com.zentalia.view.LPMSSearchHistoryHeaderView
import res.ids.SpotifyService
import app.callback.StringResultCallback
import res.SpotifyLayouts
import res.SpotifyStrings
import res.SpotifyViewIds
import spotify.ui.adapter.SpotifyPlayListAdapter
import k7.HeaderAdapter
import spotify.callback.SpotifyItemListener
import api.SpotifyUrls
import spotify.ui.listener.ClickListenerAdapter
import p9.ThreadUtils2
import v4.AppContext
import java.lang.Exception

/**
 * Spotify 搜索页
 */
public open class FragSpotifySearch : BaseFragment(), LPDeviceMediaInfoObservable {

    /**
     * The what value of the delayed message that starts a search; removing any queued one before
     * each new send keeps only the last keystroke's search pending.
     */
    private val debounceMessageId: Int = 20
    private var keyword: String? = null
    private var searchType: String? = null
    /**
     * Counts searches sent and not yet handled. performSearch and load-more each add one;
     * onSearchResult sets it to 1 and asks again when it finds more than one, and sets it to 0
     * otherwise.
     */
    private var pageIndex: Int = 0
    private val pageSize: Int = 20
    /**
     * True while the request in flight is a next-page fetch; it selects the next-page URL in
     * requestSearch and append-versus-replace in onSearchResult.
     */
    private var loadingMore: Boolean = false
    /**
     * URL of the next result page read from the last SpotifyHeader, or null; load-more is enabled
     * only while it is non-empty.
     */
    private var nextPageToken: String? = null
    private var resultList: LPRecyclerView? = null
    private var historyList: LPRecyclerView? = null
    /**
     * The header adapters wrap the data adapters below with header and footer rows, and change
     * notifications go to these wrappers.
     */
    private var resultAdapter: HeaderAdapter? = null
    private var historyAdapter: HeaderAdapter? = null
    private var resultDataAdapter: SpotifyPlayListAdapter? = null
    private var historyDataAdapter: SpotifyPlayListAdapter? = null
    private var backButton: View? = null
    private var emptyView: View? = null
    private var clearButton: View? = null
    private var historyFootView: View? = null
    private var typeRadioGroup: RadioGroup? = null
    private var trackRadio: RadioButton? = null
    private var artistRadio: RadioButton? = null
    private var playlistRadio: RadioButton? = null
    private var albumRadio: RadioButton? = null
    private var showRadio: RadioButton? = null
    private var episodeRadio: RadioButton? = null
    private var searchEditText: EditText? = null

    /**
     * Shared by both lists: a click removes the item from history, a long press adds it, and each
     * then redraws the history view.
     */
    private val adapterListener: SpotifyItemListener = object : SpotifyItemListener {
        override fun onItemClick(item: SpotifyPlayItem?) {
            SpotifyLocalSearchHistoryUtil.removeFromHistory(item)
            refreshHistory()
        }

        override fun onItemLongClick(item: SpotifyPlayItem?) {
            SpotifyLocalSearchHistoryUtil.addToHistory(item)
            refreshHistory()
        }

        override fun onQuery(playlistId: String) {
        }

        // Posted so the result list refresh runs on the main thread.
        override fun onRefresh() {
            handler.post { resultList?.refresh() }
        }
    }

    /**
     * Maps a checked radio id to the type string sent in the search URL; an id matching none of
     * the six buttons leaves the previous type in place.
     */
    private fun selectSearchType(checkedId: Int?) {
        when (checkedId) {
            trackRadio?.id -> searchType = "track"
            artistRadio?.id -> searchType = "artist"
            playlistRadio?.id -> searchType = "playlist"
            albumRadio?.id -> searchType = "album"
            showRadio?.id -> searchType = "show"
            episodeRadio?.id -> searchType = "episode"
        }
    }

    private fun buildPlayItem(): SpotifyPlayItem {
        val item: SpotifyPlayItem = SpotifyPlayItem()
        // The title is the localized search title plus the type, for example "<title>-album" when
        // the album button is checked.
        item.trackName = (AppContext.getString(SpotifyStrings.searchTitle) + "-" + searchType)
        item.itemLayoutType = "Normal List"
        return item
    }

    private fun requestSearch() {
        // A next-page request uses the stored next URL as it is, while a new search builds a URL
        // at offset 0 with pageSize 20 for the current keyword and type.
        val url: String = if (loadingMore) {
            nextPageToken ?: ""
        } else {
            SpotifyUrls.buildSearchUrl(keyword, searchType, 0, pageSize)
        }

        SpotifyService.getRequest(url, object : StringResultCallback {
            override fun onSuccess(s: String?) {
                // A body that fails to parse is sent to onError, so both outcomes end in
                // onSearchResult, with null on failure.
                val result: SpotifyRequestResult? = JsonUtils.fromJson(s, SpotifyRequestResult::class.java)
                if (result != null) {
                    onSearchResult(result.getLPPlayMusicList(buildPlayItem()))
                } else {
                    onError(Exception(s))
                }
            }

            override fun onError(e: Exception?) {
                onSearchResult(null)
            }
        })
    }

    /**
     * 播放队列或曲目变化时刷新列表
     */
    override fun updateMediaInfo(notification: LPNotification) {
        when {
            notification.type == LPNotificationType.CURRENT_QUEUE_CHANGED -> {
                // Queue changes only repaint the lists when the active source name equals
                // "ZentaliaSpotify", ignoring case. Track source and metadata changes always
                // repaint.
                if ("ZentaliaSpotify".equals(AppContext.sourceName, ignoreCase = true)) {
                    handler.post {
                        historyAdapter?.notifyDataSetChanged()
                        resultAdapter?.notifyDataSetChanged()
                    }
                }
            }
            notification.type == LPNotificationType.TRACK_SOURCE_CHANGED ||
            notification.type == LPNotificationType.META_DATA_CHANGED -> {
                // Posted so the adapters are notified on the main thread, whatever thread sent the
                // notification.
                handler.post {
                    historyAdapter?.notifyDataSetChanged()
                    resultAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Empty or whitespace-only text only redraws the history. An already queued search message
     * stays queued, but performSearch then returns early because the keyword is empty.
     */
    private fun applyKeyword(s: String) {
        keyword = s.trim()
        refreshHistory()
        if (!keyword.isNullOrEmpty()) {
            if (handler.hasMessages(debounceMessageId)) {
                handler.removeMessages(debounceMessageId)
            }
            handler.sendEmptyMessageDelayed(debounceMessageId, 500)
        }
    }

    /**
     * Runs on the main thread. Any keyword hides the history list; with no keyword, the list is
     * shown only when stored history exists.
     */
    private fun refreshHistory() {
        handler.post {
            if (!keyword.isNullOrEmpty()) {
                historyList?.visibility = View.GONE
                return@post
            }

            val history: LPPlayMusicList? = SpotifyLocalSearchHistoryUtil.getHistoryMusicList()
            if (history != null) {
                historyList?.visibility = View.VISIBLE
                // The whole history is set as a single list entry.
                historyDataAdapter?.setData(listOf(history))
                historyAdapter?.notifyDataSetChanged()
            } else {
                historyList?.visibility = View.GONE
            }
        }
    }

    /**
     * Clears the tip and empty view, counts one more outstanding search, and triggers the result
     * list refresh, whose listener calls requestSearch.
     */
    private fun performSearch() {
        if (keyword.isNullOrEmpty()) return
        showTip(false, "")
        resultList?.requestLayout()
        emptyView?.visibility = View.GONE
        pageIndex++
        resultList?.refresh()
    }

    private fun setClearButtonVisible(empty: Boolean) {
        clearButton?.visibility = if (empty) View.GONE else View.VISIBLE
    }

    /**
     * Main-looper handler used both for the debounce message and for posting UI work from
     * callbacks.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == debounceMessageId) {
                performSearch()
            }
        }
    }

    override fun loadData() {}

    override fun initListeners() {
        backButton?.setOnClickListener {
            ThreadUtils2.hideSoftKeyboard(activity)
            FragmentNavigator.popFragmentBackStack(this)
        }

        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                setClearButtonVisible(charSequence.isEmpty())
            }
            override fun afterTextChanged(editable: Editable) {
                applyKeyword(editable.toString())
            }
        })

        resultList?.setOnRefreshListener {
            // A refresh runs the search again from its first page.
            loadingMore = false
            requestSearch()
        }

        // Counting the fetch in pageIndex sends its answer through the normal branch of
        // onSearchResult: 0 becomes 1, which is not above 1.
        resultList?.setOnLoadMoreListener {
            loadingMore = true
            pageIndex++
            requestSearch()
        }

        typeRadioGroup?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
                selectSearchType(checkedId)
                // A type change resets the list and clears old results before searching again with
                // the same keyword; with no keyword, only the clearing happens.
                resultList?.layoutManager = LinearLayoutManager(context)
                resultList?.adapter = resultAdapter
                resultDataAdapter?.setData(null)
                resultAdapter?.notifyDataSetChanged()
                performSearch()
            }
        })

        clearButton?.setOnClickListener {
            // Setting empty text goes through the TextWatcher, which hides the clear button and
            // shows the history again.
            searchEditText?.setText("")
        }

        // The history footer deletes all stored history, then redraws the list.
        historyFootView?.setOnClickListener {
            SpotifyLocalSearchHistoryUtil.clearHistory()
            refreshHistory()
        }
    }

    override fun initViews() {
        val view: View = rootView
        historyList = view.findViewById(SpotifyViewIds.historyList)
        historyDataAdapter = SpotifyPlayListAdapter(
            ClickListenerAdapter(this, adapterListener),
            true
        )
        // Header and footer views are added to the wrapper so they sit around the history items;
        // the footer doubles as the clear-history button.
        historyAdapter = HeaderAdapter(historyDataAdapter)
        historyList?.layoutManager = LinearLayoutManager(context)
        historyList?.adapter = historyAdapter
        historyAdapter?.addHeaderView(LPMSSearchHistoryHeaderView(AppContext.context))
        historyFootView = LPMSSearchHistoryFootView(AppContext.context)
        historyAdapter?.addFooterView(historyFootView)
        // The history list has no pull-to-refresh.
        historyList?.setPullRefreshEnabled(false)

        emptyView = view.findViewById(SpotifyViewIds.emptyView)
        resultList = view.findViewById(SpotifyViewIds.resultList)
        backButton = view.findViewById(SpotifyViewIds.backButton)
        searchEditText = view.findViewById(SpotifyViewIds.searchEditText)
        clearButton = view.findViewById(SpotifyViewIds.clearButton)
        typeRadioGroup = view.findViewById(SpotifyViewIds.typeRadioGroup)
        trackRadio = view.findViewById(SpotifyViewIds.trackRadio)
        artistRadio = view.findViewById(SpotifyViewIds.artistRadio)
        playlistRadio = view.findViewById(SpotifyViewIds.playlistRadio)
        albumRadio = view.findViewById(SpotifyViewIds.albumRadio)
        showRadio = view.findViewById(SpotifyViewIds.showRadio)
        episodeRadio = view.findViewById(SpotifyViewIds.episodeRadio)

        trackRadio?.text = AppContext.getString(SpotifyStrings.track)
        artistRadio?.text = AppContext.getString(SpotifyStrings.artist)
        playlistRadio?.text = AppContext.getString(SpotifyStrings.playlist)
        albumRadio?.text = AppContext.getString(SpotifyStrings.album)
        showRadio?.text = AppContext.getString(SpotifyStrings.show)
        episodeRadio?.text = AppContext.getString(SpotifyStrings.episode)

        setTipView(view.findViewById(SpotifyViewIds.tipView))
        // Track is the default type, and checking its button keeps the radio group in step with
        // searchType.
        selectSearchType(trackRadio?.id)
        trackRadio?.let { typeRadioGroup?.check(it.id) }

        resultDataAdapter = SpotifyPlayListAdapter(
            ClickListenerAdapter(this, adapterListener),
            true
        )
        resultAdapter = HeaderAdapter(resultDataAdapter)
        resultList?.layoutManager = LinearLayoutManager(context)
        resultList?.adapter = resultAdapter
        // Load-more stays off until a result carries a next-page URL.
        resultList?.setLoadMoreEnabled(false)

        // Stored history is loaded before the first redraw so the empty-box view can show it.
        SpotifyLocalSearchHistoryUtil.loadHistory()
        refreshHistory()
    }

    override fun getLayoutId(): Int {
        return SpotifyLayouts.fragSpotifySearch
    }

    /**
     * Handles each search answer on the main thread. Example: a search is sent (pageIndex 1) and
     * the type changes before it answers (pageIndex 2). The first answer sees 2, sets pageIndex to
     * 1 and requests again with the current keyword and type instead of showing stale results. A
     * later answer that sees 1 is shown and sets pageIndex to 0.
     */
    public fun onSearchResult(list: LPPlayMusicList?) {
        handler.post {
            if (pageIndex > 1) {
                pageIndex = 1
                loadingMore = false
                requestSearch()
            } else {
                pageIndex = 0
                // A new search drops the previous search's next page, so a failed one leaves
                // load-more off.
                if (!loadingMore) nextPageToken = null
                if (list != null) {
                    val header = list.header
                    // Only a SpotifyHeader supplies the next-page URL, and that header is also
                    // marked as a search result.
                    if (header is SpotifyHeader) {
                        nextPageToken = header.next
                        header.setSearchResult(true)
                    }
                }
                resultList?.setLoadMoreEnabled(!TextUtils.isEmpty(nextPageToken))
                // Next pages are appended to the list; a new search replaces it, and a null result
                // leaves it empty.
                if (loadingMore) {
                    resultDataAdapter?.appendItems(list)
                } else {
                    resultDataAdapter?.setData(listOfNotNull(list))
                }
                // The list is told how many items it now holds, and zero items also shows the
                // no-results tip.
                resultList?.refreshComplete(resultDataAdapter?.itemCount ?: 0)
                resultAdapter?.notifyDataSetChanged()
                if (resultDataAdapter?.itemCount == 0) {
                    showTip(true, AppContext.getString(SpotifyStrings.noResults))
                }
            }
        }
    }
}
