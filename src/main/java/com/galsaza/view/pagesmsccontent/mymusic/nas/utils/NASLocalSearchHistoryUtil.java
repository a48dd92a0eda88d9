/*
 * Keeps a most-recent-first history of played items in memory and writes the whole list to shared
 * preferences after every change. State is static and shared: loadHistory must run first, because
 * it sets the key suffix and reads the stored list. addToHistory and updateHistory both match
 * entries by track id through removeExisting, so each track id appears at most once.
 */
package com.galsaza.view.pagesmsccontent.mymusic.nas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;

import java.util.ArrayList;
import java.util.List;

import v4.AppContext;

public abstract class NASLocalSearchHistoryUtil {
    /**
     * Raw list of LPPlayItem, newest first; null until loadHistory finds stored data or
     * addToHistory creates it.
     */
    private static List items;
    /**
     * Suffix appended to the preference key, so each value passed to loadHistory gets its own
     * separate history.
     */
    private static String historyKey;

    public static void addToHistory(LPPlayItem playItem) {
        if (playItem == null) return;

        if (items == null) {
            items = new ArrayList();
        }
        // On a non-empty list the existing entry with the same track id is dropped before
        // inserting at index 0, so re-adding moves it to the front. For example, [B, A] plus A
        // becomes [B] and then [A, B].
        if (items.isEmpty()) {
            items.add(playItem);
        } else {
            removeExisting(playItem);
            items.add(0, playItem);
        }
        SortPrefs.saveObject(getPreferences(), getHistoryKey(), items);
    }

    public static void clearHistory() {
        // Nulling the list makes getHistory return null until the next add or load.
        items = null;
        SortPrefs.remove(getPreferences(), getHistoryKey());
    }

    public static List getHistory() {
        // Returns the shared list itself, so callers see later changes made here.
        return items;
    }

    private static String getHistoryKey() {
        // For example, loadHistory("x") gives the key "nas_local_search_historyx".
        return "nas_local_search_history" + historyKey;
    }

    private static SharedPreferences getPreferences() {
        return AppContext.context.getSharedPreferences("nas_search_history_data", Context.MODE_PRIVATE);
    }

    public static void loadHistory(String historyKey) {
        NASLocalSearchHistoryUtil.historyKey = historyKey;
        // The anonymous TypeToken subclass keeps the generic ArrayList<LPPlayItem> type for
        // parsing. The parsed result replaces the in-memory list.
        items = (List) JsonUtils.fromJsonType(SortPrefs.getString(getPreferences(), getHistoryKey()), new TypeToken<ArrayList<LPPlayItem>>(
        ) {
        });
    }

    public static void updateHistory(LPPlayItem playItem) {
        if (playItem == null) return;
        // Removes the matching entry without reinserting it, then saves the shortened list.
        removeExisting(playItem);
        SortPrefs.saveObject(getPreferences(), getHistoryKey(), items);
    }

    private static void removeExisting(LPPlayItem playItem) {
        // Items without a track id never match, so nothing is removed for them.
        if (items == null || playItem == null || TextUtils.isEmpty(playItem.getTrackId())) return;
        int rmIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            LPPlayItem item = (LPPlayItem) items.get(i);
            if (playItem.getTrackId().equals(item.getTrackId())) {
                rmIndex = i;
                break;
            }
        }
        if (rmIndex >= 0) {
            items.remove(rmIndex);
        }
    }
}
