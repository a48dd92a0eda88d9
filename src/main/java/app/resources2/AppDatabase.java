package app.resources2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.lpmdpkit.bean.LPAccount;

import cache.DeviceCacheUtil;
import config.AppConfig;
import storage.DatabaseHelper;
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
