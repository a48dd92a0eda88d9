package v4;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import config.AppConfig;

/**
 * The app's own ("project") favorites: music lists of any service the user marked in a more
 * popup, kept on the phone, one entry per source and list id holding the list as JSON.
 */
public class FavoriteManager {

    private static final String PREFS = "project_favorites";

    private SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the favorites are offered at all: not when the app hides its favorites. */
    public boolean isAvailable() {
        return !AppConfig.hideFavorites;
    }

    public boolean isFavorite(LPPlayMusicList list) {
        String key = keyOf(list);
        return key != null && prefs().contains(key);
    }

    public void addFavorite(LPPlayMusicList list) {
        String key = keyOf(list);
        if (key != null) {
            prefs().edit().putString(key, new Gson().toJson(list)).apply();
        }
    }

    public void removeFavorite(LPPlayMusicList list) {
        String key = keyOf(list);
        if (key != null) {
            prefs().edit().remove(key).apply();
        }
    }

    /** Source and list id (the title when the list has no id); null for a list without header. */
    private static String keyOf(LPPlayMusicList list) {
        LPPlayHeader header = list == null ? null : list.getHeader();
        if (header == null) {
            return null;
        }
        String id = header.getHeadId() != null ? header.getHeadId() : header.getHeadTitle();
        return header.getMediaSource() + ":" + id;
    }
}
