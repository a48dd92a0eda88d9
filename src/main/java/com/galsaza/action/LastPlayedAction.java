/*
 * Keeps a recently-played table in the application's cache database. Each row is identified by
 * m_id, the tail of its play URI from the last '/' onward, so '.../x/audio-item-42' is stored
 * under '/audio-item-42'. recordPlay inserts a new row or refreshes first_played_time on an
 * existing one, and the read methods order by that column, so the most recently recorded plays
 * come first. Rows carry a source_type; getRecentAudioIds first folds one differing source into
 * the current one, then lists ids for the current source only. loadAll and saveAll copy whole
 * rows, including id, out of and into a given database.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import audio.SourceConstants;
import audio.SourceTypeUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.PermissionUtils;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class LastPlayedAction {
    /**
     * Taken from the application-wide cache database at construction; every instance method runs
     * its queries on it.
     */
    SQLiteDatabase database;

    public LastPlayedAction() {
        database = WAApplication.instance.cacheDatabase;
    }

    /**
     * Reads every row in table order, with no filter or limit. first_played_time lands in
     * publish_time, which is the field saveAll writes back into that column, so rows keep that
     * value across a load and save. A missing column gives an empty string, or -1 for duration.
     */
    public static List loadAll(SQLiteDatabase database) {
        List list = new ArrayList();
        Cursor cursor = database.rawQuery("select id,playuri,title,album,creator,artist ,albumarturi ,duration ,source_type,first_played_time  from tb_last_played", null);
        while (cursor.moveToNext()) {
            AlbumInfo albuminfo = new AlbumInfo();
            int i = cursor.getColumnIndex("id");
            albuminfo.local_id = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("playuri");
            albuminfo.playUri = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("title");
            albuminfo.title = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("album");
            albuminfo.album = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("creator");
            albuminfo.creator = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("artist");
            albuminfo.artist = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("albumarturi");
            albuminfo.albumArtURI = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("duration");
            albuminfo.duration = i >= 0 ? cursor.getLong(i) : -1;
            i = cursor.getColumnIndex("source_type");
            albuminfo.sourceType = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("first_played_time");
            albuminfo.publish_time = i >= 0 ? cursor.getString(i) : "";
            list.add(albuminfo);
        }

        cursor.close();
        return list;
    }

    /**
     * Does nothing for a null or empty list. Each AlbumInfo is inserted with its own id and with
     * m_id derived as in recordPlay; entries whose playUri has no '/' are skipped rather than
     * stored. Rows are inserted one statement at a time, with no transaction opened here.
     */
    public static synchronized void saveAll(SQLiteDatabase database, List list) {
        if (list == null || list.size() == 0) {
            return;
        }

        AlbumInfo albuminfo;

        for (int j = 0; j < list.size(); j++) {
            albuminfo = (AlbumInfo) list.get(j);
            int k = albuminfo.playUri.lastIndexOf("/");
            if (k < 0) {
                continue;
            }
            String s = albuminfo.playUri.substring(k);
            database.execSQL("insert into tb_last_played(id, playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?,?) ", new Object[]{albuminfo.local_id, albuminfo.playUri, s, albuminfo.title, albuminfo.album, albuminfo.creator, albuminfo.artist, albuminfo.albumArtURI, Long.valueOf(albuminfo.duration), "", albuminfo.sourceType, albuminfo.publish_time});
        }
    }

    /**
     * Finds the first row whose source_type differs from SourceConstants.currentSource, then
     * rewrites every row holding that same old value to the current one. Only one old value is
     * handled per call: with rows of types A and C and current type B, the A rows become B while
     * the C rows stay until a later call. Errors while scanning are printed and ignored.
     */
    private void updateSourceType() {
        boolean hasChanges = false;
        String oldSourceType = "";
        String currentSourceType = SourceConstants.currentSource;
        try {
            Cursor cursor = database.rawQuery("select source_type from tb_last_played", null);
            while (cursor.moveToNext()) {
                int sourceTypeInd = cursor.getColumnIndex("source_type");
                String sourceTypeValue = sourceTypeInd >= 0 ? cursor.getString(sourceTypeInd) : "";
                if (!TextUtils.equals(currentSourceType, sourceTypeValue)) {
                    hasChanges = true;
                    oldSourceType = sourceTypeValue;
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the differing stored value is null, the update matches no rows, because SQL '=' is
        // never true against NULL.
        if (hasChanges) {
            Logger2.e("Media-Server", " LastPlayedAction:updateAlbumInfoSourceType");
            database.execSQL("update tb_last_played set source_type=? where source_type=?", new Object[]{currentSourceType, oldSourceType});
        }
    }

    /**
     * Stamps the current time, then either inserts a new row with first_played_time set to that
     * time or, when exists finds the m_id, hands off to updatePlayTime, which writes its own fresh
     * time. A new entry with an empty playUri or one lacking '/' is not stored, yet MenuSlideModel
     * is notified in every case.
     */
    public synchronized void recordPlay(AlbumInfo albuminfo) {
        long time = System.currentTimeMillis();
        if (!exists(albuminfo)) {
            String s = albuminfo.playUri;
            if (!TextUtils.isEmpty(s)) {
                int i = s.lastIndexOf("/");
                if (i >= 0) {
                    String s1 = s.substring(i);
                    database.execSQL("insert into tb_last_played(playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?) ", new Object[]{s, s1, albuminfo.title, albuminfo.album, albuminfo.creator, albuminfo.artist, albuminfo.albumArtURI, Long.valueOf(albuminfo.duration), "", albuminfo.sourceType, Long.valueOf(time)});
                }
            }
        } else {
            updatePlayTime(albuminfo);
        }
        MenuSlideModel.getInstance().notifyLocMusicBars();
    }

    /**
     * Counts at most 100 rows in no set order and leaves out remote entries while storage
     * permission is missing. It does not filter by source, so the total can differ from the sizes
     * of the lists that getAudioIds or getRecentAlbums return.
     */
    public int count() {

        Cursor cursor = database.rawQuery("select id, source_type from tb_last_played limit 100", new String[0]);

        int total = 0;

        while (cursor.moveToNext()) {
            int sourceTypeInd = cursor.getColumnIndex("source_type");
            String sourceTypeStr = sourceTypeInd >= 0 ? cursor.getString(sourceTypeInd) : "";

            // Entries of a remote local source are counted as the current source
            if (sourceTypeStr.endsWith("_RemoteLocal")) {
                String currentSource = SourceConstants.currentSource;
                if (!TextUtils.equals(sourceTypeStr, currentSource)) {
                    sourceTypeStr = currentSource;
                }
            }

            // After the remapping above, a '_RemoteLocal' entry is judged by the current source's
            // type, not by its stored one.
            if (SourceTypeUtils.isRemote(sourceTypeStr) && !PermissionUtils.hasStoragePermission()) {
                continue;
            }

            total++;
        }

        cursor.close();

        return total;
    }

    /**
     * Rows are looked up by m_id, so two URIs that share a last segment on different hosts count
     * as the same entry. A blank or slash-free URI, or any query error, yields false.
     */
    public boolean exists(AlbumInfo albuminfo) {
        if (StringUtils.isBlank(albuminfo.playUri)) {
            return false;
        }
        int i = albuminfo.playUri.lastIndexOf("/");
        if (i < 0) {
            return false;
        }
        boolean flag1 = false;
        try {
            Cursor cursor = database.rawQuery("select id from tb_last_played where m_id=?", new String[]{
                    albuminfo.playUri.substring(i)
            });
            if (cursor.getCount() != 0) {
                flag1 = true;
            }
            cursor.close();
        } catch (Exception e) {
        }
        return flag1;
    }

    /**
     * Stored source types are normalised before reading, so rows recorded under one earlier source
     * become visible to getAudioIds. getAudioIds then returns at most 100 ids, for the current
     * source only.
     */
    public List getRecentAudioIds() {
        updateSourceType();

        return getAudioIds(100);
    }

    /**
     * With a positive limit, rows with the newest first_played_time come first. With zero or a
     * negative limit, every matching row is returned in no set order. Rows whose URI lacks
     * 'audio-item-' are skipped, so the list can be shorter than the limit.
     */
    public List getAudioIds(int limit) {
        List list = new ArrayList();
        try {
            String sql = "select  playuri from tb_last_played where source_type=?";
            if (limit > 0) {
                sql = sql + " order by first_played_time desc limit " + limit;
            }
            String currentSourceType = SourceConstants.currentSource;
            Cursor cursor = database.rawQuery(sql, new String[]{currentSourceType});
            while (cursor.moveToNext()) {
                int i = cursor.getColumnIndex("playuri");
                String s = i >= 0 ? cursor.getString(i) : "";
                // The audio id is the part of the uri after "audio-item-"
                int j = s.lastIndexOf("audio-item-");
                if (j > -1) {
                    // For '.../audio-item-42' the id is '42'. If the marker appears twice,
                    // lastIndexOf makes the last occurrence win.
                    String audioId = s.substring(j + "audio-item-".length());
                    list.add(audioId);
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Returns up to 100 rows of every source, newest first. Remote entries are dropped without
     * storage permission. The remote entries that are kept have their play and album-art URIs
     * passed through AlbumUtils.rewriteHostInUrl with the device's current IP, which is looked up
     * once before the loop. local_id and publish_time are not read.
     */
    public List getRecentAlbums() {
        List list = new ArrayList();
        String deviceIP = NetworkUtils2.getDeviceIpAddress(WAApplication.instance);
        Cursor cursor = database.rawQuery("select playuri,title,album,creator,artist ,albumarturi ,duration ,source_type  from tb_last_played  order by first_played_time desc limit 100", null);
        while (cursor.moveToNext()) {
            AlbumInfo albuminfo = new AlbumInfo();
            int i = cursor.getColumnIndex("playuri");
            albuminfo.playUri = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("creator");
            albuminfo.creator = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("artist");
            albuminfo.artist = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("albumarturi");
            albuminfo.albumArtURI = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("duration");
            albuminfo.duration = i >= 0 ? cursor.getLong(i) : -1;
            i = cursor.getColumnIndex("album");
            albuminfo.album = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("title");
            albuminfo.title = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("source_type");
            albuminfo.sourceType = i >= 0 ? cursor.getString(i) : "";

            if (SourceTypeUtils.isRemote(albuminfo.sourceType)) {
                if (PermissionUtils.hasStoragePermission()) {
                    String playUri = albuminfo.playUri;
                    String artUri = albuminfo.albumArtURI;
                    playUri = AlbumUtils.rewriteHostInUrl(deviceIP, playUri);
                    artUri = AlbumUtils.rewriteHostInUrl(deviceIP, artUri);
                    albuminfo.playUri = playUri;
                    albuminfo.albumArtURI = artUri;
                    list.add(albuminfo);
                }
            } else {
                list.add(albuminfo);
            }
        }

        cursor.close();
        return list;
    }


    /**
     * Returns the row with the smallest first_played_time, so the loop runs at most once. On an
     * empty table it returns a fresh AlbumInfo with no fields set from the database. Unlike
     * getRecentAlbums, remote URIs are rewritten here whether or not storage permission is
     * granted.
     */
    public AlbumInfo getOldestAlbum() {
        AlbumInfo albuminfo = new AlbumInfo();
        String deviceIP = NetworkUtils2.getDeviceIpAddress(WAApplication.instance);
        Cursor cursor = database.rawQuery("select playuri, title, album, creator, artist, albumarturi, duration, source_type  from tb_last_played  order by first_played_time asc limit 1", null);
        while (cursor.moveToNext()) {
            int i = cursor.getColumnIndex("playuri");
            albuminfo.playUri = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("creator");
            albuminfo.creator = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("artist");
            albuminfo.artist = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("albumarturi");
            albuminfo.albumArtURI = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("duration");
            albuminfo.duration = i >= 0 ? cursor.getLong(i) : -1;
            i = cursor.getColumnIndex("album");
            albuminfo.album = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("title");
            albuminfo.title = i >= 0 ? cursor.getString(i) : "";
            i = cursor.getColumnIndex("source_type");
            albuminfo.sourceType = i >= 0 ? cursor.getString(i) : "";

            if (SourceTypeUtils.isRemote(albuminfo.sourceType)) {
                String playUri = albuminfo.playUri;
                String artUri = albuminfo.albumArtURI;
                playUri = AlbumUtils.rewriteHostInUrl(deviceIP, playUri);
                artUri = AlbumUtils.rewriteHostInUrl(deviceIP, artUri);
                albuminfo.playUri = playUri;
                albuminfo.albumArtURI = artUri;
            }
        }

        cursor.close();
        return albuminfo;
    }

    /**
     * Deletes every row that shares the m_id of the given URI; a URI without '/' deletes nothing.
     */
    public void remove(AlbumInfo albuminfo) {
        int i = albuminfo.playUri.lastIndexOf("/");
        if (i < 0) {
            return;
        } else {
            database.execSQL("delete from tb_last_played where m_id=?", new String[]{
                    albuminfo.playUri.substring(i)
            });
            return;
        }
    }

    /**
     * Sets first_played_time to the current time on every row with a matching m_id, which moves
     * the entry to the front of newest-first queries. A URI without '/' leaves the table
     * unchanged.
     */
    public void updatePlayTime(AlbumInfo albuminfo) {
        long time = System.currentTimeMillis();
        int i = albuminfo.playUri.lastIndexOf("/");
        if (i < 0) {
            return;
        } else {
            database.execSQL("update tb_last_played set first_played_time=? where m_id=?", new Object[]{
                    Long.valueOf(time), albuminfo.playUri.substring(i)
            });
            return;
        }
    }
}
