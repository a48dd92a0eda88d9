/*
 * Wraps the jalsaLin HTTP calls in static methods. Each method builds a path, chooses a speaker's
 * account for the headers and host, and sends the request through HttpClient2. List answers go
 * through getList and parseItems into the requested item class, then reach the caller through a
 * Parsed adapter based on toList or toResult. Favorites, named lists, station info, artist names
 * and images, and podcast authors are kept in static concurrent maps that the synchronous getters
 * read; those getters return null until the matching fetch has succeeded. Writes (POST and DELETE)
 * go through send and always use the current speaker.
 */
package com.galsaza.action.newiheartradio.newiheartradio_test;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.model.newiheartradio.JalsaLinUserInfo;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import api.ApiUrls;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.HttpClient2;
import app.net.retry.ResponseCallback;
import app.playitem.CustomRadioItem;
import app.playitem.EpisodeItem;
import app.playitem.FavoriteItem;
import app.playitem.ForYouItem;
import app.playitem.IHeartStationItem;
import app.playitem.ListResult;
import app.playitem.LiveRadioItem;
import app.playitem.PodcastInfo;
import app.playitem.RecentItem;
import app.playitem.SearchArtistItem;
import app.playitem.SearchPodcastItem;
import app.playitem.SearchSongItem;
import app.playitem.SearchStationItem;
import app.playitem.TitledList;
import app.playitem.TrackData;
import iheart.JalsaLinHelper;
import lp.callback.FavoriteCallback;
import settings.ExplicitContentSetting;

/**
 * Requests of the internet-radio service (jalsaLin) for its pages. The account a speaker is signed
 * in with (kept per speaker uuid by ExplicitContentSetting; a blank uuid means the current speaker)
 * gives the profile and session headers and the API host, else ApiUrls' base is used. Lists come
 * as JSON {"items":[...]} with the fields of the app.playitem types; each answer is kept, so pages
 * can show the last one at once. A favorite is addressed by its type code (LR live station, CR
 * custom station, CT podcast) and id. The boolean that list requests take is handed back as the
 * callback's flag.
 */
public final class JalsaLinRequestAction {

    /**
     * onSuccess receives the parsed items, each of the class the request asked for. onFailure gets
     * either the transport exception or the RuntimeException thrown while parsing.
     */
    public interface ListCallback {
        void onSuccess(List list, boolean flag);

        void onFailure(Throwable e);
    }

    /**
     * The answer is keyed by the id that was asked for. value is a Map for station metadata and a
     * String, possibly null, for artist lookups.
     */
    public interface MapCallback {
        void onSuccess(String key, Object value, boolean flag);

        void onError(Throwable e, String key);
    }

    /**
     * Works like ListCallback but hands back a key (a genre, a category id or a search keyword),
     * so answers to several requests in flight can be told apart.
     */
    public interface ResultCallback<T> {
        void onSuccess(T key, List items, boolean flag);

        void onError(T key, Throwable e);
    }

    /**
     * Single-object answer used by requestStreamUrl; data is the parsed NIHeartRadioStreamUrlItem.
     */
    public interface JalsaLinNetResponse {
        void onSuccess(Object data);

        void onFailure(Throwable e);
    }

    /**
     * The internal outcome of getList. Exactly one of list and error is non-null, and toList and
     * toResult adapt it to the public callbacks.
     */
    private interface Parsed {
        void done(List list, Throwable error);
    }

