/*
 * Creates the four cache tables on first open and returns a writable database. No helper is kept,
 * so each open call builds a new SQLiteOpenHelper, and the platform compares the stored version
 * with VERSION to choose between onCreate and onUpgrade.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local cache database (WAApplication.cacheDatabase): the tables MusicFolderAction,
 * AlbumInfoDao, LastPlayedAction and SearchHistoryAction read and write.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "cache.db";
    /**
     * Raising this number makes the platform call onUpgrade on databases created under a lower
     * one.
     */
    private static final int VERSION = 1;

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /** Opens (creating on first use) the cache database for reading and writing. */
    public static SQLiteDatabase open(Context context) {
        return new DatabaseHelper(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists tb_music_folder(id integer primary key autoincrement,"
                + " folder_name text)");
        db.execSQL("create table if not exists tb_album_info(id integer primary key autoincrement,"
                + " playuri text, title text, album text, creator text, artist text, albumarturi text,"
                + " duration integer, folder_name text, source_type text, song_id integer)");
        db.execSQL("create table if not exists tb_last_played(id integer primary key autoincrement,"
                + " playuri text, m_id text, title text, album text, creator text, artist text,"
                + " albumarturi text, duration integer, folder_name text, source_type text,"
                + " first_played_time integer)");
        db.execSQL("create table if not exists tb_search_history(id integer primary key autoincrement,"
                + " search_key text, search_date integer, search_type text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement uses "if not exists", so this only adds tables that are missing; tables
        // already present keep their columns and rows.
        onCreate(db);
    }
}
