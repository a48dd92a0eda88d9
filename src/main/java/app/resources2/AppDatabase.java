package app.resources2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.lpmdpkit.bean.LPAccount;

import cache.DeviceCacheUtil;
import config.AppConfig;
import storage.DatabaseHelper;
import amazon.callback.FavoriteCallback;
import amazon.callback.GenreSearchCallback;
import amazon.callback.MusicListCallback;
import api.AmazonApi;
import strings.MusicBridge;

/**
 * The "Prime" music service's manager: opens the shared cache database (its search history lives
 * there, read by SearchHistoryDao through db) and builds the service account from the Amazon login
 * cached for the device the host names.
 */
public class AppDatabase {
    private static final AppDatabase INSTANCE = new AppDatabase();
    public static SQLiteDatabase db;
    private MusicBridge host;

    public static AppDatabase getInstance() {
        return INSTANCE;
    }

    /** The service's requests, signed in with getAccount's token. */
    public static AmazonApi getRequest() {
        return AmazonApi.getInstance();
    }

    /** The user's library lists of the given kinds (1 playlists, 2 albums, 3 artists, 5 tracks). */
    public void loadFavorites(FavoriteCallback callback, int... types) {
        getRequest().fetchByType(callback, types);
    }

    /** The list at url (an entry's page or a track's rating address); relative: url is a path under BASE_URL. */
    public void loadMusicList(String url, boolean relative, MusicListCallback callback) {
        getRequest().fetchNextPage(relative ? AmazonApi.BASE_URL + url : url, "", callback);
    }

    public void searchGenre(String key, GenreSearchCallback callback) {
        getRequest().search(key, callback);
    }

    /** Rates the track at ratingUri ("thumbs_up", "thumbs_down", "neutral") at position (ms). */
    public void rateTrack(String ratingUri, String rating, String position, MusicListCallback callback) {
        getRequest().rate(ratingUri, rating, position, callback);
    }

    public void init(Context context, MusicBridge host) {
        this.host = host;
        if (db == null) {
            db = DatabaseHelper.open(context.getApplicationContext());
        }
    }

    /** The account of the current device's cached Amazon login; without one, its user and token are empty. */
    public LPAccount getAccount() {
        LPAccount account = new LPAccount();
        account.setSource("Prime");
        DeviceCacheUtil.AmazonUserInfo info = host == null ? null : DeviceCacheUtil.getAmazonUserInfo(host.getCurrentUuid());
        if (info != null) {
            account.setUserId(info.userId);
            account.setToken(info.accessToken);
        }
        return account;
    }

    /** Whether the play views show the HD / ULTRA HD badge of a Prime track. */
    public boolean isHdSupported() {
        return AppConfig.qualityBadgeEnabled;
    }

    public boolean isHdEnabled() {
        return isHdSupported();
    }

    public boolean isQualityTagEnabled() {
        return isHdSupported();
    }
}