    /**
     * One shared Gson serves every parse. Gson instances are thread-safe, so network callbacks can
     * use it concurrently.
     */
    private static final Gson gson = new Gson();
    /**
     * Keyed by the speaker's status uuid from uuidOf, not by the device uuid that callers pass.
     * The whole list is replaced on each successful fetch.
     */
    private static final Map<String, List> favorites = new ConcurrentHashMap<>();
    /**
     * Keyed by fixed names ("liveGenres", "customGenres", "podcastCategories") that getList
     * receives as its cacheKey. Lists fetched without a cacheKey are not kept here.
     */
    private static final Map<String, List> lists = new ConcurrentHashMap<>();
    /**
     * Maps a live station id to its name and description map, filled by fetchStationMetadata.
     */
    private static final Map<String, Map<String, String>> stationInfo = new ConcurrentHashMap<>();
    /**
     * Maps an artist id to its name, filled by fetchArtist when the answer has a "name".
     */
    private static final Map<String, String> artistNames = new ConcurrentHashMap<>();
    /**
     * Maps an artist id to its image URL, filled by fetchArtist when the answer has an "imageUrl".
     */
    private static final Map<String, String> artistImages = new ConcurrentHashMap<>();
    /**
     * Maps a podcast id to its author, filled from episode lists by getPodcastEpisodes.
     */
    private static final Map<String, String> podcastAuthors = new ConcurrentHashMap<>();

    private JalsaLinRequestAction() {
    }

    // ---------------------------------------------------------------- account

    /** The uuid the speaker reports in its status (the account is kept under it) of the speaker with this device uuid. */
    private static String uuidOf(String uuid) {
        DeviceItem device = TextUtils.isEmpty(uuid) ? WAApplication.instance.currentDevice
                : UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
        // When no device is found, or the device has no status, the key is the empty string, so
        // all such speakers share one favorites entry and one account lookup.
        return device == null || device.devStatus == null ? "" : device.devStatus.uuid;
    }

    /** The account of the speaker, or an empty one when it is not signed in. */
    private static JalsaLinUserInfo userOf(String uuid) {
        // The account is looked up by the status uuid, not by the device uuid given.
        JalsaLinUserInfo info = ExplicitContentSetting.getUserInfo(uuidOf(uuid));
        // A fresh JalsaLinUserInfo stands in for a signed-out speaker, so callers never get null,
        // and the headers and paths are built from its default fields.
        return info == null ? new JalsaLinUserInfo() : info;
    }

    /**
     * Always returns the current speaker's account; when the speaker is signed out, each call
     * returns a new object.
     */
    public static JalsaLinUserInfo getCurrentUser() {
        return userOf(null);
    }

    public static JalsaLinUserInfo getAccountInfo() {
        return getCurrentUser();
    }

    public static JalsaLinUserInfo getCurrentAccount() {
        return getCurrentUser();
    }

    /**
     * Builds a new LPAccount on every call from the current speaker's account: profileId becomes
     * the user id and sessionId the token.
     */
    public static LPAccount getAccount() {
        JalsaLinUserInfo info = getCurrentUser();
        LPAccount account = new LPAccount();
        account.setSource("jalsaLin");
        account.setUserName(info.userName);
        account.setUserId(info.profileId);
        account.setToken(info.sessionId);
        return account;
    }

    public static LPAccount getJalsaLinAccount() {
        return getAccount();
    }

    public static List<HttpApiBase.HttpHeader> getRequestHeaders() {
        return headersOf(getCurrentUser());
    }

