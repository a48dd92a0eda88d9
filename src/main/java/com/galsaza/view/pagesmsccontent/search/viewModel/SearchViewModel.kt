/*
 * Holds the search screen's state (key, numeric type, source) and turns a search into one RxJava
 * stream that all source searchers push into. startSearch first hands the key and type to the
 * shared SearchSource helper, then gives the same emitter to every searcher, so each can emit its
 * own result lists. Results are read back per source through getAllSearchResult, with
 * nasCacheResult as a fallback. History edits go through SearchHistoryManager, and each edit
 * republishes the full list on historyList so observers redraw.
 */
package com.galsaza.view.pagesmsccontent.search.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsdbkit.bean.ContentBean
import com.galsaza.action.unifiedsearch.source.jalsalin.JalsaLinSearchManager
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import com.galsaza.view.pagesmsccontent.search.utils.AmazonMusicSearch
import com.galsaza.view.pagesmsccontent.search.utils.SearchDeezer2
import com.galsaza.view.pagesmsccontent.search.utils.SearchHistoryManager
import com.galsaza.view.pagesmsccontent.search.utils.SearchPandora
import com.galsaza.view.pagesmsccontent.search.utils.SearchSoundCloud
import com.galsaza.view.pagesmsccontent.search.utils.SearchSource
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig
import com.galsaza.view.pagesmsccontent.search.utils.SearchTidal
import com.galsaza.view.pagesmsccontent.search.utils.StubSearch
import com.galsaza.view.pagesmsccontent.search.utils.TuneInSearchHelper
import com.galsaza.view.pagesmsccontent.search.utils.UnifiedSearchHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class SearchViewModel : ViewModel() {

    /**
     * Only used by getAllSearchResult, and only when the helper has no results for the current
     * source.
     */
    var nasCacheResult: List<SearchItem>? = null

    // Search types that get a larger buffer before results are emitted
    private val rareList: Array<Int> by lazy { arrayOf(4, 7, 8) }

    var searchKey: String = ""
    var searchType: Int = 3
    var searchSource: String = ""
    val historyList = MutableLiveData<List<ContentBean>>()

    /**
     * The default argument reads searchSource at call time; a source with no display name comes
     * back as its raw key.
     */
    fun getSourceTitle(source: String = searchSource): String {
        return SearchSourceConfig.getSourceDisplayNames()[source] ?: source
    }

    fun updateUserInfo() {
        // Runs in viewModelScope, so the refresh is cancelled once this ViewModel is cleared.
        viewModelScope.launch {
            JalsaLinSearchManager.getInstance().refreshAccount()
        }
    }

    fun addIntoSearchHistory(list: LPPlayMusicList) {
        SearchHistoryManager.add(list)
        // postValue delivers on the main thread, so these history methods may be called from any
        // thread; observers get the whole list again, not a delta.
        historyList.postValue(getSearchHistory())
    }

    fun clearSearchHistory() {
        SearchHistoryManager.clear()
        historyList.postValue(getSearchHistory())
    }

    fun getAllSearchResult(): List<SearchItem> {
        // If the helper has results, they win even when a cache exists; with no results and a null
        // cache, the empty list itself is returned.
        return SearchSource.helper.getSourceResults(searchSource).let {
            if (it.isNotEmpty()) {
                it
            } else {
                nasCacheResult ?: it
            }
        }
    }

    fun getSearchHistory(): List<ContentBean> {
        return SearchHistoryManager.getHistory()
    }

    fun isSearchAma(): Boolean {
        return searchSource == "amazon_music"
    }

    fun isSearchSong(): Boolean {
        return searchType == 5
    }

    fun removeSearchHistory(list: LPPlayMusicList?) {
        SearchHistoryManager.remove(list)
        historyList.postValue(getSearchHistory())
    }


    fun startSearch(): Flowable<List<SearchItem>> {
        // Types 4, 7 and 8 let a batch close after two emitted lists instead of one; every other
        // type closes after the first list.
        val maxRequestCount = if (searchType in rareList) 2 else 1
        return Flowable.create<List<SearchItem>>({ emitter ->
            SearchSource.helper.setSearchParams(searchKey, searchType)
            StubSearch.emitNothing(emitter)
            AmazonMusicSearch.search(emitter)
            TuneInSearchHelper.search(emitter)
            SearchTidal.searchTidal(emitter)
            SearchSoundCloud.search(emitter)
            SearchDeezer2.search(emitter)
            SearchPandora.search(emitter)
            UnifiedSearchHelper.startUnifiedSearch(emitter)
        }, BackpressureStrategy.BUFFER)
            .buffer(1800L, TimeUnit.MILLISECONDS, maxRequestCount)
            .flatMap { Flowable.fromIterable(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
