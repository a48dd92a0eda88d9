/*
 * Keeps the player settings in one private SharedPreferences file, reached through a lazily
 * created singleton so every caller reads and writes the same store. Quality is a plain int that
 * falls back to 2 when it was never saved. Genres are stored as one JSON string written by Gson
 * and read back as a list of GenresItem. getGenreId builds on getGenres to join the ids of the
 * checked genres.
 */
package app.veltabex;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.galsaza.model.veltabex.playlist.GenresItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The Veltabex player settings kept on the phone: the streaming quality level (1 to 4; above 2
 * needs hi-res rights, 2 is CD) and the genres picked on the genres page.
 */
public class VeltabexPlayerConfig {

    private static final String PREFS = "veltabex_player_config";

    /**
     * Created on the first getInstance call, which is synchronized so two threads cannot each
     * build an instance.
     */
    private static VeltabexPlayerConfig instance;

    private final SharedPreferences prefs;

    private VeltabexPlayerConfig() {
        prefs = Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized VeltabexPlayerConfig getInstance() {
        if (instance == null) {
            instance = new VeltabexPlayerConfig();
        }
        return instance;
    }

    public static VeltabexPlayerConfig getConfig() {
        return getInstance();
    }

    public int getQuality() {
        return prefs.getInt("quality", 2);
    }

    public void setQuality(int quality) {
        // apply() writes to disk in the background, but the next getQuality already sees the new
        // value.
        prefs.edit().putInt("quality", quality).apply();
    }

    public int getQualityLevel() {
        return getQuality();
    }

    public int getStreamingQuality() {
        return getQuality();
    }

    public List getGenres() {
        // A missing key gives an empty list rather than null. Gson also returns null for the JSON
        // text "null", and that case becomes an empty list too.
        String json = prefs.getString("genres", null);
        if (json == null) {
            return new ArrayList();
        }
        List<GenresItem> list = new Gson().fromJson(json, new TypeToken<List<GenresItem>>() { }.getType());
        return list == null ? new ArrayList() : list;
    }

    public void saveGenres(List genres) {
        prefs.edit().putString("genres", new Gson().toJson(genres)).apply();
    }

    /** The ids of the checked genres, comma separated, as the genre_ids request parameter. */
    public String getGenreId() {
        StringBuilder sb = new StringBuilder();
        for (Object o : getGenres()) {
            GenresItem item = (GenresItem) o;
            if (item.bChecked) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // Checked genres with ids 3 and 7 give "3,7". If no genre is checked, or none are
                // saved, the result is an empty string.
                sb.append(item.id);
            }
        }
        return sb.toString();
    }
}