    /**
     * Every request sends the profile and session ids of the account passed in, plus an Accept
     * header for JSON. get and getList use the account the caller chose, while send always uses
     * the current one.
     */
    private static List<HttpApiBase.HttpHeader> headersOf(JalsaLinUserInfo info) {
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("X-IHR-Profile-ID", info.profileId));
        headers.add(new HttpApiBase.HttpHeader("X-IHR-Session-ID", info.sessionId));
        headers.add(new HttpApiBase.HttpHeader("Accept", "application/json"));
        return headers;
    }

    /**
     * Uses the account's apiUrl when it is set, else ApiUrls' base. Only one trailing slash is
     * dropped: with path "/p", base "h/" gives "h/p" and base "h//" gives "h//p".
     */
    private static String url(JalsaLinUserInfo info, String path) {
        String base = TextUtils.isEmpty(info.apiUrl) ? ApiUrls.getBaseUrl() : info.apiUrl;
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }

    /**
     * A null becomes an empty segment rather than "null". Uri.encode percent-encodes "/", "&", "?"
     * and the like, so an id cannot split a path or add query parameters.
     */
    private static String enc(String s) {
        return Uri.encode(s == null ? "" : s);
    }

    // ---------------------------------------------------------------- transport

    private static void get(JalsaLinUserInfo info, String path, ResponseCallback callback) {
        HttpClient2.getInstance().getAsyncWithHeaders(headersOf(info), url(info, path), callback);
    }

    /** GETs path and parses its "items" into type; the answer is kept under cacheKey. */
    private static void getList(JalsaLinUserInfo info, String path, Class<?> type, String cacheKey, Parsed parsed) {
        get(info, path, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                List list;
                try {
                    // A body that is not JSON, is not an object, or has items that do not fit type
                    // throws a RuntimeException. A failed cast of data to ApiResponse does too.
                    // Either one is caught and passed on as the error.
                    list = parseItems(((ApiResponse) data).body, type);
                } catch (RuntimeException e) {
                    parsed.done(null, e);
                    return;
                }
                // The list is cached only after it parsed, so a failed request leaves the earlier
                // cached list in place.
                if (cacheKey != null) lists.put(cacheKey, list);
                parsed.done(list, null);
            }

            @Override
            public void onFailure(Exception e) {
                parsed.done(null, e);
            }
        });
    }

    private static List parseItems(String body, Class<?> type) {
        List list = new ArrayList();
        // Expects a JSON object at the top level; a top-level array makes getAsJsonObject throw
        // IllegalStateException.
        JsonElement items = JsonParser.parseString(body).getAsJsonObject().get("items");
        // A missing or non-array "items" gives an empty list, not an error.
        if (items == null || !items.isJsonArray()) return list;
        for (JsonElement e : items.getAsJsonArray()) {
            // Each element becomes one object of type, in order; a JSON null element is added as
            // null.
            Object item = gson.fromJson(e, type);
            // The nested items are bound again at two levels, the groups to TitledList and each
            // group's items to IHeartStationItem, so callers can cast them directly.
            if (item instanceof ListResult) {
                // perfect-for groups hold titled lists of stations
                ListResult result = (ListResult) item;
                result.items = convert(result.items, TitledList.class);
                for (Object group : result.items) {
                    ((TitledList) group).items = convert(((TitledList) group).items, IHeartStationItem.class);
                }
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Round-trips each element through a JSON tree to bind it as type. A null raw list gives an
     * empty list, so callers can iterate without checks.
     */
    private static List convert(List raw, Class<?> type) {
        List out = new ArrayList();
        if (raw != null) {
            for (Object o : raw) out.add(gson.fromJson(gson.toJsonTree(o), type));
        }
        return out;
    }

    /**
     * A null callback makes the answer a no-op. Caches are filled before done is called, so such
     * loads still update them.
     */
    private static Parsed toList(ListCallback callback, boolean flag) {
        return (list, error) -> {
            if (callback == null) return;
            if (error != null) callback.onFailure(error);
            else callback.onSuccess(list, flag);
        };
    }

    /**
     * Works like toList, and passes the request's key back on both the success and the error path.
     */
    private static <T> Parsed toResult(ResultCallback<T> callback, T key, boolean flag) {
        return (list, error) -> {
            if (callback == null) return;
            if (error != null) callback.onError(key, error);
            else callback.onSuccess(key, list, flag);
        };
    }

    /**
     * Any method other than "DELETE" posts the empty JSON object "{}" as its body.
     */
    private static void send(String method, String path, ResponseCallback callback) {
        JalsaLinUserInfo info = getCurrentUser();
        List<HttpApiBase.HttpHeader> headers = headersOf(info);
        if ("DELETE".equals(method)) {
            HttpClient2.getInstance().deleteWithHeadersAsync(headers, url(info, path), callback);
        } else {
            HttpClient2.getInstance().postJsonWithHeaders(url(info, path), callback, headers, "{}");
        }
    }

    // ---------------------------------------------------------------- favorites (My Stations)

    public static List getCachedFavorites(String uuid) {
        // Reads only the cache, never the network: it is null until a favorites fetch for this
        // speaker has succeeded.
        return favorites.get(uuidOf(uuid));
    }

    public static List<FavoriteItem> getFavoriteList(String uuid) {
        return favorites.get(uuidOf(uuid));
    }

    public static List<FavoriteItem> getFavoriteStations(String uuid) {
        return favorites.get(uuidOf(uuid));
    }

    /**
     * getList gets a null cacheKey, so the list is cached here under the speaker key, and only on
     * success, which means a failure keeps the earlier list. Each page replaces the whole entry
     * rather than adding to it.
     */
    public static void fetchFavoriteStations(String uuid, int limit, int offset, boolean flag, ListCallback callback) {
        // The key and the account are both resolved before the request, so a later change of
        // current speaker does not move the answer to another entry.
        String key = uuidOf(uuid);
        JalsaLinUserInfo info = userOf(uuid);
        getList(info, "/api/v2/profiles/" + enc(info.profileId) + "/favorites?limit=" + limit + "&offset=" + offset,
                FavoriteItem.class, null, (list, error) -> {
                    if (error == null) favorites.put(key, list);
                    toList(callback, flag).done(list, error);
                });
    }

    public static void requestFavorites(String uuid, int limit, int offset, boolean flag, ListCallback callback) {
        fetchFavoriteStations(uuid, limit, offset, flag, callback);
    }

    public static void requestFavoriteList(String uuid, int limit, int offset, boolean flag, ListCallback callback) {
        fetchFavoriteStations(uuid, limit, offset, flag, callback);
    }

    public static void getFavorites(String uuid, int limit, int offset, boolean flag, ListCallback callback) {
        fetchFavoriteStations(uuid, limit, offset, flag, callback);
    }

    public static void getFavoriteList(String uuid, int limit, int offset, boolean flag, ListCallback callback) {
        fetchFavoriteStations(uuid, limit, offset, flag, callback);
    }

    public static void fetchTracksPage(String uuid, int limit, int offset, boolean flag, ListCallback callback) {
        fetchFavoriteStations(uuid, limit, offset, flag, callback);
    }

    /**
     * Asks for up to 999 favorites from offset 0 in a single request.
     */
    public static void preloadDeviceStations(String uuid, boolean flag, ListCallback callback) {
        fetchFavoriteStations(uuid, 999, 0, flag, callback);
    }

    /** The current speaker's favorites as a station play list (kind 4) for the favorites menu. */
    public static void loadStations(FavoriteCallback callback) {
        // Also refreshes the favorites cache, because it goes through fetchFavoriteStations.
        fetchFavoriteStations(null, 999, 0, false, new ListCallback() {
            @Override
            public void onSuccess(List list, boolean flag) {
                LPMSFavoriteResult result = new LPMSFavoriteResult("jalsaLin");
                result.setTotal(1);
                result.setResultByType(4, JalsaLinHelper.INSTANCE.createStationList(list), callback);
            }

            @Override
            public void onFailure(Throwable e) {
                // FavoriteCallback.onError takes an Exception, so any other Throwable is wrapped
                // rather than cast.
                callback.onError(e instanceof Exception ? (Exception) e : new Exception(e));
            }
        });
    }

    /** Adds station id of the given type (LR, CR, CT) to the favorites. */
    public static void addFavorite(String type, String id, ResponseCallback callback) {
        // Builds profiles/<profileId>/favorites/<type>/<id> with each part encoded; for example,
        // type "LR" and id "123" end in "/favorites/LR/123".
        send("POST", "/api/v2/profiles/" + enc(getCurrentUser().profileId) + "/favorites/" + enc(type) + "/" + enc(id), callback);
    }

    public static void addStation(String type, String id, ResponseCallback callback) {
        addFavorite(type, id, callback);
    }

    public static void playStation(String type, String id, ResponseCallback callback) {
        addFavorite(type, id, callback);
    }

    public static void fetchCustomStation(String type, String id, ResponseCallback callback) {
        addFavorite(type, id, callback);
    }

    /**
     * The two-argument form always uses type "LR".
     */
    public static void addFavorite(String liveStationId, ResponseCallback callback) {
        addFavorite("LR", liveStationId, callback);
    }

    public static void addLiveFavorite(String liveStationId, ResponseCallback callback) {
        addFavorite("LR", liveStationId, callback);
    }

    public static void addLiveStation(String liveStationId, ResponseCallback callback) {
        addFavorite("LR", liveStationId, callback);
    }

    public static void playLiveStation(String liveStationId, ResponseCallback callback) {
        addFavorite("LR", liveStationId, callback);
    }

    public static void fetchLiveStation(String liveStationId, ResponseCallback callback) {
        addFavorite("LR", liveStationId, callback);
    }

    /** Creates a custom station and adds it to the favorites under "CR". */
    public static void addFavorite(String artistId, String songId, String moodId, ResponseCallback callback) {
        // Makes two requests in sequence: the create call's body is read as the new station id,
        // and only then is the favorite added.
        createCustomStation(artistId, songId, moodId, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String id = ((ApiResponse) data).body;
                // An empty body goes through this callback's own onFailure, so the caller gets the
                // error once and no favorite request is sent. A non-empty id is trimmed of
                // surrounding whitespace.
                if (TextUtils.isEmpty(id)) onFailure(new Exception("no station id"));
                else addFavorite("CR", id.trim(), callback);
            }

            @Override
            public void onFailure(Exception e) {
                // With a null callback, failures are dropped.
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Creates the custom station seeded by the first id given (artist, song, mood); the response
     * body is the new station's id.
     */
    public static void createCustomStation(String artistId, String songId, String moodId, ResponseCallback callback) {
        // The first non-null id wins, in the order artist, song, mood: artistId "7" with songId
        // "9" gives "ARTIST/7". When both are null the seed is MOOD, and a null moodId is encoded
        // as empty.
        String seed = artistId != null ? "ARTIST/" + enc(artistId) : songId != null ? "TRACK/" + enc(songId) : "MOOD/" + enc(moodId);
        send("POST", "/api/v2/playlists/" + enc(getCurrentUser().profileId) + "/" + seed, callback);
    }

    /** The station id of a featured (mood) station, in the response body. */
    public static void fetchStationId(String moodId, ResponseCallback callback) {
        // Sends the same request as createCustomStation, seeded only by the mood.
        createCustomStation(null, null, moodId, callback);
    }

    public static void deleteFavorite(String type, String id, ResponseCallback callback) {
        // Uses the same path as addFavorite, sent with DELETE.
        send("DELETE", "/api/v2/profiles/" + enc(getCurrentUser().profileId) + "/favorites/" + enc(type) + "/" + enc(id), callback);
    }

    public static void removeFavorite(String type, String id, ResponseCallback callback) {
        deleteFavorite(type, id, callback);
    }

    public static void removeStation(String type, String id, ResponseCallback callback) {
        deleteFavorite(type, id, callback);
    }

    public static void deleteStation(String type, String id, ResponseCallback callback) {
        deleteFavorite(type, id, callback);
    }

    public static void getStationStream(String type, String id, ResponseCallback callback) {
        deleteFavorite(type, id, callback);
    }

    public static void fetchStation(String type, String id, ResponseCallback callback) {
        deleteFavorite(type, id, callback);
    }

    // ---------------------------------------------------------------- recently played

    public static void fetchRecentStations(String uuid, boolean flag, ListCallback callback) {
        JalsaLinUserInfo info = userOf(uuid);
        // A null cacheKey means recents are not cached, so each call goes to the network.
        getList(info, "/api/v2/profiles/" + enc(info.profileId) + "/recents", RecentItem.class, null, toList(callback, flag));
    }

    public static void fetchRecentlyPlayed(String uuid, boolean flag, ListCallback callback) {
        fetchRecentStations(uuid, flag, callback);
    }

    public static void preloadProfile(boolean flag, ListCallback callback) {
        fetchRecentStations(null, flag, callback);
    }

    // ---------------------------------------------------------------- names and pictures

    /** A live station's "name" and "description", as a Map. */
    public static void fetchStationMetadata(String stationId, boolean flag, MapCallback callback) {
        get(getCurrentUser(), "/api/v2/content/liveStations/" + enc(stationId), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Map<String, String> map = new HashMap<>();
                try {
                    // Keys that are missing or null-valued are skipped, so the map may hold one,
                    // both or neither. A non-string value such as an object makes getAsString
                    // throw, which ends as a failure.
                    JsonObject o = JsonParser.parseString(((ApiResponse) data).body).getAsJsonObject();
                    for (String k : new String[]{"name", "description"}) {
                        if (o.has(k) && !o.get(k).isJsonNull()) map.put(k, o.get(k).getAsString());
                    }
                } catch (RuntimeException e) {
                    // Goes through onFailure, so the caller's onError runs and nothing is cached
                    // for a malformed answer.
                    onFailure(e);
                    return;
                }
                // Replaces any earlier entry, even with an empty map, and the name and description
                // getters then return null.
                stationInfo.put(stationId, map);
                if (callback != null) callback.onSuccess(stationId, map, flag);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onError(e, stationId);
            }
        });
    }

    public static void fetchStationInfo(String stationId, boolean flag, MapCallback callback) {
        fetchStationMetadata(stationId, flag, callback);
    }

    public static void getLibraryItemDetail(String stationId, boolean flag, MapCallback callback) {
        fetchStationMetadata(stationId, flag, callback);
    }

    /**
     * Reads the cache only. It returns null until fetchStationMetadata has succeeded for this id,
     * and also when that answer had no name.
     */
    public static String fetchStationName(String stationId) {
        Map<String, String> map = stationInfo.get(stationId == null ? "" : stationId);
        return map == null ? null : map.get("name");
    }

    public static String fetchStationDescription(String stationId) {
        Map<String, String> map = stationInfo.get(stationId == null ? "" : stationId);
        return map == null ? null : map.get("description");
    }

    /** An artist's "name" (answered as the value) and "imageUrl"; both are kept. */
    private static void fetchArtist(String artistId, boolean flag, boolean image, MapCallback callback) {
        get(getCurrentUser(), "/api/v2/content/artists/" + enc(artistId), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JsonObject o = JsonParser.parseString(((ApiResponse) data).body).getAsJsonObject();
                    // A JSON null name or imageUrl makes getAsString throw, which ends in onError.
                    // A missing key leaves any earlier cached value in place.
                    if (o.has("name")) artistNames.put(artistId, o.get("name").getAsString());
                    if (o.has("imageUrl")) artistImages.put(artistId, o.get("imageUrl").getAsString());
                } catch (RuntimeException e) {
                    onFailure(e);
                    return;
                }
                // The value is read from the cache after the puts: the name when image is false,
                // the imageUrl when it is true. A key absent from this answer returns whatever an
                // earlier fetch stored, or null.
                if (callback != null) callback.onSuccess(artistId, (image ? artistImages : artistNames).get(artistId), flag);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onError(e, artistId);
            }
        });
    }

    public static void fetchArtistDescription(String artistId, boolean flag, MapCallback callback) {
        fetchArtist(artistId, flag, false, callback);
    }

    public static void fetchDescription(String artistId, boolean flag, MapCallback callback) {
        fetchArtist(artistId, flag, false, callback);
    }

    public static void requestArtistImage(String artistId, boolean flag, MapCallback callback) {
        fetchArtist(artistId, flag, true, callback);
    }

    /**
     * Reads the cache only; any fetchArtist-based request fills it and stores the image at the
     * same time.
     */
    public static String fetchArtistName(String artistId) {
        return artistId == null ? null : artistNames.get(artistId);
    }

    public static String getCachedArtistImage(String artistId) {
        return artistId == null ? null : artistImages.get(artistId);
    }

    /** A podcast's author, known once a podcast list holding it was loaded. */
    public static String fetchStationArtist(String podcastId) {
        return podcastId == null ? null : podcastAuthors.get(podcastId);
    }

    public static String fetchTrackDescription(String podcastId) {
        return fetchStationArtist(podcastId);
    }

    // ---------------------------------------------------------------- live radio

    /** Live radio genres: trackName is the id, artistName the name shown. */
    public static void requestCategories(boolean flag, ListCallback callback) {
        // Cached under "liveGenres" after each successful parse, which is what getCachedCategories
        // reads.
        getList(getCurrentUser(), "/api/v2/content/liveGenres", TrackData.class, "liveGenres", toList(callback, flag));
    }

    public static void preloadStationList(boolean flag, ListCallback callback) {
        requestCategories(flag, callback);
    }

    public static List getCachedCategories() {
        return lists.get("liveGenres");
    }

    /** The live stations of a genre, answered with the genre name as key. */
    public static void requestStations(String genre, boolean flag, ResultCallback callback) {
        // Not cached. The genre is sent encoded and handed back unencoded as the key.
        getList(getCurrentUser(), "/api/v2/content/liveStations?genre=" + enc(genre), LiveRadioItem.class, null,
                toResult(callback, genre, flag));
    }

    // ---------------------------------------------------------------- custom radio

    public static void requestStations(boolean flag, ListCallback callback) {
        // This overload takes no genre and loads the custom genres list, cached under
        // "customGenres".
        getList(getCurrentUser(), "/api/v2/content/customGenres", TrackData.class, "customGenres", toList(callback, flag));
    }

    public static List getCachedStations() {
        return lists.get("customGenres");
    }

    /** The artists of a custom radio genre, answered with the genre id as key. */
    public static void requestStationItems(String genreId, boolean flag, ResultCallback callback) {
        getList(getCurrentUser(), "/api/v2/content/customGenres/" + enc(genreId) + "/artists", CustomRadioItem.class, null,
                toResult(callback, genreId, flag));
    }

    /** The stations recommended to the signed-in profile (ForYouItem: LIVE stations and ARTIST radios). */
    public static void requestForYou(boolean flag, ListCallback callback) {
        JalsaLinUserInfo info = getCurrentUser();
        // Uses the current profile id, and the answer is not cached.
        getList(info, "/api/v2/recs/" + enc(info.profileId), ForYouItem.class, null, toList(callback, flag));
    }

    /** Groups of featured stations (ListResult of TitledList of IHeartStationItem). */
    public static void requestPerfectFor(ListCallback callback) {
        // Always passes false as the flag; parseItems binds the nested groups of each ListResult
        // again.
        getList(getCurrentUser(), "/api/v2/content/perfectFor", ListResult.class, null, toList(callback, false));
    }

    // ---------------------------------------------------------------- podcasts

    /** Podcast categories: trackName is the id, artistName the name shown. */
    public static void requestPodcastList(String uuid, boolean flag, ListCallback callback) {
        // Unlike the live and custom genres, this takes a speaker uuid that chooses whose account
        // and host are used, yet the cache key is shared by all speakers.
        getList(userOf(uuid), "/api/v3/podcast/categories", TrackData.class, "podcastCategories", toList(callback, flag));
    }

    public static List getCachedPodcastList() {
        return lists.get("podcastCategories");
    }

    /** The podcasts of a category, answered with the category id as key. */
    public static void requestEpisodeList(String uuid, String categoryId, boolean flag, ResultCallback<String> callback) {
        getList(userOf(uuid), "/api/v3/podcast/categories/" + enc(categoryId) + "/podcasts", PodcastInfo.class, null,
                toResult(callback, categoryId, flag));
    }

    public static void getPodcastEpisodes(String uuid, String podcastId, int offset, int limit, boolean flag, ListCallback callback) {
        getList(userOf(uuid), "/api/v3/podcast/podcasts/" + enc(podcastId) + "/episodes?offset=" + offset + "&limit=" + limit,
                EpisodeItem.class, null, (list, error) -> {
                    // Runs before the caller hears the answer, so fetchStationArtist already works
                    // inside the callback. When several episodes have a trackArtist, the last
                    // non-null one wins.
                    if (list != null) {
                        for (Object o : list) if (((EpisodeItem) o).trackArtist != null) podcastAuthors.put(podcastId, ((EpisodeItem) o).trackArtist);
                    }
                    toList(callback, flag).done(list, error);
                });
    }

    // ---------------------------------------------------------------- search

    private static void search(JalsaLinUserInfo info, String kind, Class<?> type, String keyword, int offset, int limit, boolean flag,
                               ResultCallback<String> callback) {
        // A null info means the current speaker. kind goes into the query unencoded and keyword
        // encoded, and the keyword is handed back as the result key.
        getList(info == null ? getCurrentUser() : info, "/api/v3/search?type=" + kind + "&keywords=" + enc(keyword) + "&offset=" + offset
                + "&limit=" + limit, type, null, toResult(callback, keyword, flag));
    }

    public static void fetchStations(JalsaLinUserInfo info, String keyword, int offset, int limit, boolean flag, ResultCallback<String> callback) {
        search(info, "station", SearchStationItem.class, keyword, offset, limit, flag, callback);
    }

    public static void fetchPodcasts(JalsaLinUserInfo info, String keyword, int offset, int limit, boolean flag, ResultCallback<String> callback) {
        search(info, "podcast", SearchPodcastItem.class, keyword, offset, limit, flag, callback);
    }

    public static void fetchTracks(JalsaLinUserInfo info, String keyword, int offset, int limit, boolean flag, ResultCallback<String> callback) {
        search(info, "track", SearchSongItem.class, keyword, offset, limit, flag, callback);
    }

    public static void fetchAlbums(JalsaLinUserInfo info, String keyword, int offset, int limit, boolean flag, ResultCallback<String> callback) {
        search(info, "artist", SearchArtistItem.class, keyword, offset, limit, flag, callback);
    }

    // ---------------------------------------------------------------- skips

    /** The skips left on a custom station (NIHeartRadioStreamUrlItem) before playing the next song. */
    public static void requestStreamUrl(String stationId, String songId, String playedFrom, JalsaLinNetResponse callback) {
        get(getCurrentUser(), "/api/v2/playback/skips/" + enc(stationId) + "?songId=" + enc(songId) + "&playedFrom=" + enc(playedFrom),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The whole body is one NIHeartRadioStreamUrlItem rather than an items
                        // list, so getList is not used, and a parse error is routed to onFailure.
                        NIHeartRadioStreamUrlItem item;
                        try {
                            item = gson.fromJson(((ApiResponse) data).body, NIHeartRadioStreamUrlItem.class);
                        } catch (RuntimeException e) {
                            onFailure(e);
                            return;
                        }
                        // Unlike the list requests, this one needs a non-null callback, because it
                        // is called without a check.
                        callback.onSuccess(item);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }

    public static void requestNextStreamUrl(String stationId, String songId, String playedFrom, JalsaLinNetResponse callback) {
        requestStreamUrl(stationId, songId, playedFrom, callback);
    }
}
