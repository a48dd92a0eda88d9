/*
 * Keeps the SoundCloud local search history as a static in-memory list mirrored to preferences
 * under one key, and asks the bound search fragment to refresh after each change.
 * bindSearchFragment loads the stored list and should run before the other calls, since adding to
 * a list that was never loaded starts a new one and saves it under the same key. New entries go to
 * the front after any entry with the same id is removed, and buildHistoryPlayLists turns each
 * entry into its own one-item play list.
 */
package com.zentalia.lpmssoundcloudui.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager;
import com.zentalia.lpmssoundcloud.bean.SoundCloudSearchHistoryData;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudSearch;

import java.util.ArrayList;
import java.util.List;

import p9.ThreadUtils2;

/**
 * 本地 搜索历史工具类
 */
public abstract class SoundCloudLocalSearchHistoryUtil {
    /**
     * Null until loaded or after clearHistory; newest entry first.
     */
    private static List<SoundCloudSearchHistoryData> historyList;
    /**
     * Stays referenced until another fragment is bound; used only to hide the keyboard and
     * schedule refreshes.
     */
    private static FragSoundCloudSearch searchFragment;

    /**
     * 添加一条搜索历史
     *
     * @param historyData 搜索历史数据
     */
    public static void addHistory(SoundCloudSearchHistoryData historyData) {
        if (searchFragment != null) {
            ThreadUtils2.hideSoftKeyboard(searchFragment.getActivity());
        }
        if (historyData == null) {
            return;
        }
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        // Example: list [B, A] plus a new A (same id, any case) becomes [A, B]; a new C instead
        // becomes [C, B, A].
        if (historyList.isEmpty()) {
            //添加搜索记录
            historyList.add(historyData);
        } else {
            //移除重复的搜索记录
            removeDuplicate(historyData);
            historyList.add(0, historyData);
        }
        SortPrefs.putObject(LPMSSoundCloudManager.INSTANCE.getPreferences(), "sound_cloud_local_search_history", historyList);
        if (searchFragment != null) {
            searchFragment.scheduleVisibilityRefresh();
        }
    }

    /**
     * 清空搜索历史
     */
    public static void clearHistory() {
        // Both the in-memory list and the stored copy are dropped, so buildHistoryPlayLists
        // returns null until something is added.
        historyList = null;
        SortPrefs.remove(LPMSSoundCloudManager.INSTANCE.getPreferences(), "sound_cloud_local_search_history");
        if (searchFragment != null) {
            searchFragment.scheduleVisibilityRefresh();
        }
    }

    /**
     * 构建搜索历史的播放列表
     */
    public static List<LPPlayMusicList> buildHistoryPlayLists() {
        List<LPPlayMusicList> rangeList = null;
        // Returns null, not an empty list, when there is no history, so callers must handle null.
        if (historyList != null && !historyList.isEmpty()) {
            rangeList = new ArrayList<>();
            for (SoundCloudSearchHistoryData historyData : historyList) {
                // Null entries from the stored JSON are skipped, so the result can be shorter than
                // the history.
                if (historyData == null) {
                    continue;
                }
                LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
                lpPlayMusicList.setAccount(LPMSSoundCloudManager.INSTANCE.getAccount());
                lpPlayMusicList.setHeader(historyData.getHeader());
                // Each play list holds exactly the one saved item under the saved header.
                List playItems = new ArrayList<>();
                playItems.add(historyData.getItem());
                lpPlayMusicList.setList(playItems);
                rangeList.add(lpPlayMusicList);
            }
        }
        return rangeList;
    }

    /**
     * 绑定 搜索界面，并读取本地保存的搜索历史
     */
    public static void bindSearchFragment(FragSoundCloudSearch fragSoundCloudSearch) {
        searchFragment = fragSoundCloudSearch;
        // Replaces any in-memory list with the stored one on every bind; the TypeToken keeps the
        // element type for Gson.
        historyList = (List<SoundCloudSearchHistoryData>) JsonUtils.fromJsonType(SortPrefs.getString(LPMSSoundCloudManager.INSTANCE.getPreferences(), "sound_cloud_local_search_history"),
                new TypeToken<ArrayList<SoundCloudSearchHistoryData>>() {
                });
    }

    /**
     * 移除一条搜索历史，并保存剩余的历史
     */
    public static void saveHistory(SoundCloudSearchHistoryData soundCloudSearchHistoryData) {
        if (soundCloudSearchHistoryData == null) {
           return;
        }
        // Matching is by id, ignoring case, and only the first match goes; an entry with an empty
        // id removes nothing, but the list is still saved.
        removeDuplicate(soundCloudSearchHistoryData);
        SortPrefs.putObject(LPMSSoundCloudManager.INSTANCE.getPreferences(), "sound_cloud_local_search_history", historyList);
        if (searchFragment != null) {
            searchFragment.scheduleVisibilityRefresh();
        }
    }


    /**
     * 移除 id 相同的搜索记录
     *
     * @param historyData 用于比对 id 的搜索记录
     */

    private static void removeDuplicate(SoundCloudSearchHistoryData historyData) {
        if (historyList == null) {
            return;
        }
        // Entries without an id are never treated as duplicates.
        if (historyData == null || TextUtils.isEmpty(historyData.getId())) {
            return;
        }
        int duplicateIndex = -1;
        for (int i = 0; i < historyList.size(); i++) {
            SoundCloudSearchHistoryData soundCloudSearchHistoryData = historyList.get(i);
            if (soundCloudSearchHistoryData == null) {
                continue;
            }
            if (TextUtils.isEmpty(soundCloudSearchHistoryData.getId())) {
                continue;
            }
            // The loop stops at the first match, so at most one entry is removed per call.
            if (historyData.getId().equalsIgnoreCase(soundCloudSearchHistoryData.getId())) {
                //重复了
                duplicateIndex = i;
                break;
            }
        }
        if (duplicateIndex >= 0) {
            historyList.remove(duplicateIndex);
        }
    }

}
