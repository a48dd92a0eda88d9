/*
 * Keeps a JSON array of LogInfoItem in private SharedPreferences under one key; saveLog reads the
 * array, appends and writes it back, and clearStore removes the key.
 */
package app.logging;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.galsaza.action.log.LogInfoItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The feedback reports whose upload failed, kept so they can be sent again; a successful upload clears them. */
public class FeedbackLogStore {

    private static final FeedbackLogStore instance = new FeedbackLogStore();
    private static final String KEY = "logs";

    public static FeedbackLogStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("feedback_log_store", Context.MODE_PRIVATE);
    }

    public synchronized List<LogInfoItem> getLogs() {
        List<LogInfoItem> logs = new Gson().fromJson(prefs().getString(KEY, "[]"), new TypeToken<List<LogInfoItem>>() {}.getType());
        // Gson yields null for a stored "null", so an empty list is returned then; each call
        // returns a new list that is not linked to storage.
        return logs != null ? logs : new ArrayList<>();
    }

    public synchronized void saveLog(LogInfoItem item) {
        List<LogInfoItem> logs = getLogs();
        logs.add(item);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next getLogs sees the new item.
        prefs().edit().putString(KEY, new Gson().toJson(logs)).apply();
    }

    public synchronized void clearStore() {
        prefs().edit().remove(KEY).apply();
    }
}
