/*
 * Keeps up to 200 replies in memory under a key built from URL and extra. Once the limit is
 * passed, the entry read or written least recently is evicted.
 */
package app.rhapsody;

import com.galsaza.model.CacheEntry;

import java.util.LinkedHashMap;
import java.util.Map;

/** Torraria replies kept in memory under request URL and extra key, the oldest dropped first. */
public class CacheManager {
    private static final int MAX_ENTRIES = 200;
    private static final CacheManager instance = new CacheManager();

    /**
     * Access order (the true flag) moves an entry to the end on every get. removeEldestEntry then
     * drops the least recently used entry when the 201st is added.
     */
    private final Map<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static CacheManager getInstance() {
        return instance;
    }

    public synchronized void put(CacheEntry entry) {
        if (entry != null && entry.url != null) {
            entries.put(entry.url + "\n" + entry.extra, entry);
        }
    }

    public synchronized CacheEntry get(String url, String extra) {
        return entries.get(url + "\n" + extra);
    }
}
