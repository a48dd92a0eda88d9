package analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.action.lpmsdblib.bean.DirectoryDetailsBean;
import com.galsaza.model.DeviceItem;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmsdbkit.LPDBManager;
import com.zentalia.lpmsdbkit.bean.ContentBean;
import com.zentalia.statisticslibrary.StatisticManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Records what the user played into named directories ("Recently played" of type "favorite") of
 * the saved-music database (LPDBManager), and reads the directories back for the favorites pages.
 * Each entry is the whole play list as JSON plus the fields its row shows; playing the same list
 * again moves it to the top. Before init (local database off) nothing is recorded and every
 * directory reads as empty.
 */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();
    private static final String[] COLUMNS = {"source", "music_item_data", "header_type", "track_id", "track_name",
            "track_artist", "track_image", "create_time", "item_index"};
    private SQLiteDatabase db;

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        LPDBManager.getInstance().init(context);
        db = LPDBManager.getInstance().getDatabase();
    }

    /** Puts the list at the top of the directory, replacing an earlier entry of the same source and id. */
    public synchronized void add(String directory, String type, LPPlayMusicList musicList) {
        if (db == null || musicList == null || musicList.getHeader() == null) return;
        LPPlayHeader header = musicList.getHeader();
        removeMusicList(musicList, directory, type);
        List<LPPlayItem> items = musicList.getList();
        LPPlayItem item = null;
        if (items != null && !items.isEmpty()) {
            item = items.get(musicList.getIndex() >= 0 && musicList.getIndex() < items.size() ? musicList.getIndex() : 0);
        }
        ContentValues values = new ContentValues();
        values.put("directory", directory);
        values.put("type", type);
        values.put("source", header.getMediaSource());
        values.put("music_item_data", JsonUtils.toJson(musicList));
        values.put("header_type", header.getHeadType());
        values.put("track_id", header.getHeadId());
        values.put("track_name", header.getHeadTitle());
        values.put("track_artist", item == null ? null : item.getTrackArtist());
        values.put("track_image", header.getImageUrl() != null || item == null ? header.getImageUrl() : item.getTrackImage());
        values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(new Date()));
        values.put("item_index", musicList.getIndex());
        db.insert("content", null, values);
    }

    public void record(String directory, String type, LPPlayMusicList musicList) {
        add(directory, type, musicList);
    }

    public void addRecord(String directory, String type, LPPlayMusicList musicList) {
        add(directory, type, musicList);
    }

    public void trackEvent(String directory, String type, LPPlayMusicList musicList) {
        add(directory, type, musicList);
    }

    public void logEvent(String directory, String type, LPPlayMusicList musicList) {
        add(directory, type, musicList);
    }

    public void logPlay(String directory, String type, LPPlayMusicList musicList) {
        add(directory, type, musicList);
    }

    public void track(String directory, String type, LPPlayMusicList musicList) {
        add(directory, type, musicList);
    }

    /** Removes the directory's entries of the list's source and id. */
    public synchronized void removeMusicList(LPPlayMusicList musicList, String directory, String type) {
        if (db == null || musicList == null || musicList.getHeader() == null) return;
        LPPlayHeader header = musicList.getHeader();
        db.delete("content", "directory = ? AND type = ? AND IFNULL(source, '') = ? AND IFNULL(track_id, '') = ?",
                new String[]{directory, type, nonNull(header.getMediaSource()), nonNull(header.getHeadId())});
    }

    /** Every directory that holds entries, each with its entries newest first. */
    public synchronized List<DirectoryDetailsBean> getDirectories() {
        List<DirectoryDetailsBean> directories = new ArrayList<>();
        if (db == null) return directories;
        try (Cursor cursor = db.rawQuery("SELECT DISTINCT directory FROM content", null)) {
            while (cursor.moveToNext()) {
                directories.add(getDirectory(cursor.getString(0)));
            }
        }
        return directories;
    }

    /** The named directory with its entries newest first, or null before init. */
    public synchronized DirectoryDetailsBean getDirectory(String name) {
        if (db == null) return null;
        List<ContentBean> items = new ArrayList<>();
        try (Cursor cursor = db.query("content", COLUMNS, "directory = ?", new String[]{name}, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                ContentBean bean = new ContentBean();
                bean.setSource(cursor.getString(0));
                bean.setMusicItemData(cursor.getString(1));
                bean.setHeaderType(cursor.getInt(2));
                bean.setTrackId(cursor.getString(3));
                bean.setTrackName(cursor.getString(4));
                bean.setTrackArtist(cursor.getString(5));
                bean.setTrackImage(cursor.getString(6));
                bean.setCreateTime(cursor.getString(7));
                bean.setIndex(cursor.getInt(8));
                items.add(bean);
            }
        }
        return new DirectoryDetailsBean(name, items);
    }

    public DirectoryDetailsBean getDirectoryDetails(String name) {
        return getDirectory(name);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Usage records of the device setup flows. */
    public static class Tracker {
        /** Reports how a setup of the device ended (result), after how many seconds, by which setup flow (type). */
        public static void trackSetupResult(DeviceItem device, int result, int durationSeconds, int setupType) {
            Map<String, Object> info = new HashMap<>();
            info.put("uuid", device == null ? "" : device.uuid);
            info.put("firmware", device == null ? "" : device.firmwareVersion());
            info.put("result", result);
            info.put("duration", durationSeconds);
            info.put("setupType", setupType);
            StatisticManager.getInstance().ReportRecord_now("INFO", "DeviceSetup", info);
        }
    }
}
