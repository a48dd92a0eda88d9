package tidal.api;

import com.galsaza.model.tidal.TidalRequestETagItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The answers of the TIDAL catalog requests with their ETag, keyed by the request URL, so a request
 * can be revalidated with If-None-Match and its stored body shown at once.
 */
public class AudioSettings {
    private static final AudioSettings INSTANCE = new AudioSettings();
    private final Map<String, TidalRequestETagItem> items = new ConcurrentHashMap<>();

    public static AudioSettings getInstance() {
        return INSTANCE;
    }

    public TidalRequestETagItem getETagItem(String url) {
        return url == null ? null : items.get(url);
    }

    public void saveETagItem(TidalRequestETagItem item) {
        if (item != null && item.searchUrl != null) {
            items.put(item.searchUrl, item);
        }
    }
}
