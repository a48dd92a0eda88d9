/*
 * Reads and writes saved song entries in the tb_album_info table of the application's cache
 * database, with each row tied to a folder name. Inserts replace null text fields with empty
 * strings. Lookups and deletes match rows on title and creator within a folder, and lookups also
 * match artist. Reads turn rows back into AlbumInfo objects and then adjust them by source type.
 * Fixed folder-name strings back the favorite and station helpers. getAudioItemIds first relabels
 * stale source types so that its query sees rows under the current type. Most failures are caught
 * and reported as false, 0 or a possibly partial list.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import audio.PlayUriEncoder;
import audio.SourceConstants;
import audio.SourceTypeUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.PermissionUtils;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class AlbumInfoDao {

    /**
     * Database handle taken once at construction; every method uses it and none of them closes it.
     */
    SQLiteDatabase database;

    public AlbumInfoDao() {

        // WAApplication.instance must be set before the first AlbumInfoDao is built, or this line
        // throws NullPointerException.
        database = WAApplication.instance.cacheDatabase;

    }

    /**
     * Example: with current type "A" and rows "A", "B" and "UPnPServer", the scan breaks at "B",
     * and the UPDATE turns "B" into "A" while the "UPnPServer" row keeps its type.
     */
    private void updateSourceTypes() {

        Cursor cursor = null;
        String dbSrcType = "";
        boolean needUpdate = false;
        // Read once so that the scan and the UPDATE compare against the same value.
        String curSrcType = SourceConstants.sourceType;
        try {

            cursor = database.rawQuery("select source_type from tb_album_info", null);

            while (cursor.moveToNext()) {

                int index = cursor.getColumnIndex("source_type");
                dbSrcType = index >= 0 ? cursor.getString(index) : "";
                // The loop stops at the first differing type. All rows whose type differs from the
                // current one, except "UPnPServer", are then updated together.
                if (!TextUtils.equals(curSrcType, dbSrcType) && !"UPnPServer".equals(dbSrcType)) {
                    needUpdate = true;
                    break;
                }

            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (needUpdate) {
            Logger2.log("Media-Server", " updateAlbumInfos" + ":" + "updateAlbumInfoSourceType");
            // The UPDATE runs outside the try, so an exception here propagates to getAudioItemIds.
            database.execSQL("update tb_album_info set source_type=? where source_type<>? and source_type<>?",
                    new Object[]{curSrcType, curSrcType, "UPnPServer"});
        }

    }

    /**
     * Inserts one row with no duplicate check; existsAlbumInfo is the separate lookup for that.
     */
    public boolean insertAlbumInfo(AlbumInfo info, String folderInfo) {

        String URI = info.playUri;
        String title = info.title;
        String creator = info.creator;
        String artist = info.artist;
        String album = info.album;
        String albumArtURI = info.albumArtURI;
        // Only the play URI is passed through PlayUriEncoder before storage, and getAlbumInfo
        // reads playuri back without decoding it. The other text fields are stored as given, with
        // nulls replaced.
        URI = URI != null ? PlayUriEncoder.encode(URI) : "";
        title = title != null ? title : "";
        creator = creator != null ? creator : "";
        artist = artist != null ? artist : "";
        album = album != null ? album : "";
        albumArtURI = albumArtURI != null ? albumArtURI : "";
        try {
            // An insert failure is reported as false.
            database.execSQL("insert into tb_album_info(playuri ,title, album  ,creator,artist,albumarturi ,duration ,folder_name,source_type, song_id) values(?,?,?,?,?,?,?,?,?,?) ",
                    new Object[]{URI, title, album, creator, artist, albumArtURI, info.duration, folderInfo, info.sourceType, info.song_id});
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Alias for insertAlbumInfo that the favorite and station helpers go through.
     */
    public boolean addAlbumInfo(AlbumInfo info, String folderInfo) {

        // Returns false when insertAlbumInfo reports a failed insert.
        return insertAlbumInfo(info, folderInfo);
    }

    public boolean addFavorite(AlbumInfo info) {

        // Any exception is caught, so the caller only ever sees true or false.
        try {

            return addAlbumInfo(info, "@Favorite5_@_2_@_0Default");
        } catch (Exception e) {
        }
        return false;
    }


    public boolean addTuneInStation(AlbumInfo info) {

        try {

            return addAlbumInfo(info, "@TuneInStation5_@_2_@_0Default");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Matches on title, creator, artist and folder, treating null fields as empty. Album and
     * playuri are not compared, so two entries that differ only there count as the same entry.
     */
    public boolean existsAlbumInfo(AlbumInfo info, String folderName) {

        Cursor cursor = null;
        String title = info.title;
        String creator = info.creator;
        String artist = info.artist;
        title = title != null ? title : "";
        creator = creator != null ? creator : "";
        artist = artist != null ? artist : "";
        int count = 0;
        try {
            cursor = database.rawQuery("select id from tb_album_info where  title=? and creator=? and artist=?  and folder_name=? ", new String[]{title, creator, artist, folderName});
            // getCount is the number of matching rows; a failed query leaves count at 0, which is
            // reported as not found.
            count = cursor != null ? cursor.getCount() : count;
        } catch (Exception e) {
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }
        return count != 0;
    }

    public boolean existsFavorite(AlbumInfo info) {

        try {

            return existsAlbumInfo(info, "@Favorite5_@_2_@_0Default");

        } catch (Exception e) {
        }
        return false;
    }


    public boolean existsTuneInStation(AlbumInfo info) {

        try {

            return existsAlbumInfo(info, "@TuneInStation5_@_2_@_0Default");

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds an AlbumInfo from the cursor's current row. Absent columns fall back to "" for text
     * and to -1 for duration and song_id.
     */
    private AlbumInfo getAlbumInfo(Cursor cursor, String deviceIp) {
        AlbumInfo info = new AlbumInfo();
        int index = cursor.getColumnIndex("playuri");
        info.playUri = index >= 0 ? cursor.getString(index) : "";
        index = cursor.getColumnIndex("creator");
        info.creator = index >= 0 ? cursor.getString(index) : "";

        index = cursor.getColumnIndex("artist");
        info.artist = index >= 0 ? cursor.getString(index) : "";

        index = cursor.getColumnIndex("albumarturi");
        info.albumArtURI = index >= 0 ? cursor.getString(index) : "";

        index = cursor.getColumnIndex("duration");
        info.duration = index >= 0 ? cursor.getLong(index) : -1;

        index = cursor.getColumnIndex("album");
        info.album = index >= 0 ? cursor.getString(index) : "";

        index = cursor.getColumnIndex("title");
        info.title = index >= 0 ? cursor.getString(index) : "";

        index = cursor.getColumnIndex("source_type");
        info.sourceType = index >= 0 ? cursor.getString(index) : "";

        index = cursor.getColumnIndex("song_id");
        info.song_id = index >= 0 ? cursor.getLong(index) : -1;

        return info;
    }


    public List getAlbumInfos(String folderName) {

        // Looked up once per call and reused for the host rewrite of every row.
        String deviceIp= NetworkUtils2.getDeviceIpAddress(WAApplication.instance);
        Cursor cursor = null;
        List infos = new ArrayList();
        // A failure part-way through the scan still returns the rows added before it.
        try {

             cursor = database.rawQuery("select playuri,title,album,creator,artist ,albumarturi ,duration ,source_type ,song_id  from tb_album_info where folder_name=?", new String[]{folderName});

            AlbumInfo albumInfo;
            while (cursor != null && cursor.moveToNext()) {

                albumInfo= getAlbumInfo(cursor, deviceIp);
                // Special-source rows have their play and album-art URIs passed through
                // AlbumUtils.rewriteHostInUrl with the device IP. All other rows go through
                // PlaybackUtils.resolveUpnpPlayUri and are always kept.
                if (SourceTypeUtils.isSpecialSource(albumInfo.sourceType)) {
                    // Checked for each row; without storage permission, special-source rows are
                    // left out of the result rather than returned unchanged.
                    if(PermissionUtils.hasStoragePermission()){
                        String playUri = albumInfo.playUri;
                        String albumArtUri = albumInfo.albumArtURI;
                        playUri = AlbumUtils.rewriteHostInUrl(deviceIp, playUri);
                        albumArtUri = AlbumUtils.rewriteHostInUrl(deviceIp, albumArtUri);
                        albumInfo.playUri = playUri;
                        albumInfo.albumArtURI = albumArtUri;
                        infos.add(albumInfo);
                    }
                } else {
                    albumInfo = PlaybackUtils.resolveUpnpPlayUri(albumInfo);
                    infos.add(albumInfo);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Collects, for each row of the current source type, the part of playuri after the last
     * "audio-item-" marker.
     */
    public List getAudioItemIds() {

        // Must run before the query so that rows saved under an older source type are counted
        // under the current one.
        updateSourceTypes();
        List audioItemIds = new ArrayList();
        String itemId = "audio-item-";
        int len = itemId.length();
        try {

            String sourceType = SourceConstants.sourceType;
            String sql = "select playuri from tb_album_info where source_type=?";
            Cursor cursor = database.rawQuery(sql, new String[]{sourceType});

            while (cursor.moveToNext()) {

                int index = cursor.getColumnIndex("playuri");
                String playUri = index >= 0 ? cursor.getString(index) : "";
                // Example: for a stored playuri ending in "x/audio-item-42", start moves past the
                // 11-character marker and "42" is added. URIs without the marker are skipped.
                // Matching runs on the encoded form that insertAlbumInfo stored.
                int start = playUri.lastIndexOf(itemId);

                if (start > -1) {
                    start += len;

                    String songId = playUri.substring(start);
                    audioItemIds.add(songId);
                }
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return audioItemIds;
    }


    /**
     * 返回某文件夹下可用的歌曲数量。
     * 特殊来源（SourceTypeUtils.isSpecialSource）的歌曲仅在 PermissionUtils.hasStoragePermission() 为真时计入。
     */
    public int countPlayableByFolder(String folderName) {
        // Applies the same source-type and storage-permission filter as getAlbumInfos, but only
        // counts the rows.
        Cursor cursor = database.rawQuery(
                "select id, source_type from tb_album_info where folder_name=?",
                new String[]{folderName});
        int count = 0;
        try {
            while (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex("source_type");
                String sourceType = index >= 0 ? cursor.getString(index) : "";
                if (SourceTypeUtils.isSpecialSource(sourceType)) {
                    if (!PermissionUtils.hasStoragePermission()) {
                        continue;
                    }
                }
                count++;
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Removes every row in the folder whose title and creator match, with nulls treated as empty.
     * Unlike existsAlbumInfo, artist is not compared, so entries that differ only by artist are
     * deleted together.
     */
    public void deleteAlbumInfo(AlbumInfo info, String folderName) {

        String title = info.title;
        String creator = info.creator;
        title = title != null ? title : "";
        creator = creator != null ? creator : "";
        try {

            database.execSQL("delete from tb_album_info where   title=? and creator=?   and folder_name=?", new Object[]{title, creator, folderName});

        } catch (Exception e) {
        }
    }


    public void deleteFavorite(AlbumInfo info) {

        try {

            deleteAlbumInfo(info, "@Favorite5_@_2_@_0Default");

        } catch (Exception e) {
        }
    }


    public void deleteTuneInStation(AlbumInfo info) {

        try {

            deleteAlbumInfo(info, "@TuneInStation5_@_2_@_0Default");

        } catch (Exception e) {
        }
    }


    /**
     * Moves every row from oldFolderName to newFolderName; if the new name already has rows, the
     * two sets merge.
     */
    public void renameFolder(String oldFolderName, String newFolderName) {

        try {
            database.execSQL("update tb_album_info set folder_name=? where folder_name=?", new Object[]{newFolderName, oldFolderName});

        } catch (Exception e) {
        }
    }
}
