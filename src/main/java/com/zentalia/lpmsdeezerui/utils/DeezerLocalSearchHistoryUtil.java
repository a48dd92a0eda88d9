/*
 * Keeps the Deezer search history as a static, newest-first list that is loaded from and saved to
 * preferences under one key, and redraws the attached search fragment after each change. attach
 * binds the fragment and loads the saved list. Add, remove and clear then change the list in
 * memory, save it and call refreshViews. toPlayMusicLists turns the entries into one-item play
 * lists for display.
 */
package com.zentalia.lpmsdeezerui.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmsdeezer.LPMSDeezerManager;
import com.zentalia.lpmsdeezer.bean.DeezerSearchHistoryData;
import com.zentalia.lpmsdeezerui.page.FragDeezerSearch;

import java.util.ArrayList;
import java.util.List;

import p9.ThreadUtils2;

public abstract class DeezerLocalSearchHistoryUtil {
    private static FragDeezerSearch searchFragment;
    /**
     * Null before attach and after clearHistory; addToHistory creates it when needed.
     */
    private static List<DeezerSearchHistoryData> searchHistory;

    /**
     * The keyboard is hidden even when history is null. An entry with the same id, ignoring case,
     * is removed before the new one goes to index 0, so repeating a search moves it to the top:
     * [b, a] plus a gives [a, b]. Nothing here limits the list's length.
     */
    public static void addToHistory(DeezerSearchHistoryData history) {
        FragDeezerSearch fragDeezerSearch = searchFragment;
        if (fragDeezerSearch != null) {
            ThreadUtils2.hideKeyboard(fragDeezerSearch.getActivity());
        }
        if (history == null) {
            return;
        }
        if (searchHistory == null) {
            searchHistory = new ArrayList<>();
        }
        if (searchHistory.isEmpty()) {
            searchHistory.add(history);
        } else {
            removeMatching(history);
            searchHistory.add(0, history);
        }
        SortPrefs.saveObject(LPMSDeezerManager.INSTANCE.getPreferences(), "deezer_local_search_history", searchHistory);
        FragDeezerSearch fragDeezerSearch2 = searchFragment;
        if (fragDeezerSearch2 != null) {
            fragDeezerSearch2.refreshViews();
        }
    }

    public static void attach(FragDeezerSearch fragment) {
        searchFragment = fragment;
        searchHistory = (List) JsonUtils.fromJsonType(SortPrefs.getString(LPMSDeezerManager.INSTANCE.getPreferences(), "deezer_local_search_history"), new TypeToken<ArrayList<DeezerSearchHistoryData>>() {
        });
    }

    /**
     * Sets the list to null rather than emptying it, so toPlayMusicLists returns null until the
     * next add.
     */
    public static void clearHistory() {
        searchHistory = null;
        SortPrefs.remove(LPMSDeezerManager.INSTANCE.getPreferences(), "deezer_local_search_history");
        FragDeezerSearch fragDeezerSearch = searchFragment;
        if (fragDeezerSearch != null) {
            fragDeezerSearch.refreshViews();
        }
    }

    public static void removeFromHistory(DeezerSearchHistoryData history) {
        if (history == null) {
            return;
        }
        // The list is saved even when no entry matched.
        removeMatching(history);
        SortPrefs.saveObject(LPMSDeezerManager.INSTANCE.getPreferences(), "deezer_local_search_history", searchHistory);
        FragDeezerSearch fragDeezerSearch = searchFragment;
        if (fragDeezerSearch != null) {
            fragDeezerSearch.refreshViews();
        }
    }

    // Removes the first entry whose id matches, ignoring case.
    private static void removeMatching(DeezerSearchHistoryData data) {
        // Stops at the first match, so at most one entry is removed even if several share an id.
        // Entries with a null or empty id never match, and a query without an id removes nothing.
        int index;
        if (searchHistory == null || data == null || TextUtils.isEmpty(data.getId())) {
            return;
        }
        int i = 0;
        while (true) {
            if (i >= searchHistory.size()) {
                index = -1;
                break;
            }
            DeezerSearchHistoryData entry = searchHistory.get(i);
            if (entry != null && !TextUtils.isEmpty(entry.getId()) && data.getId().equalsIgnoreCase(entry.getId())) {
                index = i;
                break;
            }
            i++;
        }
        if (index >= 0) {
            searchHistory.remove(index);
        }
    }

    /**
     * Each non-null entry becomes its own LPPlayMusicList with the current Deezer account, the
     * entry's header and a one-element list holding its item, in history order. With no history
     * the result is null, not an empty list.
     */
    public static List<LPPlayMusicList> toPlayMusicLists() {
        List<DeezerSearchHistoryData> search = searchHistory;
        if (search == null || search.isEmpty()) {
            return null;
        }
        List<LPPlayMusicList> playMusicLists = new ArrayList<>();
        for (DeezerSearchHistoryData playMusicSource : searchHistory) {
            if (playMusicSource != null) {
                LPPlayMusicList playMusicList = new LPPlayMusicList();
                playMusicList.setAccount(LPMSDeezerManager.INSTANCE.getAccount());
                playMusicList.setHeader(playMusicSource.getHeader());
                List list = new ArrayList<>();
                list.add(playMusicSource.getItem());
                playMusicList.setList(list);
                playMusicLists.add(playMusicList);
            }
        }
        return playMusicLists;
    }
}
