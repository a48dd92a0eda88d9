/*
 * Keeps a search history that lives both in a static list and in the service preferences under one
 * key. Each change to the list is written back to the preferences at once. loadHistory must run to
 * restore the list from the preferences, and until then the static list is null. addToHistory
 * drops any earlier entry with the same track id and puts the new one at the front.
 * getHistoryMusicList returns a copy of the list wrapped with a header flagged as search history.
 */
package com.zentalia.lpmsspotifyui.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmsspotify.bean.SpotifyHeader;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

import res.ids.SpotifyService;

import java.util.ArrayList;
import java.util.List;

public abstract class SpotifyLocalSearchHistoryUtil {

    private static List<SpotifyPlayItem> history;

    public static void addToHistory(SpotifyPlayItem spotifyPlayItem){
        if (spotifyPlayItem == null){
            return;
        }
        if (history == null){
            history = new ArrayList<>();
        }

        // The first entry goes straight in, since there is nothing to dedupe against yet.
        if (history.isEmpty()){
            history.add(spotifyPlayItem);
        }else {
            removeDuplicate(spotifyPlayItem);
            // Newest entries go to index 0, so an item searched again moves to the front instead
            // of appearing twice.
            history.add(0,spotifyPlayItem);
        }

        SortPrefs.putList(SpotifyService.INSTANCE.getPreferences(), "spotify_local_search_history", history);
    }

    public static void loadHistory(){
        String history_string = SortPrefs.getString(SpotifyService.INSTANCE.getPreferences(), "spotify_local_search_history");
        // Replaces the in-memory list with whatever the stored JSON parses to, dropping any
        // entries not yet saved.
        history = JsonUtils.fromJsonList(history_string, new TypeToken<ArrayList<SpotifyPlayItem>>() {
        });
    }

    public static void clearHistory(){
        history = null;
        SortPrefs.remove(SpotifyService.INSTANCE.getPreferences(), "spotify_local_search_history");
    }

    public static void removeFromHistory(SpotifyPlayItem spotifyPlayItem){
        if (spotifyPlayItem == null){
            return;
        }

        if (history != null){
            // Removal uses list equality, not the track-id match that removeDuplicate uses.
            history.remove(spotifyPlayItem);
            SortPrefs.putList(SpotifyService.INSTANCE.getPreferences(), "spotify_local_search_history", history);
        }
    }

    public static LPPlayMusicList getHistoryMusicList(){
        if (history == null || history.isEmpty()){
            return null;
        }

        LPPlayMusicList musicList = new LPPlayMusicList();
        musicList.setAccount(SpotifyService.INSTANCE.getAccount());
        SpotifyHeader header = new SpotifyHeader();
        header.setHeadTitle("Search history");
        header.setSearchHistory(true);
        musicList.setHeader(header);
        // The copy keeps later edits to the history from changing a list that has already been
        // handed out.
        musicList.setList(new ArrayList<>(history));
        return musicList;
    }

    private static void removeDuplicate(SpotifyPlayItem spotifyPlayItem){
        // Items without a track id are never treated as duplicates. Matching ignores case, and
        // only the first match is removed.
        if (history == null || spotifyPlayItem == null || TextUtils.isEmpty(spotifyPlayItem.getTrackId())){
            return;
        }
        int removeIndex = -1;
        for (int i = 0; i < history.size(); i++) {
            SpotifyPlayItem item = history.get(i);
            if (item != null && !TextUtils.isEmpty(item.getTrackId()) &&
                    spotifyPlayItem.getTrackId().equalsIgnoreCase(item.getTrackId())){
                removeIndex = i;
                break;
            }
        }

        if (removeIndex >= 0){
            history.remove(removeIndex);
        }
    }
}
