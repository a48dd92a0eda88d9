/*
 * Keeps Pandora search history as an in-memory list of play items, most recent first, stored as
 * JSON in preferences under one key. initLocalSearchHistory loads that list and binds the search
 * fragment, so it should run before the other calls; without it the list starts empty and no
 * fragment is told of changes. Each accepted add or remove writes the whole list back and asks the
 * fragment to schedule a refresh. clearHistory deletes the stored key instead, and toPlayMusicList
 * wraps the current entries in a titled play list.
 */
package com.zentalia.lpmspandoraui.utils

import com.google.gson.reflect.TypeToken
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.SortPrefs
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem
import com.zentalia.lpmspandoraui.page.FragmentPandoraSearch
import pandora.service.PandoraService

object PandoraLocalSearchHistoryUtil {
    private var fragment: FragmentPandoraSearch? = null
    private var history: MutableList<LPPandoraPlayItem>? = null

    fun initLocalSearchHistory(searchView: FragmentPandoraSearch?) {
        fragment = searchView
        val sharePerf = PandoraService.getPreferences()
        val str = SortPrefs.get(sharePerf, "pandora_local_search_history")
        // If parsing gives null, history stays null until addToHistory creates a fresh list.
        history = JsonUtils.fromJsonType(str, object : TypeToken<MutableList<LPPandoraPlayItem>>() {
        })
    }

    fun addToHistory(item: LPPandoraPlayItem?) {
        if (item == null) {
            return
        }
        if (history == null) {
            history = ArrayList()
        }
        if (history!!.isEmpty()) {
            history!!.add(item)
        } else {
            removeExisting(item)
            history!!.add(0, item)
        }
        // The entire list is serialized on every change, not just the new entry.
        SortPrefs.put(PandoraService.getPreferences(), "pandora_local_search_history", history)
        fragment?.scheduleHistoryRefresh()
    }

    fun removeFromHistory(item: LPPandoraPlayItem?) {
        if (item == null) {
            return
        }
        removeExisting(item)
        SortPrefs.put(PandoraService.getPreferences(), "pandora_local_search_history", history)
        fragment?.scheduleHistoryRefresh()
    }

    // Removes the first entry whose track id matches, ignoring case.
    private fun removeExisting(item: LPPandoraPlayItem?) {
        val history = history ?: return
        val size = history.size
        var index = -1
        for (i in 0 until size) {
            val temp = history[i]
            // An item with a null trackId never matches, so it is never removed or deduplicated.
            if (item != null && item.trackId != null && item.trackId!!.equals(temp.trackId, ignoreCase = true)) {
                index = i
                break
            }
        }
        if (index >= 0) {
            history.removeAt(index)
        }
    }

    fun clearHistory() {
        // The list is set to null rather than emptied, and the next add starts a new list.
        history = null
        SortPrefs.remove(PandoraService.getPreferences(), "pandora_local_search_history")
        fragment?.scheduleHistoryRefresh()
    }

    fun toPlayMusicList(): LPPlayMusicList? {
        val history = history
        if (history.isNullOrEmpty()) {
            return null
        }
        val list = LPPlayMusicList()
        list.account = PandoraService.getAccount()
        val head = LPPlayHeader()
        head.headTitle = "Pandora Search History"
        list.header = head
        // A new list is built so later edits to history do not change the list returned here,
        // though the item objects are shared.
        val items = ArrayList<LPPandoraPlayItem?>()
        for (temp in history) {
            items.add(temp)
        }
        list.list = items
        return list
    }
}
