/*
 * A lazily built singleton over a SQLite table with one row per request key. get reads that row
 * into an LPMSResponseBodyBean, and every write method, whatever its name, ends in the
 * four-argument save. That save replaces the whole row for the key and stamps the current time.
 * remove deletes by key alone.
 */
package com.zentalia.lpmdpkit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.Utils;
import com.zentalia.lpmdpkit.database.bean.LPMSResponseBodyBean;

/**
 * The music services' response cache: the last body (and ETag) each request key returned, kept in
 * a local database so pages can show it at once and revalidate.
 */
public class ResponseCache {
    private static ResponseCache instance;
    private final SQLiteOpenHelper helper;

    /**
     * No database is opened here; the helper opens it on the first get or save, which then runs
     * onCreate if the table is missing.
     */
    private ResponseCache(Context context) {
        helper = new SQLiteOpenHelper(context, "lpms_response_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE response (url TEXT PRIMARY KEY, source TEXT, etag TEXT, result TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so two threads on first use cannot build two helpers over the same file.
     */
    public static synchronized ResponseCache getInstance() {
        if (instance == null) instance = new ResponseCache(Utils.getApp());
        return instance;
    }

    /** Null when the key has nothing cached. */
    public LPMSResponseBodyBean get(String key) {
        // A null key returns null without touching the database.
        if (key == null) return null;
        // try-with-resources closes the cursor on every return path, including the early null.
        try (Cursor c = helper.getReadableDatabase().query("response", new String[]{"source", "etag", "result", "time"},
                "url = ?", new String[]{key}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            // Indexes follow the projection order source, etag, result, time, and the looked-up
            // key is passed back as the url.
            return new LPMSResponseBodyBean(c.getString(0), key, c.getString(1), c.getString(2), c.getLong(3));
        }
    }

    public LPMSResponseBodyBean query(String key) {
        return get(key);
    }

    /**
     * A null key is ignored; nothing is written.
     */
    public void save(String source, String key, String eTag, String result) {
        if (key == null) return;
        ContentValues values = new ContentValues();
        values.put("url", key);
        values.put("source", source);
        values.put("etag", eTag);
        values.put("result", result);
        values.put("time", System.currentTimeMillis());
        // REPLACE swaps the entire row, so a later three-argument save clears the ETag. Example:
        // save("S","k","e1","a") then save("S","k","b") leaves row k with etag null and result
        // "b".
        helper.getWritableDatabase().insertWithOnConflict("response", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void save(String source, String key, String result) {
        save(source, key, null, result);
    }

    public void insert(String source, String key, String result) {
        save(source, key, null, result);
    }

    public void put(String source, String key, String result) {
        save(source, key, null, result);
    }

    public void saveResponse(String source, String key, String result) {
        save(source, key, null, result);
    }

    public LPMSResponseBodyBean getResponseBean(String key) {
        return get(key);
    }

    /**
     * source is unused; the row is matched by key only.
     */
    public void remove(String source, String key) {
        if (key == null) return;
        helper.getWritableDatabase().delete("response", "url = ?", new String[]{key});
    }

    public LPMSResponseBodyBean getCache(String key) {
        return get(key);
    }

    public void putCache(String source, String key, String result) {
        save(source, key, null, result);
    }
}
