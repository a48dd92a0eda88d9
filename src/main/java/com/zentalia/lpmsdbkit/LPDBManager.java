package com.zentalia.lpmsdbkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the database of saved music entries (ContentBean rows, each in a named directory such as "Recently played"
 * of a type such as "favorite"); init opens it, creating it on first use.
 */
public class LPDBManager {
    private static final LPDBManager INSTANCE = new LPDBManager();
    private SQLiteOpenHelper helper;

    public static LPDBManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (helper != null) return;
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "lpmsdb.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE content (id INTEGER PRIMARY KEY AUTOINCREMENT, directory TEXT, type TEXT, source TEXT, music_item_data TEXT,"
                        + " header_type INTEGER, track_id TEXT, track_name TEXT, track_artist TEXT, track_image TEXT,"
                        + " create_time TEXT, item_index INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
    }

    /** The open database, or null before init. */
    public synchronized SQLiteDatabase getDatabase() {
        return helper == null ? null : helper.getWritableDatabase();
    }
}
