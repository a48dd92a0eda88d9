/*
 * Runs a search screen with two lists: a history list built from locally stored searches and a
 * result list for the type picked in a radio group of artists, tracks and genre stations. Each
 * edit stores a trimmed keyword, and scheduleHistoryRefresh then switches between the history list
 * and the history labels. The IME search action calls submitSearch, which shows a loading view and
 * passes the keyword to PandoraService.search. Result redraws, empty hints and history refreshes
 * are posted to a main-looper Handler, so they run later on the UI thread in the order they were
 * posted.
 */
package com.zentalia.lpmspandoraui.page

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmspandoraui.utils.PandoraLocalSearchHistoryUtil
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.view.LPMSSearchHistoryFootView
import com.zentalia.view.LPMSSearchHistoryHeaderView
import k7.HeaderAdapter
import p9.ThreadUtils2
import pandora.service.PandoraService
import app.callback6.FailureCallback
import v4.AppContext
import v6.IdRes
import v6.LayoutRes
import res.StringRes
import w6.PandoraPlayAdapter

open class FragmentPandoraSearch : FragmentPandoraBase() {

    private var adapter: PandoraPlayAdapter? = null
    private var wrapperAdapter: HeaderAdapter? = null
    private var recyclerView: LPRecyclerView? = null
    private var mBackView: View? = null
    private var mSearchEt: EditText? = null
    private var mDeleteView: View? = null
    private var mHistoryListTv: View? = null
    private var mHistoryLabelTv: View? = null
    private var mGroup: RadioGroup? = null
    private var mArtistsRb: RadioButton? = null
    private var mTracksRb: RadioButton? = null
    private var mGenreStationsRb: RadioButton? = null
    private var mSearchAdapter: PandoraPlayAdapter? = null
    private var mWrapperAdapter: HeaderAdapter? = null
    private var mSearchListView: LPRecyclerView? = null
    /**
     * Trimmed text of the search field; never null, and empty when the field holds only
     * whitespace.
     */
    private var mKeyword: String = ""
    /**
     * Bound to the main looper, so every posted block runs on the UI thread even when it is posted
     * from another thread.
     */
    private val mUiHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Search type code kept in step with the radio group by updateSearchType; it starts at 3, the
     * Artists code.
     */
    private var searchType: Int = 3
    private var mHistoryFootView: View? = null

    override fun getLayoutId() = LayoutRes.fragment_lpms_pandora_search

    /**
     * Focuses the field and opens the soft keyboard only when the input method manager reports
     * itself active; with no attached activity nothing happens.
     */
    override fun loadData() {
        mSearchEt?.requestFocus()
        activity?.let {
            val manager = it.getSystemService(Context.INPUT_METHOD_SERVICE)
            if (manager != null && manager is InputMethodManager) {
                if (manager.isActive) {
                    manager.showSoftInput(mSearchEt, 0)
                }
            }
        }
    }

