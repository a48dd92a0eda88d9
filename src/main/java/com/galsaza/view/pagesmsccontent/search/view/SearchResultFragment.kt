/*
 * Shows search results as groups, each under a header row, and opens or plays them on tap.
 * performSearch empties the list and subscribes to viewModel.startSearch(). Each group it emits is
 * spliced in at a place chosen by comparing header pinyin, so groups stay in order whichever
 * arrives first. Tapping a header's child view opens the full-result page for that source. Tapping
 * an item records it in history and opens it with an index counted from its header. Timers on
 * handler stop the refresh spinner and bring back the empty view after results stop arriving.
 */
package com.galsaza.view.pagesmsccontent.search.view

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentalia.baseui.FragmentNavigator
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.search.adapter.SearchResultAdapter
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.disposables.CompositeDisposable
import config.AppConfig
import app.resources3.ResourceUtils
import java.util.Locale

/**
 * 搜索结果界面
 */
class SearchResultFragment : SearchBaseFragment(R.layout.frag_search_result) {

    /**
     * Holds only the running search; cleared when a new search starts and in onDestroy.
     */
    private val disposables = CompositeDisposable()
    lateinit var resultAdapter: SearchResultAdapter
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun loadData() {} // 保持空实现

    override fun refreshResults() {
        postAdapterRefresh(resultAdapter)
    }

    override fun initView() {
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        swipeRefreshLayout = rootView?.findViewById(R.id.refresh)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        resultAdapter = SearchResultAdapter(ArrayList())
        resultAdapter.setOnItemChildClickListener { _, _, position ->
            val data = resultAdapter.getItem(position)
            if (data.isHeader) {
                // headerType is asserted non-null, so a header row without a type throws here; the
                // chosen source and cached NAS result are handed to FragSearchAllResult through
                // the shared view model.
                viewModel.searchSource = data.headerType!!
                viewModel.nasCacheResult = data.nasCacheResult
                FragmentNavigator.replaceFragment(FragmentNavigator.findRootFragment(this), FragSearchAllResult(), true)
            } else {
                playSearchItem(data, countItemsSinceHeader(position))
            }
        }

        resultAdapter.setOnItemClickListener { _, _, position ->
            val data = resultAdapter.getItem(position)
            if (data.isHeader) return@setOnItemClickListener
            // For song searches the index is counted within the group, e.g. header at 3 and tap at
            // 6 gives 2; otherwise the raw adapter position is used.
            val realIndex = if (viewModel.isSearchSong()) countItemsSinceHeader(position) else position
            data.playIndex = realIndex
            // See-more rows are opened but not written to history.
            if (!data.isSeeMore) {
                // 添加至搜索历史
                viewModel.addIntoSearchHistory(data.covert2LPPlayMusicList())
            }
            openSearchItem(data, realIndex)
        }

        recyclerView?.apply {
            adapter = resultAdapter
            // No item animator, so repeated inserts and full redraws do not animate.
            itemAnimator = null // 禁用动画
        }
        resultAdapter.setEmptyView(R.layout.layout_empty_adapter)
        resultAdapter.emptyLayout?.findViewById<TextView>(R.id.search_no_result)?.text =
            ResourceUtils.getString("search_No_search_result")
        swipeRefreshLayout?.apply {
            isRefreshing = false
            // Pull-to-refresh is disabled, so the spinner is driven only by performSearch; the
            // listener fires only if the layout is enabled elsewhere.
            isEnabled = false
            setOnRefreshListener { performSearch() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        updateAppLan()
        resultAdapter.notifyDataSetChanged()
    }

    override fun updateAppLan() {
        super.updateAppLan()
        if (AppConfig.isSearchHintEnabled) {
            resultAdapter.emptyLayout?.findViewById<TextView?>(R.id.search_no_result)?.text = ResourceUtils.getString("search_No_search_result")
        }
    }

    fun performSearch() {
        if (viewModel.searchKey.isEmpty()) return
        swipeRefreshLayout?.isRefreshing = true
        // Hides the empty view while groups stream in, so "no result" does not flash before the
        // first group arrives.
        resultAdapter.isUseEmpty = false
        resultAdapter.setList(ArrayList())
        disposables.clear()
        disposables.add(viewModel.startSearch()
            .filter { isVisible }
            .subscribe { list ->
                if (!list.isNullOrEmpty()) {
                    // 按拼音位置插入数据
                    val insertPosition = findInsertPosition(list)
                    resultAdapter.addData(insertPosition, list)
                    recyclerView?.scrollToPosition(0)
                }
                // Removing all pending callbacks means only the latest emission's timers survive.
                // Example: groups at 0 ms and 1000 ms stop the spinner at 1500 ms and restore the
                // empty view at 4200 ms.
                val delayTime = if (resultAdapter.itemCount == 0) 2000L else 500L
                handler.removeCallbacksAndMessages(null) // 取消之前的刷新任务
                handler.postDelayed({
                    swipeRefreshLayout?.isRefreshing = false
                }, delayTime)
                // 恢复空视图显示
                handler.postDelayed({
                    resultAdapter.isUseEmpty = true
                    resultAdapter.notifyDataSetChanged()
                }, 3200L)
            })
    }

    /**
     * 根据拼音插入数据
     */
    private fun findInsertPosition(lists: List<SearchItem>): Int {
        // Walks headers from last to first and moves the insertion point to each header whose
        // pinyin sorts after the new group's pinyin, stopping at the first that does not. Example:
        // headers A, C, D and new B pass D and C, stop at A, and insert at C's position. Equal
        // pinyin goes after, and missing pinyin counts as "" and sorts first.
        val locale = Locale.getDefault()
        val headPinyin = lists[0].headerPinyin?.uppercase(locale) ?: ""
        var insertPosition = resultAdapter.data.size
        val reversedHeaders = resultAdapter.data
            .filter { it.isHeader }
            .reversed()
        for (existingHead in reversedHeaders) {
            val existingPinyin = existingHead.headerPinyin?.uppercase(locale) ?: ""
            if (headPinyin.compareTo(existingPinyin) < 0) {
                insertPosition = resultAdapter.getItemPosition(existingHead)
            } else {
                break
            }
        }
        return insertPosition
    }

    /**
     * 查找当前标题的项目数
     */
    private fun countItemsSinceHeader(position: Int): Int {
        // Counts rows from position back to the nearest header, excluding the header, minus one,
        // which gives a zero-based index in the group. A header position gives -1, and with no
        // header above, the result equals position.
        var count = -1
        for (i in position.downTo(0)) {
            if (resultAdapter.getItemOrNull(i)?.isHeader == true) break
            count++
        }
        return count
    }
}
