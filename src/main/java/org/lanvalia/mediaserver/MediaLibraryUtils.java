/*
 * Reads audio rows from Android's external MediaStore and turns them into the app's track records,
 * mostly through listAudioItems, queryByIds and getLocalMusicPage. listAudioItems and queryByIds
 * also turn each accepted row into a UPnP/DIDL MusicTrack with one resource. They add that track
 * to the root container held by MediaItemRegistry and register it under a string id
 * "audio-item-<_ID>", so that id links the media-server item to the record returned to the caller.
 * queryInBatches feeds queryByIds in chunks of ids, and countAudioFiles only counts rows. Type
 * filtering goes through isAudioExtension and isSupportedAudioMime, while the path helpers fill in
 * folder fields. When AppConfig.musicFolderOnly is set, rows whose relative path does not start
 * with "music" are skipped by every method except queryByIds.
 */
package org.lanvalia.mediaserver;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;
import config.AppConfig;
import dlna.ResourceLocation;
import logging.Logger2;
import audio.SourceConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;

public abstract class MediaLibraryUtils {

    /**
     * Base URI for album artwork; listAudioItems appends each row's album id to it, so album 7
     * gives ".../albumart/7".
     */
    static Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Counts rows whose MIME subtype passes isAudioExtension, skipping rows outside the music
     * folder when that filter is on. It returns 0 when the resolver gives no cursor, and the count
     * reached so far when the query or the loop throws.
     */
    public static int countAudioFiles(){
        Cursor cursor = null;
        int count = 0;
        try {
            // DATA is requested only when the folder filter needs the file path.
            String[] queryFields = new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE};
            if (AppConfig.musicFolderOnly) {
                queryFields = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA};
            }
            cursor = WAApplication.instance.getApplicationContext().getContentResolver()
                    .query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,		//查询的目标文件是外部文件
                            queryFields, null, null, null
                    );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    try {
                        // getNormalizedPath lowercases its result, so
                        // "/storage/emulated/0/Music/a.mp3" under that root becomes "music/a.mp3"
                        // and passes. A null path normalizes to "" and is skipped. If reading the
                        // path throws, the exception is swallowed and the row is still judged by
                        // type.
                        if (AppConfig.musicFolderOnly && !MediaLibraryUtils.getNormalizedPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))).startsWith("music")) {
                            continue;
                        }
                    } catch (Exception ignored) {

                    }
                    // Only the subtype after the slash is tested, so "audio/mpeg" gives "mpeg" and
                    // is counted. A MIME type without a slash leaves "" and the row is not
                    // counted.
                    String exxt = "";
                    try {
                        if (mimeType != null && mimeType.contains("/")) {
                            try {
                                exxt = mimeType.substring(mimeType.indexOf("/") + 1);
                            } catch (Exception ignored) {

                            }
                        }
                        if (isAudioExtension(exxt)) {
                            count++;
                        }
                    } catch (Exception e) {
                        // An exception here ends the scan instead of skipping one row; the count
                        // so far is still returned.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // stop counting and return what was counted so far
        } finally {
            // Closing in finally releases the cursor whether the loop ended normally, by break or
            // by exception.
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    static private boolean isExcluded(long size, long duration){
        return false;
    }

    /**
     * Strips the primary storage root and splits on "/", e.g. "/storage/emulated/0/Music/Pop" with
     * that root gives ["Music", "Pop"]. The root itself gives null, and a path outside the root
     * drops its leading slash. Null or empty input gives null.
     */
    private static String[] toRelativePathParts(String fullPath) {
        if (fullPath != null && fullPath.length() > 0) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            // The separator is appended first, so a path equal to the root, such as
            // "/storage/emulated/0", still contains "root/" and shrinks to "", which then gives
            // null.
            fullPath = fullPath + File.separator;
            if (fullPath.contains(root)) {
                // replace removes every occurrence of the root, not only a leading one.
                fullPath = fullPath.replace(root, "");
            }
            // All leading slashes are stripped so that split does not produce an empty first
            // element.
            while (fullPath.startsWith("/")) {
                fullPath = fullPath.substring(1);
            }
        }
        String[] parts = null;
        if (!TextUtils.isEmpty(fullPath)) {
            // String.split drops the trailing empty string left by the added separator, so
            // "Music/Pop/" gives exactly ["Music", "Pop"].
            parts = fullPath.split("/");
        }
        return parts;
    }

    /**
     * Returns the text before the last "/", so "/sdcard/Music/a.mp3" gives "/sdcard/Music". A path
     * with no "/" or only a leading one, such as "/a.mp3", gives "", as do null and empty input.
     */
    private static String getParentDir(String fullPath) {
        if (fullPath != null && fullPath.length() > 0) {
            int last = fullPath.lastIndexOf("/");
            if (last == -1)
                return "";
            String parentDir = fullPath.substring(0, last);
            if (parentDir != null && parentDir.length()>0) {
                return parentDir;
            }
        }
        return "";
    }

    /**
     * Returns the file's immediate folder name, so "/sdcard/Music/a.mp3" gives "Music". It gives
     * "" when no slash precedes that folder, as in "Music/a.mp3", or when the segment is empty, as
     * in "//a.mp3".
     */
    private static String getParentFolderName(String fullPath) {
        if (fullPath != null && fullPath.length() > 0) {
            int last = fullPath.lastIndexOf("/");
            if (last == -1)
                return "";
            String parentDir = fullPath.substring(0, last);
            if (parentDir != null && parentDir.length()>0) {
                last = parentDir.lastIndexOf("/");
                if (last == -1)
                    return "";
                String parentFolJder = parentDir.substring(last+1);
                if (parentFolJder != null && parentFolJder.length()>0) {
                    return parentFolJder;
                }
            }
        }
        return "";
    }

    /**
     * Returns the name of the first genre MediaStore links to the audio id. It returns "unknown"
     * when there is no genre row, when the name is blank, or when the query fails. listAudioItems
     * calls it only in classify mode 3, which costs one extra query per track.
     */
    public static String getGenreName(int audioId) {
        String genre_name = "unknown";
        Cursor cursor = null;
        try {
            Uri url = MediaStore.Audio.Genres.getContentUriForAudioId("external", audioId);

            String[] queryFields = new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME,
            };
            cursor = WAApplication.instance.getContentResolver().query(url, queryFields, null, null, null);
            if(cursor!=null&&cursor.moveToNext()){
                String tempGeNameiName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
                // A null NAME throws here; the exception is caught and the result stays "unknown".
                if(!TextUtils.isEmpty(tempGeNameiName.trim())){
                    genre_name = tempGeNameiName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return genre_name;
    }

    /**
     * Makes a path relative to the storage volume that holds it and lowercases it, so callers can
     * test a "music" prefix without regard to case. The primary external root is tried first. If
     * the path is not under it and primary storage is mounted, the volume prefixes of the
     * app-specific external dirs are tried instead. Null or empty input gives "".
     */
    private static String getNormalizedPath(String fullPath) {
        String rootDirectoryPath = "";
        if (fullPath != null && fullPath.length() > 0) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            if (fullPath.contains(root)) {
                fullPath = fullPath.replace(root,"");
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //内置存储不包含 fullPath, 从外置存储目录获得路径
                File[] FilePathStrings = WAApplication.instance.getApplicationContext().getExternalFilesDirs(Environment.MEDIA_MOUNTED);
                if (FilePathStrings != null) {
                    for (File file : FilePathStrings) {
                        String external = file.getAbsolutePath();
                        // The text before "Android/" in an app-specific dir is taken as that
                        // volume's root. For example "/storage/ABCD-1234/Android/data/..." gives
                        // "/storage/ABCD-1234/", which is then removed from the path.
                        String[] parts = external.split("Android/");
                        if (parts != null && parts.length > 0) {
                            if (fullPath.contains(parts[0])){
                                fullPath = fullPath.replace(parts[0], "");
                            }
                        }
                    }
                }
            }
            // Only one leading separator is removed here, whereas toRelativePathParts strips every
            // leading slash.
            if (fullPath.startsWith(File.separator)) {
                fullPath = fullPath.substring(1);
            }
            rootDirectoryPath = fullPath;
            if (TextUtils.isEmpty(fullPath)) {
                rootDirectoryPath = "";
            }
            rootDirectoryPath = rootDirectoryPath.toLowerCase();
        }
        return rootDirectoryPath;
    }

    /**
     * Accepts a MIME type that contains "audio" unless it also contains one of the listed
     * fragments; null gives false. So "audio/mpeg" is true, "audio/midi" is false because of
     * "mid", and "video/mp4" is false.
     */
    private static boolean isSupportedAudioMime(String mimeType){
        boolean flag = false;
        if(mimeType!=null){
            mimeType = mimeType.toLowerCase();
            if(!mimeType.contains("audio")){
                flag = false;
            }else if((!mimeType.contains("mid") && !mimeType.contains("basic") && !mimeType.contains("real") && !mimeType.contains("scpls") &&
                    !mimeType.contains("musicnet") && !mimeType.contains("liquid")) == true){
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Case-insensitive substring test, so it works on bare subtypes such as "mpeg" and on dotted
     * suffixes such as ".MP3"; null gives false. Being a substring test, "x-m4a" also matches.
     */
    private static boolean isAudioExtension(String exxt){
        boolean flag = false;
        if(exxt!=null){
            exxt = exxt.toLowerCase();
            if(exxt.contains("aac") || exxt.contains("m4a") || exxt.contains("mp3") || exxt.contains("flac") ||
                    exxt.contains("ape") || exxt.contains("wma") || exxt.contains("mpeg") || exxt.contains("mp4") ||
                    exxt.contains("ogg") || exxt.contains("aiff") || exxt.contains("wav") || exxt.contains("monkeys")){
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Builds one list of track records for a request. As a side effect it adds every accepted
     * track to the registry's root container and registers it by string id. In classify mode 1 it
     * filters by album equal to searchKey, or keeps one entry per album when there is no key. Mode
     * 0 does the same for artist and keeps per-artist song counts. Mode 2 with a key restricts
     * rows to the ids in searchKey, and mode 3 adds a genre lookup. Rows come in descending _ID
     * order, and on any exception the list built so far is returned.
     */
    public static List<AlbumInfo> listAudioItems(MusicSplitPageItem musicSplitPageItem) {
        List<AlbumInfo> list= new ArrayList<AlbumInfo>();
        AudioSettings albumData = MediaItemRegistry.getRoot();
        Container authors = new Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class("object.container"), 0);
        authors.setRestricted(true);
        authors.setWriteStatus(WriteStatus.NOT_WRITABLE);

        String[] timeDataTableName = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID};

        String whereClause;
        String[] selectionArgs = null;

        // The album and artist filters pass searchKey as a bound selection argument and match by
        // exact equality.
        if(musicSplitPageItem.classify == 1){
            if(musicSplitPageItem.shouldExecuteSearchKey){
                whereClause = MediaStore.Audio.Media.ALBUM + "= ? ";
                selectionArgs = new String[]{String.valueOf(musicSplitPageItem.searchKey)};
            }else{
                whereClause = null;
            }
        } else if(musicSplitPageItem.classify == 0){
            if(musicSplitPageItem.shouldExecuteSearchKey){
                whereClause = MediaStore.Audio.Media.ARTIST + "= ? ";
                selectionArgs = new String[]{String.valueOf(musicSplitPageItem.searchKey)};
            }else{
                whereClause = null;
            }
        } else if(musicSplitPageItem.classify == 2 && musicSplitPageItem.shouldExecuteSearchKey){
            whereClause = MediaStore.Audio.Media._ID + " IN (" + musicSplitPageItem.searchKey + ")";
        } else {
            whereClause = null;
        }

        Cursor cursor = null;
        try {
            cursor = WAApplication.instance.getContentResolver()
                    .query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,		//查询的目标文件是外部文件
                            timeDataTableName,				//columns
                            whereClause,					//selection SQL-where
                            selectionArgs,	//selectionArgs filter's conditions
                            MediaStore.Audio.Media._ID+" desc"			//sortOrder
                    );
            if (cursor != null) {
                // The label lets the dedupe loops below jump straight to the next cursor row.
                whileCursor:
                while(cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    int artistID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    long albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // This string id is the shared key for the DIDL item, the registry entry, the
                    // play URL and the returned record's local_id.
                    String uniqueIdMusicByCount = "audio-item-" + cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    int songID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String creatorName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                    // The folder filter runs before dedupe, so an album or artist with no files
                    // under the music folder gets no entry.
                    if(AppConfig.musicFolderOnly) {
                        if (!MediaLibraryUtils.getNormalizedPath(filePath).startsWith("music")) {
                            continue;
                        }
                    }

                    // In the list-all-albums case, a row whose album already has an entry is
                    // skipped before any further parsing. The entry that stays is the first row of
                    // that album, in descending _ID order, that passed the MIME check.
                    if(musicSplitPageItem.classify == 1 && !musicSplitPageItem.shouldExecuteSearchKey){ // get all the albums
                        int index = -1;
                        for(int i=0; i<list.size(); i++){
                            if(TextUtils.equals(list.get(i).album,albumName)){
                                index = i;
                                break;
                            }
                        }
                        if(index!=-1){
                            continue whileCursor;
                        }
                    }
                    // In the list-all-artists case, each later row whose artist matches an
                    // existing entry raises that entry's songCount, which starts at 1, and is then
                    // skipped.
                    if(musicSplitPageItem.classify == 0 && !musicSplitPageItem.shouldExecuteSearchKey){ // get all the artists
                        int index = -1;
                        for(int i=0; i<list.size(); i++){
                            if(TextUtils.equals(list.get(i).artist, creatorName)){
                                list.get(i).songCount ++;
                                index = i;
                                break;
                            }
                        }
                        if(index!=-1){
                            continue whileCursor;
                        }
                    }

                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    int fileSize = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    long filesizeLong = cursor.getLong(fileSize);
                    int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    long durationNum = cursor.getLong(durationIndex);

                    // track info
                    int trackIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
                    String trackNum = cursor.getString(trackIndex);

                    // Splits the MIME type into the parts used for the resource's protocol info,
                    // so "audio/flac" gives "audio" and "flac". Without a slash, the whole value
                    // is the protocol and the suffix is empty.
                    String fileProtocol = mimeType;
                    String fileSuffix = "";
                    if(mimeType!=null && mimeType.contains("/")){
                        fileProtocol = mimeType.substring(0, mimeType.indexOf("/"));
                        fileSuffix = mimeType.substring(mimeType.indexOf("/") + 1);
                    }
                    // When MediaStore gives no audio type, the file extension is tried instead;
                    // ".mp3" yields "audio/.mp3", which isSupportedAudioMime accepts. fileProtocol
                    // and fileSuffix keep the values taken from the original MIME type.
                    if(mimeType==null || !mimeType.contains("audio")){
                        int index = filePath.lastIndexOf(".");
                        if(index>-1){
                            String exxt = filePath.substring(index);
                            if(isAudioExtension(exxt)){
                                mimeType = "audio/" + exxt;
                            }
                        }
                    }

                    if( isSupportedAudioMime(mimeType) && !isExcluded(filesizeLong, durationNum)){

                        Res firstRes = new Res(new ResourceLocation(fileProtocol, fileSuffix), filesizeLong, "http://#IP_Param#" + uniqueIdMusicByCount);
                        // Duration in milliseconds is written as h:m:s without zero padding, so
                        // 3725000 ms gives "1:2:5".
                        firstRes.setDuration(durationNum/3600000 + ":" + (durationNum%3600000) / 60000 + ":" + (durationNum%60000) / 1000);
                        MusicTrack track = new MusicTrack(
                                uniqueIdMusicByCount, // a unique ID
                                "2", // parent ID
                                fileName, // The display title
                                creatorName, // The author
                                albumName, // The Album name
                                new PersonWithRole(creatorName, "Performer"),
                                firstRes);
                        // The track is appended to the shared root container, and its childCount
                        // is raised by one for each added item.
                        albumData.getContainer().addItem(track);
                        albumData.getContainer().setChildCount(albumData.getContainer().getChildCount() + 1);

                        // Registering under the string id lets later lookups by id reach the DIDL
                        // track, the file path and the MediaStore id.
                        MediaItemRegistry.register(uniqueIdMusicByCount, new AudioSettings(uniqueIdMusicByCount, track, filePath, songID));

                            LocalMusicAlbumInfo albumInfo = new LocalMusicAlbumInfo();
                            albumInfo.sourceType = SourceConstants.LOCAL_MUSIC;
                            albumInfo.album = albumName == null ? "" : albumName;
                            albumInfo.albumArtURI = ContentUris.withAppendedId(MediaLibraryUtils.albumArtUri, albumID).toString();
                            albumInfo.creator = creatorName == null ? "" : creatorName;
                            albumInfo.artist = creatorName == null ? "" : creatorName;
                            albumInfo.playUri = "http://" + "##" + ":" +MediaServerConfig.port + "/" + uniqueIdMusicByCount;
                            albumInfo.local_id = uniqueIdMusicByCount;    //*************存入本地歌曲的本地ID*****************//
                            albumInfo.song_id = songID;    //*************存入本地歌曲的在媒体文件中的id*****************//
                            albumInfo.album_id = albumID;    //*************存入本地歌曲的在媒体文件中的ablum id*****************//
                            albumInfo.title = fileName == null ? "" : fileName;
                            albumInfo.duration = durationNum;
                            albumInfo.Singer_ID = artistID;
                            albumInfo.songCount = 1; // count of each artist
                            // A null, blank or "0" track number is replaced by "2147483647", the
                            // text of Integer.MAX_VALUE.
                            if(trackNum==null || trackNum.trim().length()==0 || trackNum.trim().equals("0") || trackNum.trim().equals("")){
                                trackNum = String.valueOf(Integer.MAX_VALUE);
                            }
                            albumInfo.track = trackNum;
                            if(musicSplitPageItem.classify == 3){
                                albumInfo.genre_name = getGenreName(songID);
                            }
                            albumInfo.fileId = songID;
                            albumInfo.filePath = filePath;
                            // For "/storage/emulated/0/Music/Pop/a.mp3" under that root, firDir is
                            // "/storage/emulated/0/Music/Pop", folderName is "Pop" and currDirArr
                            // is ["Music", "Pop"].
                            albumInfo.firDir = getParentDir(filePath);
                            albumInfo.folderName = getParentFolderName(filePath);
                            albumInfo.currDirArr = toRelativePathParts(albumInfo.firDir);

                            list.add(albumInfo);
                    }
                }
            }
        } catch (Exception e) {
             // Any failure ends the scan; tracks already added to the list, the container and the
             // registry stay.
             e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Splits the id set into chunks of 200 and merges what queryByIds returns for each, which
     * keeps each query's bound-parameter count small. Null or empty input gives null. A chunk that
     * throws is printed and skipped, so the result can be partial. The ids must be Strings,
     * because queryByIds copies them into a String array.
     */
    public static List queryInBatches(Set fileIdSet) {
        if (fileIdSet != null && fileIdSet.size() != 0) {
            List totalResults = new ArrayList();
            int count = fileIdSet.size();

            int perBatchCount = 200;
            // The loop runs batchesNum + 1 times, so 450 ids give ranges 0-200, 200-400 and
            // 400-450. With 400 ids the last range is 400-400, which the size check skips.
            int batchesNum = count / perBatchCount;

            List filesIds = new ArrayList();
            // Copying into a list gives the set a fixed order, so subList can slice it into
            // chunks.
            filesIds.addAll(fileIdSet);

            for(int i = 0; i <= batchesNum; ++i) {
                int startIndex = i * perBatchCount;
                int endIndex = (i + 1) * perBatchCount;
                endIndex = endIndex > count ? count : endIndex;

                try {
                    List batch = filesIds.subList(startIndex, endIndex);
                    if (batch.size() > 0) {
                        // TreeSet sorts the chunk and needs mutually comparable elements.
                        Set ids = new TreeSet(batch);
                        Collection results = queryByIds(ids);

                        if (results != null && results.size() > 0) {
                            totalResults.addAll(results);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return totalResults;
        } else {
            return null;
        }
    }

    /**
     * Queries the given ids with one "?" per id and turns each supported row into a registered
     * DIDL track and an AlbumInfo. Unlike listAudioItems, it applies no music-folder filter and
     * leaves albumArtURI empty. Results are keyed by string id in a HashMap, so duplicate rows
     * collapse and the returned order does not follow the ids. Empty or null input gives null.
     */
    private static Collection queryByIds(Set ids){
        if (ids == null || ids.size() == 0){
            return null;
        }
        StringBuffer patternBuffer = new StringBuffer();
        int idCount = ids.size();
        patternBuffer.append("(");
        for (int i = 0; i < idCount; i++){
            patternBuffer.append("?,");
        }
        // Deleting the trailing comma turns three placeholders into "(?,?,?)".
        patternBuffer.deleteCharAt(patternBuffer.length() - 1).append(")");
        Map<String, AlbumInfo> results = new HashMap<>();
        AudioSettings albumData = MediaItemRegistry.getRoot();
        Container authors = new Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class("object.container"), 0);
        authors.setRestricted(true);
        authors.setWriteStatus(WriteStatus.NOT_WRITABLE);

        String[] timeDataTableName = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TRACK};

        // This copy runs outside the try block, so a non-String id throws ArrayStoreException out
        // of this method, and queryInBatches then skips that chunk.
        String[] selectionArgs = (String[])ids.toArray(new String[0]);
        Cursor cursor = null;
        try {
            cursor = WAApplication.instance.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,		//查询的目标文件是外部文件
                    timeDataTableName,				//columns
                    " _id  in " + patternBuffer,					//selection SQL-where
                    selectionArgs,	//selectionArgs filter's conditions
                        null			//sortOrder
            );
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    long songID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String uniqueIdMusicByCount = "audio-item-" + songID;
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String creator = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String track = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));
                    String fileProtocol = mimeType;
                    String fileSuffix = "";
                    if (mimeType != null && mimeType.contains("/")) {
                        fileProtocol = mimeType.substring(0, mimeType.indexOf("/"));
                        fileSuffix = mimeType.substring(mimeType.indexOf("/") + 1);
                    }
                    // Same extension fallback as in listAudioItems: a non-audio or missing MIME
                    // type is rebuilt from a file suffix such as ".flac".
                    if (mimeType == null || !mimeType.contains("audio")) {
                        int index = filePath.lastIndexOf(".");
                        if (index > -1) {
                            String exxt = filePath.substring(index);
                            if (isAudioExtension(exxt)) {
                                mimeType = "audio/" + exxt;
                            }
                        }
                    }

                    // Rows still without an accepted audio type are logged with their suffix, MIME
                    // type and path, and left out.
                    if (!isSupportedAudioMime(mimeType)) {
                        Logger2.log("mediaScanner", fileSuffix + " ;mimeType:" + mimeType + "; filepath=" + filePath);
                        continue;
                    }

                    Res firstRes = new Res(new ResourceLocation(fileProtocol, fileSuffix), fileSize, "http://#IP_Param#" + uniqueIdMusicByCount);
                    // Same h:m:s duration format as listAudioItems, without zero padding.
                    firstRes.setDuration(duration/3600000 + ":" + (duration%3600000) / 60000 + ":" + (duration%60000) / 1000);
                    PersonWithRole personWithRole = new PersonWithRole(creator, "Performer");
                    Res[] arr = new Res[]{ firstRes };
                    MusicTrack track1 = new MusicTrack(
                            uniqueIdMusicByCount, // a unique ID
                            "2", // parent ID
                            title, // The display title
                            creator, // The author
                            album, // The Album name
                            personWithRole,
                            arr);
                    albumData.getContainer().addItem(track1);
                    albumData.getContainer().setChildCount(albumData.getContainer().getChildCount() + 1);

                    // Re-registering an id already registered by listAudioItems passes a new
                    // AudioSettings for the same key.
                    MediaItemRegistry.register(uniqueIdMusicByCount, new AudioSettings(uniqueIdMusicByCount, track1, filePath, songID));

                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.sourceType = SourceConstants.LOCAL_MUSIC;
                    albumInfo.album = album == null ? "" : album;
                    albumInfo.albumArtURI = "";
                    albumInfo.creator = creator == null ? "" : creator;
                    albumInfo.artist = creator == null ? "" : creator;
                    albumInfo.playUri = "http://" + "##" + ":" +MediaServerConfig.port + "/" + uniqueIdMusicByCount;
                    albumInfo.local_id = uniqueIdMusicByCount;    //*************存入本地歌曲的本地ID*****************//
                    albumInfo.song_id = songID;    //*************存入本地歌曲的在媒体文件中的id*****************//
                    albumInfo.title = title == null ? "" : title;
                    albumInfo.duration = duration;
                    // A missing, blank or "0" track becomes "2147483647", as in listAudioItems.
                    if(track==null || track.trim().length()==0 || track.trim().equals("0") || track.trim().equals("")){
                        track = String.valueOf(Integer.MAX_VALUE);
                    }
                    albumInfo.track = track;

                    results.put(uniqueIdMusicByCount, albumInfo);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Returns the map's values view; the map is not kept elsewhere.
        return results.values();
    }

    /**
     * Lists every supported audio file as a record that holds only its MediaStore id, path and
     * folder fields, with the music-folder filter applied. The query sorts by _ID ascending, but
     * the result comes from a HashMap keyed by string id, so that order is not kept. Unlike the
     * other listing methods, it adds nothing to the container or the registry.
     */
    public static Collection getLocalMusicPage(LocalPhoneMusicMainItem phoneMusicMainItem) {
        Map<String, AlbumInfo> results = new HashMap();
        Container authors = new Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class("object.container"), 0);
        authors.setRestricted(true);
        authors.setWriteStatus(WriteStatus.NOT_WRITABLE);
        String[] timeDataTableName = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE};
        int index = phoneMusicMainItem.currPage;
        Cursor cursor = null;
        try {
            cursor = WAApplication.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, timeDataTableName, null, null, "  _id ");
            if (cursor != null) {

                while(cursor.moveToNext()) {
                    int deviceFileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String uniqueIdMusicByCount = "audio-item-" + deviceFileId;

                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

                    // If path normalization throws, the row is kept rather than dropped.
                    try {
                        if(AppConfig.musicFolderOnly) {
                            if (!MediaLibraryUtils.getNormalizedPath(filePath).startsWith("music")) {
                                continue;
                            }
                        }
                    } catch (Exception e) {

                    }

                    // A missing or non-audio MIME type falls back to the file extension, as in the
                    // other listing methods.
                    if (mimeType == null || !mimeType.contains("audio")) {
                        int index2 = filePath.lastIndexOf(".");
                        if (index2 > -1) {
                            String exxt = filePath.substring(index2);
                            if (isAudioExtension(exxt)) {
                                mimeType = "audio/" + exxt;
                            }
                        }
                    }

                    if (isSupportedAudioMime(mimeType)) {
                        LocalMusicAlbumInfo albumInfox = new LocalMusicAlbumInfo();

                        albumInfox.fileId = deviceFileId;
                        albumInfox.filePath = filePath;
                        albumInfox.firDir = getParentDir(filePath);
                        albumInfox.folderName = getParentFolderName(filePath);
                        // currDirArr is null when the parent directory reduces to nothing, for
                        // example for a file directly in the storage root.
                        albumInfox.currDirArr = toRelativePathParts(albumInfox.firDir);

                        results.put(uniqueIdMusicByCount, albumInfox);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return results.values();
    }

}
