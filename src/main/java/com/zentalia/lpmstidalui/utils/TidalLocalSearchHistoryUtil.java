/*
 * Keeps an in-memory list of recently chosen TIDAL search items, mirrors it to preferences under
 * one key, and shapes it into a list for display. loadHistory sets up the shared static state: it
 * records the search fragment and restores the list from stored JSON, and the other methods read
 * those fields. addHistory and removeHistoryItem edit the list, write the whole list back and ask
 * the fragment to refresh. clearHistory drops both the list and the stored key. Entries are
 * matched by track id ignoring case, so re-adding an item moves it to the front.
 */
package com.zentalia.lpmstidalui.utils;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.page.FragTidalSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import p9.ThreadUtils2;

public abstract class TidalLocalSearchHistoryUtil {

    /**
     * Raw list of TidalPlayItem objects, newest first; null after clearHistory and possibly null
     * after loading if nothing usable was stored.
     */
    private static List searchHistory;
    /**
     * Used to hide the keyboard and to call refreshHistory; set only by loadHistory, so both steps
     * are skipped until it has run.
     */
    private static FragTidalSearch searchFragment;

    public static void loadHistory(FragTidalSearch tidalSearch) {
        searchFragment = tidalSearch;
        String lpTidalLocalSearchHistory = SortPrefs.getString(LPMSTidalManager.getInstance().getPreferences(), "new_tidal_local_search_history");
        searchHistory = (List) JsonUtils.fromJsonType(lpTidalLocalSearchHistory, new TypeToken<List<TidalPlayItem>>() {});
    }

    public static void addHistory(TidalPlayItem item) {
        // The keyboard is hidden before the null check, so it happens even when no item is added.
        Fragment fragment = searchFragment;
        if (fragment != null) {
            ThreadUtils2.hideKeyboard(fragment.getActivity());
        }
        if (item == null) {
            return;
        }
        if (searchHistory == null) {
            searchHistory = new ArrayList();
        }
        // An empty list cannot hold a duplicate, so the item is simply added.
        if (searchHistory.isEmpty()) {
            searchHistory.add(item);
        } else {
            // Dropping an earlier entry with the same track id before inserting at index 0 moves a
            // repeated item to the top instead of listing it twice.
            removeDuplicate(item);
            searchHistory.add(0, item);
        }
        // The whole list is written under the same key that loadHistory reads.
        SortPrefs.putObject(LPMSTidalManager.getInstance().getPreferences(), "new_tidal_local_search_history", searchHistory);
        if (searchFragment != null) {
            searchFragment.refreshHistory();
        }
    }

    private static void removeDuplicate(TidalPlayItem item) {
        int index = -1;
        // Items with an empty track id never match, so they are neither deduplicated nor removable
        // through this method.
        if (searchHistory == null || item == null || TextUtils.isEmpty(item.getTrackId())) {
            return;
        }
        for (int position = 0; position < searchHistory.size(); position++) {
            LPPlayItem exist = (TidalPlayItem) searchHistory.get(position);
            // Only the first match is removed because of the break; with addHistory deduplicating
            // on every insert, at most one match should exist.
            if (exist != null && !TextUtils.isEmpty(exist.getTrackId()) && item.getTrackId().equalsIgnoreCase(exist.getTrackId())) {
                index = position;
                break;
            }
        }
        if (index >= 0) {
            searchHistory.remove(index);
        }
    }

    public static void removeHistoryItem(TidalPlayItem item) {
        if (item == null) {
            return;
        }
        // The list is saved and refreshed even when nothing matched and removeDuplicate changed
        // nothing.
        removeDuplicate(item);
        SortPrefs.putObject(LPMSTidalManager.getInstance().getPreferences(), "new_tidal_local_search_history", searchHistory);
        if (searchFragment != null) {
            searchFragment.refreshHistory();
        }
    }

    /**
     * Returns null when there is no history. Otherwise returns a one-element list wrapping an
     * LPPlayMusicList whose header is flagged as search history and carries a synthetic father
     * item of item type 5 with path "Tracks".
     */
    public static List buildHistoryList() {
        if (searchHistory == null || searchHistory.isEmpty()) {
            return null;
        }
        LPPlayMusicList musicList = new LPPlayMusicList();
        TidalPlayHeader header = new TidalPlayHeader();
        header.setHeadTitle("TIDAL SEARCH");
        header.setHeadId("TIDAL SEARCH");
        header.setSearchType(true);
        header.setSearchHistory(true);
        header.setLayoutType("intact");
        TidalPlayItem headerPlayItem = new TidalPlayItem();
        headerPlayItem.setTrackName("TIDAL SEARCH");
        headerPlayItem.setTrackId("TIDAL SEARCH Tracks");
        headerPlayItem.setLayoutType("intact");
        headerPlayItem.setItemType(5);
        headerPlayItem.setPath("Tracks");
        header.setFatherPlayItem(headerPlayItem);
        musicList.setHeader(header);
        musicList.setAccount(LPMSTidalManager.getInstance().getAccount());
        List list = new ArrayList();
        // Null entries that came from stored JSON are skipped, so the shown list can be shorter
        // than searchHistory.
        for (Object object : searchHistory) {
            TidalPlayItem playItem = (TidalPlayItem) object;
            if (playItem != null) {
                list.add(playItem);
            }
        }
        musicList.setList(list);
        return Collections.singletonList(musicList);
    }

    public static void clearHistory() {
        // Setting the field to null means the next addHistory starts a fresh list rather than
        // appending to stale data.
        searchHistory = null;
        SortPrefs.remove(LPMSTidalManager.getInstance().getPreferences(), "new_tidal_local_search_history");
        if (searchFragment != null) {
            searchFragment.refreshHistory();
        }
    }
}