    override fun initListeners() {
        mBackView?.setOnClickListener {
            ThreadUtils2.hideKeyboard(activity)
            FragmentNavigator.popFragmentBackStack(this)
        }

        // Consumes only the IME search action; other actions return false so the editor's default
        // handling still runs.
        mSearchEt?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        mSearchEt?.addTextChangedListener(object : TextWatcher {
            // Each edit re-trims the keyword and refreshes the history area, so the visible list
            // follows the current text.
            override fun afterTextChanged(s: Editable) {
                setKeyword(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Passes true for an empty field, which hides the delete control; any text shows
                // it.
                setClearVisible(s.isEmpty())
            }
        })

        // Changing the type stores the new code and clears the result list without starting a new
        // search.
        mGroup?.setOnCheckedChangeListener { _, checkedId: Int ->
            updateSearchType(checkedId)
            postResults(false)
        }

        mDeleteView?.setOnClickListener { mSearchEt?.setText("") }

        // After clearing, the history is read again so the list or its labels reflect the empty
        // store.
        mHistoryFootView?.setOnClickListener {
            PandoraLocalSearchHistoryUtil.clearHistory()
            scheduleHistoryRefresh()
        }

        mSearchListView?.setLScrollListener(scrollListener)
        recyclerView?.setLScrollListener(scrollListener)
    }

    override fun initViews() {
        recyclerView = rootView.findViewById(IdRes.mRvSongList)
        val historyAdapter = PandoraPlayAdapter(this)
        adapter = historyAdapter
        // Only the history adapter shows delete buttons; the result adapter created below keeps
        // its default.
        historyAdapter.showDeleteButtons = true

        wrapperAdapter = HeaderAdapter(historyAdapter)
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
        recyclerView?.setAdapter(wrapperAdapter)
        wrapperAdapter?.addHeaderView(LPMSSearchHistoryHeaderView(AppContext.context))
        val footView = LPMSSearchHistoryFootView(AppContext.context)
        mHistoryFootView = footView
        wrapperAdapter?.addFooterView(footView)
        recyclerView?.setPullRefreshEnabled(false)

        mBackView = rootView.findViewById(IdRes.mIvMyPicBack)
        mSearchEt = rootView.findViewById(IdRes.mSearchEt)
        mDeleteView = rootView.findViewById(IdRes.mIvDeleteEt)
        mHistoryListTv = rootView.findViewById(IdRes.mTvHistoryTitle)
        mGroup = rootView.findViewById(IdRes.mRGroup)
        mArtistsRb = rootView.findViewById(IdRes.artists)
        mTracksRb = rootView.findViewById(IdRes.tracks)
        mGenreStationsRb = rootView.findViewById(IdRes.genreStations)

        mHistoryLabelTv = rootView.findViewById(IdRes.mTvHistory)
        mSearchListView = rootView.findViewById(IdRes.mSearchListView)
        // The empty-text view becomes the tip target used by showTip in showEmptyHint and
        // submitSearch.
        setTipView(rootView.findViewById(IdRes.mEmptyTv))

        val searchAdapter = PandoraPlayAdapter(this)
        mSearchAdapter = searchAdapter
        mWrapperAdapter = HeaderAdapter(searchAdapter)
        mSearchListView?.setLayoutManager(LinearLayoutManager(AppContext.context))
        mSearchListView?.setAdapter(mWrapperAdapter)
        mSearchListView?.setLoadMoreEnabled(false)
        mSearchListView?.setPullRefreshEnabled(false)

        mArtistsRb?.text = "Artists"
        mTracksRb?.text = "Tracks"
        mGenreStationsRb?.text = "GenreStations"
        // Artists is the default: its id sets type 3 and is checked in the group; if the button is
        // missing, neither happens.
        val defaultId = mArtistsRb?.id
        defaultId?.let {
            updateSearchType(it)
            mGroup?.check(it)
        }

        // The history utility gets this fragment before the first refresh reads its list.
        PandoraLocalSearchHistoryUtil.initLocalSearchHistory(this)
        scheduleHistoryRefresh()
    }

    // Maps the checked radio button to a search type code; anything unknown falls back to 3.
    private fun updateSearchType(checkedId: Int?) {
        searchType = when (checkedId) {
            mArtistsRb?.id -> 3
            mGenreStationsRb?.id -> 4
            mTracksRb?.id -> 5
            else -> 3
        }
    }

    private val scrollListener = object : LPRecyclerView.LScrollListener {
        override fun onScrollDown() {}

        // Only state 1 hides the keyboard; other states and scroll events are ignored.
        override fun onScrollStateChanged(state: Int) {
            if (state == 1) {
                ThreadUtils2.hideKeyboard(activity)
            }
        }

        override fun onScrolled(dx: Int, dy: Int) {}

        override fun onScrollUp() {}
    }

    private fun setKeyword(word: String?) {
        // Null becomes empty; for example "  rock " becomes "rock", and "   " becomes empty, which
        // clears the results below.
        mKeyword = word?.trim() ?: ""
        if (mKeyword.isEmpty()) {
            postResults(false)
        }
        scheduleHistoryRefresh()
    }

    private fun showEmptyHint(empty: Boolean) {
        mUiHandler.post {
            // The empty-search tip shows only when the list was empty and the history label is
            // hidden; otherwise the tip is cleared.
            if (empty && mHistoryLabelTv?.visibility == View.GONE) {
                showTip(true, AppContext.getString(StringRes.lpms_pandora_search_empty))
            } else {
                showTip(false, "")
            }
        }
    }

    /**
     * A reset also ends loading and the refresh state; the result adapter's data is then replaced
     * with an empty list, and the empty hint is decided from its item count in a further posted
     * block.
     */
    fun postResults(reset: Boolean) {
        mUiHandler.post {
            if (reset) {
                dismissLoadingView()
                mSearchListView?.refreshComplete(0)
            }

            mSearchAdapter?.data = ArrayList()
            mWrapperAdapter?.notifyDataSetChanged()

            showEmptyHint(mSearchAdapter?.itemCount == 0)
        }
    }

    fun scheduleHistoryRefresh() {
        mUiHandler.post {
            // A non-empty keyword hides the history list and shows its labels; an empty one clears
            // the tip and shows stored history if any exists.
            if (!TextUtils.isEmpty(mKeyword)) {
                mHistoryListTv?.visibility = View.VISIBLE
                mHistoryLabelTv?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
            } else {
                showEmptyHint(false)
                val list = PandoraLocalSearchHistoryUtil.toPlayMusicList()
                // A null list means nothing is stored, so the labels show and the list is hidden;
                // otherwise the whole history becomes a single adapter item.
                if (list != null) {
                    mHistoryListTv?.visibility = View.GONE
                    mHistoryLabelTv?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                    adapter?.data = arrayListOf<LPPlayMusicList>(list)
                    wrapperAdapter?.notifyDataSetChanged()
                } else {
                    mHistoryLabelTv?.visibility = View.VISIBLE
                    mHistoryListTv?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                }
            }
        }
    }

    private fun setClearVisible(visible: Boolean) {
        mDeleteView?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    private fun submitSearch() {
        // Because the keyword is trimmed, whitespace-only input is ignored here and no loading
        // view appears.
        if (TextUtils.isEmpty(mKeyword)) return
        showTip(false, "")
        mSearchListView?.requestLayout()
        ThreadUtils2.hideKeyboard(activity)
        // Hides the history list and label before loading so they do not show under the loading
        // view.
        recyclerView?.visibility = View.GONE
        mHistoryLabelTv?.visibility = View.GONE
        showLoadingView()

        searchRemote()
    }

    private fun searchRemote() {
        if (!TextUtils.isEmpty(mKeyword)) {
            // Only the failure path is handled here; it posts a reset, which ends loading and
            // shows the empty tip if the history label is hidden.
            PandoraService.search(mKeyword, object : FailureCallback {
                override fun onError(failure: Exception?) {
                    clearSearchResult(null)
                    postResults(true)
                }
            })
        } else {
            postResults(true)
        }
    }

    private fun clearSearchResult(myMusicBean: Any?) {
    }
}
