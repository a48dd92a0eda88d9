package tidal.api;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The TIDAL sign-in of each speaker for the TIDAL pages, kept for the life of the app: the pages
 * read the session of the speaker last signed in.
 */
public class TidalSession {
    private static final TidalSession instance = new TidalSession();

    private final Map<String, TiDalGetUserInfoItem> sessions = new HashMap<>();
    private String currentUuid;

    private TidalSession() {
    }

    public static TidalSession getInstance() {
        return instance;
    }

    public synchronized void setUserInfo(String uuid, TiDalGetUserInfoItem userInfo) {
        currentUuid = uuid;
        sessions.put(uuid, userInfo);
    }

    /** The session of the speaker last signed in, or null. */
    public synchronized TiDalGetUserInfoItem getUserInfo() {
        return sessions.get(currentUuid);
    }

    /** The session of the given speaker, or null. */
    public synchronized TiDalGetUserInfoItem getUserInfo(String uuid) {
        return sessions.get(uuid);
    }

    public TiDalGetUserInfoItem getCurrentUserInfo() {
        return getUserInfo();
    }
}
