package com.galsaza.view.pagesmsccontent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;

/**
 * The phone's music library as the run fills it: audio files on Robolectric's external storage and their rows in
 * MediaStore's audio table (content://media/external/audio/media), which Robolectric leaves without a provider;
 * the app's queries run as SQL on those rows.
 */
public class PhoneLibrary extends ContentProvider {
    static SQLiteDatabase db;

    /** Registers the library as the media provider. */
    static void install() {
        Robolectric.setupContentProvider(PhoneLibrary.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, artist TEXT, mime_type TEXT,"
            + " _size INTEGER, duration INTEGER, album TEXT, album_id INTEGER, track TEXT, artist_id INTEGER)");
        return true;
    }

    /** A song file in the folder under Music, with its MediaStore row; returns the file. */
    static File add(String folder, String title, String artist, String album) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + folder + "/" + title + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("ID3 " + title + " by " + artist).getBytes(StandardCharsets.UTF_8));
        }
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("_data", file.getAbsolutePath());
        v.put("artist", artist);
        v.put("mime_type", "audio/mpeg");
        v.put("_size", file.length());
        v.put("duration", 180000);
        v.put("album", album);
        v.put("album_id", Math.abs(album.hashCode()));
        v.put("track", "1");
        v.put("artist_id", Math.abs(artist.hashCode()));
        db.insert("audio", null, v);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) return null;
        return db.query("audio", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
