/*
 * Keeps a newest-first list of searched play items in memory and saves it as JSON in the
 * LPMSDeezerManager preferences under "veltabex_local_search_history". initLocalSearchHistory
 * loads the saved list and registers the fragment whose refreshHistory runs after each add, remove
 * or clear. Until it is called, getHistory returns null and removals leave the list unchanged. An
 * added item replaces any earlier entry with the same trackId and moves to the front.
 */
package com.galsaza.view.pagesmsccontent.veltabex.utils

import com.google.gson.reflect.TypeToken
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.SortPrefs
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.view.pagesmsccontent.veltabex.search.FragCynoLin

object VeltabexLocalSearchHistoryUtil {

    /**
     * Null until loaded or after clearHistory; index 0 holds the newest entry.
     */
    private var searchHistory: MutableList<VeltabexPlayItem>? = null
    private var searchFragment: FragCynoLin? = null

    /**
     * 从列表中移除重复的项
     */
    private fun removeDuplicate(item: VeltabexPlayItem?) {
        val history = searchHistory ?: return

        var index = -1
        for (i in history.indices) {
            val it = history[i]
            // trackIds are compared ignoring case. A null item or a null trackId on the item never
            // matches, so nothing is removed. Only the first match is removed, which is enough
            // because addToHistory keeps at most one entry per trackId.
            if (item?.trackId?.equals(it.trackId, true) == true) {
                index = i
                break
            }
        }
        if (index >= 0) {
            history.removeAt(index)
        }
    }

    /**
     * 添加搜索记录
     */
    fun addToHistory(item: VeltabexPlayItem?) {
        if (item == null) {
            return
        }

        if (null == searchHistory) {
            searchHistory = ArrayList()
        }
        val history = searchHistory!!
        if (history.isEmpty()) {
            // 没有历史记录
            history.add(item)

        } else {
            // Removing before inserting moves a repeated item to the front. For example, [B, A]
            // plus A gives [A, B].
            removeDuplicate(item)
            history.add(0, item)
        }
        SortPrefs.putObject(LPMSDeezerManager.getPreferences(), "veltabex_local_search_history", searchHistory)

        searchFragment?.refreshHistory()
    }

    /**
     * 清空搜索记录
     */
    fun clearHistory() {
        // The list is set to null, not emptied, so the next addToHistory builds a fresh list.
        searchHistory = null
        SortPrefs.remove(LPMSDeezerManager.getPreferences(), "veltabex_local_search_history")
        searchFragment?.refreshHistory()
    }

    /**
     * 查询搜索记录
     */
    fun getHistory(): List<VeltabexPlayItem>? {
        return searchHistory
    }

    /**
     * 初始化搜索记录
     */
    fun initLocalSearchHistory(fragment: FragCynoLin?) {
        searchFragment = fragment

        val content = SortPrefs.getString(LPMSDeezerManager.getPreferences(), "veltabex_local_search_history")
        // This replaces any list already in memory with the stored one, so items added before this
        // call are dropped unless they were saved.
        searchHistory = JsonUtils.fromJsonType(content, object : TypeToken<List<VeltabexPlayItem>>() {}) as MutableList<VeltabexPlayItem>?
    }

    /**
     * 移除搜索记录
     */
    fun removeFromHistory(item: VeltabexPlayItem?) {
        if (item == null) {
            return
        }
        removeDuplicate(item)
        // The list is saved again even when no entry matched.
        SortPrefs.putObject(LPMSDeezerManager.getPreferences(), "veltabex_local_search_history", searchHistory)
        searchFragment?.refreshHistory()
    }
}
