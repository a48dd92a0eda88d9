/*
 * Shows every result of one search source in a list and, for sources that support paging, fetches
 * more pages as the user scrolls. initView fills the adapter from the view model and must run
 * before setupLoadMore, which reads the adapter's size as the first offset. Each load-more request
 * passes loadedCount as the offset, and subscribeLoadMore appends the returned items and advances
 * that count. loadData wires taps to playing, history and opening items.
 */
package com.galsaza.view.pagesmsccontent.search.view

import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rxjava.rxlife.life
import com.galsaza.AudioPro.R
import app.statusbar.StatusBarUtils
import com.galsaza.view.custom_view.LoadMoreFooter
import com.galsaza.view.pagesmsccontent.search.adapter.SearchResultAdapter
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import com.galsaza.view.pagesmsccontent.search.utils.SearchDeezer2
import com.galsaza.view.pagesmsccontent.search.utils.SearchSoundCloud
import com.galsaza.view.pagesmsccontent.search.utils.SearchSpotify
import com.galsaza.view.pagesmsccontent.search.utils.SearchTidal
import com.galsaza.view.pagesmsccontent.search.utils.UnifiedSearchHelper

import io.reactivex.Flowable

import com.chad.library.adapter.base.module.BaseLoadMoreModule

/**
 * 搜索全部结果页
 */
class FragSearchAllResult : SearchBaseFragment(R.layout.frag_search_all_result) {

    private var backButton: ImageButton? = null
    private var titleView: TextView? = null

    private var recyclerView: RecyclerView? = null
    /**
     * Offset for the next page. It starts at the initial result count and grows by each appended
     * batch, e.g. 20, then 30 after a batch of 10.
     */
    var loadedCount = 0 // 已加载的数量

    /**
     * Assigned only when the source is in sources. The load-more listener that uses it is
     * registered in that same branch.
     */
    lateinit var loadMore: BaseLoadMoreModule
    lateinit var adapter: SearchResultAdapter

    // 支持分页的搜索源
    private val sources = arrayOf("Tidal", "sound_cloud", "Spotify", "deezer", "deezer2", "veltabex", "jalsaLin")

    private fun setupLoadMore() {
        val searchSource = viewModel.searchSource
        // Sources outside the list get no load-more footer or listener, so the list keeps only its
        // initial results.
        if (searchSource !in sources) {
            return
        }
        loadedCount = adapter.data.size
        loadMore = adapter.loadMoreModule
        loadMore.loadMoreView = LoadMoreFooter()
        loadMore.setOnLoadMoreListener {
            // deezer, veltabex and jalsaLin fall through to the unified helper, e.g.
            // createSearchFlowable("deezer", 20).
            subscribeLoadMore(
                when (searchSource) {
                    "sound_cloud" -> SearchSoundCloud.loadMore(loadedCount)
                    "Spotify" -> SearchSpotify.loadMore(loadedCount)
                    "Tidal" -> SearchTidal.loadMore(loadedCount)
                    "deezer2" -> SearchDeezer2.createFlowable(loadedCount)
                    else -> UnifiedSearchHelper.createSearchFlowable(searchSource, loadedCount)
                }
            )
        }
    }

    override fun loadData() {
        backButton?.setOnClickListener { popFragment() }
        adapter.setOnItemChildClickListener { _: BaseQuickAdapter<*, *>, _, position ->
            playSearchItem(adapter.getItem(position), position)
        }
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _, position ->
            val bean = adapter.getItem(position)
            // See-more rows are opened without recording a play index or a history entry.
            if (!bean.isSeeMore) {
                bean.playIndex = position
                viewModel.addIntoSearchHistory(bean.covert2LPPlayMusicList())
            }
            openSearchItem(bean, position)
        }
    }

    override fun refreshResults() {
        postAdapterRefresh(adapter)
    }


    override fun initView() {
        StatusBarUtils.setStatusBarPadding(rootView, true)
        titleView = rootView?.findViewById(R.id.tv_title)
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        backButton = rootView?.findViewById(R.id.iv_back)

        titleView?.text = viewModel.getSourceTitle()
        val data = viewModel.getAllSearchResult()

        adapter = SearchResultAdapter(mutableListOf())
        adapter.setList(data)

        recyclerView?.adapter = adapter
        recyclerView?.itemAnimator = null
        // Must follow setList so that loadedCount picks up the initial data size.
        setupLoadMore()
    }


    /**
     * 订阅Flowable来处理加载更多事件
     */
    fun subscribeLoadMore(flow: Flowable<List<SearchItem>>) {
        // An error marks the footer as failed, and completion ends paging with the footer hidden.
        // Each emitted list is appended and the footer is reset for the next request. life(this)
        // ties the subscription to this fragment's lifecycle.
        flow.doOnError { loadMore.loadMoreFail() }
            .doOnComplete { loadMore.loadMoreEnd(true) }
            .life(this).subscribe { list ->
                loadedCount += list.size
                adapter.addData(list)
                loadMore.loadMoreComplete()
            }
    }
}
