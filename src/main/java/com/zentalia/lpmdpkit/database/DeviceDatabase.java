/*
 * Process-wide singleton that builds its SQLite helper on the first init call and opens the
 * database at once, so the devices table exists from then on. Later init calls return without
 * doing anything, and helper stays null until init runs.
 */
package com.zentalia.lpmdpkit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Owns the database of known devices (uuid, name, address, details as JSON); init opens it. */
public class DeviceDatabase {
    private static final DeviceDatabase INSTANCE = new DeviceDatabase();
    private SQLiteOpenHelper helper;

    public static DeviceDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Only the first init wins; a second call with another context keeps the first helper.
        if (helper != null) return;
        // The application context is stored rather than the caller's, so an activity passed in is
        // not held by the singleton.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "lp_devices.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE devices (uuid TEXT PRIMARY KEY, name TEXT, ip TEXT, info TEXT, updated INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening here makes onCreate run now, creating the devices table at init instead of on
        // the first query.
        helper.getWritableDatabase();
    }
}
