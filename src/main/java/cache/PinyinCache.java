package cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared text-to-pinyin cache: conversions are slow, so each text is converted once and kept
 * in memory and in a preferences file across starts. Entries keep the order in which they were
 * stored, so loadRange can hand them out in slices.
 */
public abstract class PinyinCache {

    private static final String PREFS = "pinyin_cache";

    private static LinkedHashMap<String, String> entries;

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized Map<String, String> entries() {
        if (entries == null) {
            entries = new LinkedHashMap<>();
            for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
                if (e.getValue() instanceof String) {
                    entries.put(e.getKey(), (String) e.getValue());
                }
            }
        }
        return entries;
    }

    public static synchronized String get(String text) {
        return text == null ? null : entries().get(text);
    }

    public static synchronized void put(String text, String pinyin) {
        if (text == null || pinyin == null) {
            return;
        }
        entries().put(text, pinyin);
        prefs().edit().putString(text, pinyin).apply();
    }

    /** The entries from index start (inclusive) to end (exclusive), in stored order. */
    public static synchronized Map<String, String> loadRange(int start, int end) {
        Map<String, String> out = new LinkedHashMap<>();
        List<Map.Entry<String, String>> all = new ArrayList<>(entries().entrySet());
        for (int i = Math.max(start, 0); i < Math.min(end, all.size()); i++) {
            out.put(all.get(i).getKey(), all.get(i).getValue());
        }
        return out;
    }
}
