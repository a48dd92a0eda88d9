/*
 * Stores and reads per-key sort indexes in the preferences from LPMSTidalManager and maps them to
 * the order names used in request URLs.
 */
package app.tidal2;

import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmstidal.LPMSTidalManager;

public abstract class SortOrderPrefs {
    /**
     * A negative stored value counts as unset: the playlist-tracks key then defaults to 2 (INDEX),
     * and every other key defaults to 0 (DATE).
     */
    public static int getSortIndex(String key) {
        int c2 = SortPrefs.getInt(LPMSTidalManager.getInstance().getPreferences(), key);
        if (c2 < 0) {
            if ("tidal_playlist_tracks_order".equals(key)) {
                c2 = 2;
            } else {
                c2 = 0;
            }
        }
        return c2;
    }

    /**
     * Indexes 0 to 5 map in order to the listed names; any other index falls back to DATE.
     */
    public static String getSortOrderName(String str) {
        int i = getSortIndex(str);
        if (i == 0) {
            return "DATE";
        }
        if (i == 1) {
            return "NAME";
        }
        if (i == 2) {
            return "INDEX";
        }
        if (i == 3) {
            return "ALBUM";
        }
        if (i == 4) {
            return "ARTIST";
        }
        if (i == 5) {
            return "RELEASE_DATE";
        }
        return "DATE";
    }

    public static void setSortIndex(String key, int index) {
        SortPrefs.putInt(LPMSTidalManager.getInstance().getPreferences(), key, index);
    }
}
