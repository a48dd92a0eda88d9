/*
 * Sends every Veltabex call through one shared OkHttp client. request sends a GET and delivers the
 * body text. requestList turns a successful body into a List through a Parser lambda, and
 * requestAction and requestStatus specialise it for calls that change something and for yes/no
 * checks. fill maps each JSON object onto a model class: it copies the shared fields first, then
 * the fields of the one type that matches. Many public methods forward unchanged to a single
 * implementation.
 */
package app.veltabex;

import android.text.TextUtils;

import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.VeltabexDownloadChartsItem;
import com.galsaza.model.veltabex.VeltabexFavoriteResult;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.galsaza.model.veltabex.VeltabexUserInfo;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.playlist.PlaylistDetailItem;
import com.galsaza.model.veltabex.purchases.VeltabexPurchasesAlbumItem;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailItem;
import com.galsaza.model.veltabex.artist.ArtistAlbumTracks;
import com.galsaza.model.veltabex.playlist.GenresItem;
import com.galsaza.model.veltabex.search.SearchAlbumsItem;
import com.galsaza.model.veltabex.search.SearchArtistsItem;
import com.galsaza.model.veltabex.search.SearchMainItem;
import com.galsaza.model.veltabex.search.SearchPlaylistsItem;
import com.galsaza.model.veltabex.search.SearchTracksItem;
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayHeader;
import com.galsaza.model.veltabex.artist.SimilarArtistItem;
import com.galsaza.view.pagesmsccontent.veltabex.detail.VeltabexDetailAdapter;
import com.galsaza.view.pagesmsccontent.veltabex.detail.artist.NestedVeltabexMusicList;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Veltabex catalog and account calls: each sends the request VeltabexApiUrls builds (with the
 * signed-in user's token as X-User-Auth-Token) and hands the parsed items to the callback on the
 * HTTP worker thread. Favorite lists are kept per type, so pages can show them before a reload.
 */
public abstract class VeltabexApi {
    /**
     * One client for every call, so connections and dispatcher threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Keyed by the list name passed to fetchFavorites ("tracks", "albums", "artists"). It is a
     * concurrent map because parser lambdas write it on HTTP threads while getFavorites may read
     * it from any thread.
     */
    private static final Map<String, List> favoriteCache = new ConcurrentHashMap<>();

    /**
     * Raw transport callback: onSuccess receives the whole body of a 2xx answer; onFailure
     * receives a network error, or an IOException carrying the status code and body.
     */
    public interface Callback {
        void onSuccess(String response);

        void onFailure(Throwable e);
    }

    /**
     * List callback. onFailure forwards to onError by default, so an implementer may override
     * either one. Every failure produced in this class passes code -1.
     */
    public interface ApiCallback {
        void onSuccess(List list);

        default void onError(Throwable e, int code) {
        }

        default void onFailure(Throwable e, int code) {
            onError(e, code);
        }
    }

    /**
     * Has no members of its own; the methods here take any ApiCallback, and the same goes for the
     * two marker interfaces below.
     */
    public interface ListCallback extends ApiCallback {
    }

    public interface TracksCallback extends ApiCallback {
    }

    public interface SearchCallback extends ApiCallback {
    }

    /**
     * onFailure forwards to onError, and onError does nothing by default, so a failure the
     * implementer does not handle produces no call at all.
     */
    public interface BooleanCallback {
        void onResult(boolean result);

        default void onError(Exception e) {
        }

        default void onFailure(Exception e) {
            onError(e);
        }
    }

    public interface LikeCallback extends BooleanCallback {
    }

    public interface FavoriteStatusCallback extends BooleanCallback {
    }

    public interface ItemDetailCallback extends BooleanCallback {
    }

    /**
     * Status-only callback. fetchFavoriteStatus reports failures through it as false.
     */
    public interface StatusCallback {
        void onStatus(boolean favorited);
    }

    /**
     * Same shape as FavoriteResultCallback with different method names; loadFavorites adapts one
     * to the other.
     */
    public interface FavoriteCallback {
        void onResult(VeltabexFavoriteResult result);

        void onFailure(Exception e);
    }

    public interface FavoriteResultCallback {
        void onFavoriteResult(VeltabexFavoriteResult result);

        void onError(Exception e);
    }

    /** The token of the current speaker's Veltabex user. */
    public static class Session {
        /**
         * The token is read fresh from preferences on each call, so a sign-in or a speaker switch
         * applies to the next request. Gives "" when there is no user or no token.
         */
        public String getToken() {
            VeltabexUserInfo userInfo = AuthUrlBuilder.getUserInfo();
            return userInfo == null || userInfo.getAccessToken() == null ? "" : userInfo.getAccessToken();
        }
    }

    public static Session getSession() {
        return new Session();
    }

    /**
     * Always returns an account with source "Veltabex". User id, name and token stay unset when no
     * user is saved.
     */
    public static LPAccount getAccount() {
        VeltabexUserInfo userInfo = AuthUrlBuilder.getUserInfo();
        LPAccount account = new LPAccount();
        account.setSource("Veltabex");
        if (userInfo != null) {
            account.setUserId(userInfo.getUserId());
            account.setUserName(userInfo.getUserName());
            account.setToken(userInfo.getAccessToken());
        }
        return account;
    }

    public static String getTokenUrl() {
        return VeltabexApiUrls.oauthUrl();
    }

    // ---- transport ----

    public static void request(String url, final Callback callback) {
        // The builder's default method is GET, so every call here, including those that change
        // something, sends its parameters in the URL.
        Request.Builder builder = new Request.Builder().url(url);
        String token = getSession().getToken();
        // The auth header is added only when a token exists, so calls made without a signed-in
        // user go out without it.
        if (!TextUtils.isEmpty(token)) {
            builder.header("X-User-Auth-Token", token);
        }
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check, so error bodies end up in the
                // exception text, for example "HTTP 401 {...}".
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(new IOException("HTTP " + response.code() + " " + body));
                }
            }
        });
    }

    /** Parses the answer with parser; a failed request or parse goes to onFailure with code -1. */
    private static void requestList(String url, final ApiCallback callback, final Parser parser) {
        request(url, new Callback() {
            @Override
            public void onSuccess(String response) {
                // Only the parse sits inside try, so a malformed body becomes onFailure(e, -1).
                // onSuccess is called outside the try, so an exception thrown by the caller's own
                // code is not reported as a failure.
                List list;
                try {
                    list = parser.parse(new JSONObject(response));
                } catch (Exception e) {
                    callback.onFailure(e, -1);
                    return;
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onFailure(e, -1);
            }
        });
    }

    /**
     * parse may throw, so lambdas can call items and the throwing JSONObject methods directly.
     */
    private interface Parser {
        List parse(JSONObject root) throws Exception;
    }

    /** For calls that only change something: success gives an empty list. */
    private static void requestAction(String url, ApiCallback callback) {
        // A body that is not a JSON object, empty included, already fails in requestList. Here a
        // status of "error" in any letter case fails with the server's message. Any other object
        // counts as success, even one with no status field.
        requestList(url, callback, root -> {
            if ("error".equalsIgnoreCase(root.optString("status"))) {
                throw new Exception(root.optString("message"));
            }
            return new ArrayList();
        });
    }

    private static void requestStatus(String url, final BooleanCallback callback) {
        request(url, new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // optBoolean gives false when status is missing or not a boolean, so a missing
                    // field reads as "not favorited" rather than as an error.
                    callback.onResult(new JSONObject(response).optBoolean("status"));
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // The Throwable is wrapped because BooleanCallback accepts only Exception.
                callback.onFailure(new Exception(e));
            }
        });
    }

    // ---- parsing ----

    private static String text(JSONObject o, String key) {
        // A null object or a JSON null both give "". Without the isNull check, optString would
        // return the text "null" for a JSON null. This lets fill read nested objects that may be
        // absent.
        return o == null || o.isNull(key) ? "" : o.optString(key);
    }

    private static String image(JSONObject o) {
        // Order of lookup: an image object gives its "large" entry; an image string is used as is;
        // otherwise the album's image is used, found by the same rules; otherwise "picture". Once
        // an album object exists, the item's own picture is never read. For example, a track with
        // no image whose album has image.large = U gets U.
        Object image = o.opt("image");
        if (image instanceof JSONObject) {
            return text((JSONObject) image, "large");
        }
        if (image instanceof String) {
            return (String) image;
        }
        JSONObject album = o.optJSONObject("album");
        return album != null ? image(album) : text(o, "picture");
    }

    /**
     * Only the first instanceof branch that matches runs, so for an object that belongs to several
     * listed classes the earlier branch decides which extra fields are set. The shared fields are
     * always set first, and branches copy from them, for example artist into artist_name.
     */
    private static <T extends VeltabexBaseItem> T fill(T item, JSONObject o) {
        item.id = text(o, "id");
        // has("title") tests only whether the key exists, so a title present as JSON null gives ""
        // rather than falling back to name. Objects that carry only name get it as their title.
        item.title = o.has("title") ? text(o, "title") : text(o, "name");
        item.name = item.title;
        item.albumArtURI = image(o);
        // performer wins whenever its key exists. If that key holds a non-object, optJSONObject
        // gives null and both artist fields become "" through text.
        JSONObject artist = o.has("performer") ? o.optJSONObject("performer") : o.optJSONObject("artist");
        item.artist = text(artist, "name");
        item.ArtistId = text(artist, "id");
        item.album = text(o.optJSONObject("album"), "title");
        item.AlbumId = text(o.optJSONObject("album"), "id");
        // A missing duration becomes 0.
        item.duration = o.optLong("duration");
        item.sourceType = "Veltabex";
        if (item instanceof VeltabexPlaylistItem) {
            VeltabexPlaylistItem playlist = (VeltabexPlaylistItem) item;
            playlist.image_large = strings(o.optJSONArray("images300"));
            playlist.owner_name = text(o.optJSONObject("owner"), "name");
            playlist.owner_id = text(o.optJSONObject("owner"), "id");
            playlist.tracks_count = text(o, "tracks_count");
            playlist.is_public = o.optBoolean("is_public");
            playlist.is_collaborative = o.optBoolean("is_collaborative");
        } else if (item instanceof VeltabexNewReleasesItem) {
            VeltabexNewReleasesItem release = (VeltabexNewReleasesItem) item;
            release.artist_name = item.artist;
            release.artist_id = item.ArtistId;
            release.image_large = item.albumArtURI;
            release.tracks_count = text(o, "tracks_count");
            release.hires = o.optBoolean("hires");
            release.released_at = text(o, "released_at");
            release.release_date_original = text(o, "release_date_original");
            release.copyright = text(o, "copyright");
            release.biography_content = text(o.optJSONObject("biography"), "content");
        } else if (item instanceof NewReleaseDetailTracks) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks) item;
            track.version = text(o, "version");
            track.performer_name = item.artist;
            track.work_composer = text(o.optJSONObject("composer"), "name");
            track.cd = text(o, "media_number");
            track.track_number = text(o, "track_number");
            // displayable and streamable default to true when absent, unlike hires, which defaults
            // to false.
            track.displayable = o.optBoolean("displayable", true);
            track.streamable = o.optBoolean("streamable", true);
        } else if (item instanceof PlaylistDetailItem) {
            PlaylistDetailItem track = (PlaylistDetailItem) item;
            track.version = text(o, "version");
            track.hires = o.optBoolean("hires");
            track.displayable = o.optBoolean("displayable", true);
            track.streamable = o.optBoolean("streamable", true);
        } else if (item instanceof SearchAlbumsItem) {
            ((SearchAlbumsItem) item).artist_name = item.artist;
            ((SearchAlbumsItem) item).image_large = item.albumArtURI;
            ((SearchAlbumsItem) item).local_type = -1;
        } else if (item instanceof VeltabexPurchasesAlbumItem) {
            VeltabexPurchasesAlbumItem album = (VeltabexPurchasesAlbumItem) item;
            album.artist_name = item.artist;
            album.image_large = item.albumArtURI;
            album.hires = o.optBoolean("hires");
            album.genre_name = text(o.optJSONObject("genre"), "name");
        } else if (item instanceof ArtistAlbumTracks) {
            ArtistAlbumTracks album = (ArtistAlbumTracks) item;
            album.artist_name = item.artist;
            album.image_large = item.albumArtURI;
            album.hires = o.optBoolean("hires");
            // releasedAt is read as a number here, while the new-release branch keeps released_at
            // as text.
            album.releasedAt = o.optLong("released_at");
        } else if (item instanceof NewReleaseDetailAlbumInfoItem) {
            NewReleaseDetailAlbumInfoItem album = (NewReleaseDetailAlbumInfoItem) item;
            album.artist_name = item.artist;
            album.artist_id = item.ArtistId;
            album.image_large = item.albumArtURI;
            album.media_count = text(o, "media_count");
            album.tracks_count = text(o, "tracks_count");
            album.genre_name = text(o.optJSONObject("genre"), "name");
            album.maximum_bit_depth = text(o, "maximum_bit_depth");
            album.maximum_sampling_rate = text(o, "maximum_sampling_rate");
            album.label_name = text(o.optJSONObject("label"), "name");
            album.hires = o.optBoolean("hires");
        } else if (item instanceof SimilarArtistItem) {
            ((SimilarArtistItem) item).albums_count = text(o, "albums_count");
        } else if (item instanceof SearchArtistsItem) {
            ((SearchArtistsItem) item).picture = item.albumArtURI;
            ((SearchArtistsItem) item).albums_count = text(o, "albums_count");
            ((SearchArtistsItem) item).local_type = -1;
        } else if (item instanceof SearchPlaylistsItem) {
            ((SearchPlaylistsItem) item).image_300 = strings(o.optJSONArray("images300"));
            ((SearchPlaylistsItem) item).owner_name = text(o.optJSONObject("owner"), "name");
            ((SearchPlaylistsItem) item).tracks_count = text(o, "tracks_count");
            ((SearchPlaylistsItem) item).local_type = -1;
        } else if (item instanceof SearchTracksItem) {
            ((SearchTracksItem) item).album_image_large = item.albumArtURI;
            // The genre path is read only when both album and album.genre are objects. optInt
            // turns each non-numeric entry into 0.
            JSONArray genrePath = o.optJSONObject("album") == null || o.optJSONObject("album").optJSONObject("genre") == null
                    ? null : o.optJSONObject("album").optJSONObject("genre").optJSONArray("path");
            for (int i = 0; genrePath != null && i < genrePath.length(); i++) {
                ((SearchTracksItem) item).album_genre_path.add(genrePath.optInt(i));
            }
            ((SearchTracksItem) item).local_type = -1;
        }
        return item;
    }

    private static String[] strings(JSONArray array) {
        // A null array gives an empty String[] rather than null.
        String[] strings = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    /** The items of root[key].items (or of root[key] when it is the array), made with type. */
    private static <T extends VeltabexBaseItem> List<T> items(JSONObject root, String key, Class<T> type) throws Exception {
        List<T> list = new ArrayList<>();
        Object node = root.opt(key);
        // The list may be root[key] itself or the "items" array of an object at root[key]. For
        // example, {"albums":{"items":[…],"total":40}} and {"genres":[…]} both work. Any other
        // shape gives an empty list.
        JSONArray array = node instanceof JSONArray ? (JSONArray) node
                : node instanceof JSONObject ? ((JSONObject) node).optJSONArray("items") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws on an element that is not an object, which fails the whole
            // parse. newInstance requires a public no-argument constructor on type.
            list.add(fill(type.newInstance(), array.getJSONObject(i)));
        }
        return list;
    }

    private static int total(JSONObject root, String key) {
        JSONObject node = root.optJSONObject(key);
        // Gives 0 when the section is missing or is a bare array.
        return node == null ? 0 : node.optInt("total");
    }

    /**
     * Unparseable JSON gives null here, not an empty list, so callers must check for null.
     */
    public static List<VeltabexBaseItem> parseArtists(String json) {
        try {
            return parseArtists(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static List<VeltabexBaseItem> parseArtists(JSONObject root) {
        try {
            // The result is copied into a new list to widen the element type to VeltabexBaseItem.
            return new ArrayList<>(items(root, "artists", SimilarArtistItem.class));
        } catch (Exception e) {
            return null;
        }
    }

    /** The artist's tracks as the one section of the artist page. */
    private static NestedVeltabexMusicList artistSection(VeltabexPlayItem artist, List<? extends VeltabexBaseItem> tracks) {
        VeltabexPlayHeader header = new VeltabexPlayHeader();
        header.setMediaSource("Veltabex");
        header.setHeadTitle(artist.getTrackName());
        header.setHeadId(artist.getTrackId());
        header.setFatherPlayItem(artist);
        header.setPlaySection("tracks");
        List<LPPlayItem> list = new ArrayList<>();
        for (VeltabexBaseItem track : tracks) {
            // Each parsed track is converted to a play item, so the section holds LPPlayItem
            // objects and not the parsed models.
            list.add(track.covert2PlayItem());
        }
        NestedVeltabexMusicList section = new NestedVeltabexMusicList();
        section.setAccount(getAccount());
        section.setHeader(header);
        section.setList(list);
        return section;
    }

    private static SearchMainItem parseSearch(JSONObject root) throws Exception {
        SearchMainItem item = new SearchMainItem();
        item.query = root.optString("query");
        // All four sections are created even when absent, so callers never see null section data.
        // The bExist flags record which sections were in the answer, and bExistData is true if at
        // least one was.
        item.albumsData = new com.galsaza.model.veltabex.search.SearchAlbumsData();
        if (root.has("albums")) {
            item.bExistAlbums = true;
            item.albumsData.mAlbumItemsList.addAll(items(root, "albums", SearchAlbumsItem.class));
            item.albumsData.total = total(root, "albums");
        }
        item.tracksData = new com.galsaza.model.veltabex.search.SearchTracksData();
        if (root.has("tracks")) {
            item.bExistTracks = true;
            item.tracksData.mTracksItemList.addAll(items(root, "tracks", SearchTracksItem.class));
            item.tracksData.total = total(root, "tracks");
        }
        item.artistsData = new com.galsaza.model.veltabex.search.SearchArtistsData();
        if (root.has("artists")) {
            item.bExistArtists = true;
            item.artistsData.mArtistsItemList.addAll(items(root, "artists", SearchArtistsItem.class));
            item.artistsData.total = total(root, "artists");
        }
        item.playlistsData = new com.galsaza.model.veltabex.search.SearchPlaylistsData();
        if (root.has("playlists")) {
            item.bExistPlaylists = true;
            item.playlistsData.mPlaylistsItemsList.addAll(items(root, "playlists", SearchPlaylistsItem.class));
            item.playlistsData.total = total(root, "playlists");
        }
        item.bExistData = item.bExistAlbums || item.bExistTracks || item.bExistArtists || item.bExistPlaylists;
        return item;
    }

    private static List single(Object item) {
        List list = new ArrayList();
        list.add(item);
        return list;
    }

    // ---- catalog ----

    public static void search(int offset, int limit, String query, ApiCallback callback) {
        // On success the list holds exactly one SearchMainItem.
        requestList(VeltabexApiUrls.catalogSearchUrl(limit, offset, query), callback, root -> single(parseSearch(root)));
    }

    /**
     * Plain alias of search. loadUserPlaylists, addFavoriteTrack, removeFavoriteTrack,
     * deleteFavorite, checkTrackLiked, fetchItemDetail, loadFavorites and getCachedFavorites
     * forward the same way.
     */
    public static void searchCatalog(int offset, int limit, String query, ApiCallback callback) {
        search(offset, limit, query, callback);
    }

    /** A page of tracks for query, as the one SearchTracksData of the list. */
    public static void searchTracks(String query, int offset, int limit, ApiCallback callback) {
        // The typed searches reuse parseSearch and keep one section, so an answer without "tracks"
        // still gives an empty SearchTracksData rather than a failure.
        requestList(VeltabexApiUrls.trackSearchUrl(limit, offset, query), callback,
                root -> single(parseSearch(root).tracksData));
    }

    /** A page of albums for query, as the one SearchAlbumsData of the list. */
    public static void searchAlbums(String query, int offset, int limit, ApiCallback callback) {
        requestList(VeltabexApiUrls.albumSearchUrl(limit, offset, query), callback,
                root -> single(parseSearch(root).albumsData));
    }

    /** A page of artists for query, as the one SearchArtistsData of the list. */
    public static void searchArtists(String query, int offset, int limit, ApiCallback callback) {
        requestList(VeltabexApiUrls.artistSearchUrl(limit, offset, query), callback,
                root -> single(parseSearch(root).artistsData));
    }

    /** A page of playlists for query, as the one SearchPlaylistsData of the list. */
    public static void searchPlaylists(String query, int offset, int limit, ApiCallback callback) {
        requestList(VeltabexApiUrls.playlistSearchUrl(limit, offset, query), callback,
                root -> single(parseSearch(root).playlistsData));
    }

    public static void fetchGenres(ApiCallback callback) {
        requestList(VeltabexApiUrls.genreListUrl(), callback, root -> items(root, "genres", GenresItem.class));
    }

    public static void getDownloadCharts(int offset, int limit, ApiCallback callback) {
        requestList(VeltabexApiUrls.bestSellersAlbumsUrl(limit, offset), callback,
                root -> items(root, "albums", VeltabexDownloadChartsItem.class));
    }

    public static void getSimilarArtists(VeltabexNewReleasesItem artist, int offset, int limit, ApiCallback callback) {
        // A null artist sends an empty id.
        requestList(VeltabexApiUrls.similarArtistsUrl(limit, offset, artist == null ? "" : artist.artist_id), callback,
                root -> items(root, "artists", SimilarArtistItem.class));
    }

    public static void getArtistAlbums(String artistId, String extra, int offset, int limit, ApiCallback callback) {
        // extra serves both as the part of the request URL and as the JSON key of the list: with
        // "albums", the list is read from root.albums.
        requestList(VeltabexApiUrls.artistUrl(offset, limit, artistId, extra), callback,
                root -> items(root, extra, ArtistAlbumTracks.class));
    }

    /** The artist's releases, as the one part of the detail page (a discography list). */
    public static void getArtistDetail(VeltabexNewReleasesItem artist, ApiCallback callback) {
        // Fetches a fixed first page of up to 500 releases. artist must not be null, because its
        // id is read directly.
        requestList(VeltabexApiUrls.artistUrl(0, 500, artist.id, "albums"), callback,
                root -> detailData(items(root, "albums", ArtistAlbumTracks.class), true));
    }

    private static List detailData(List<? extends VeltabexBaseItem> items, boolean discography) {
        // Wraps the items in one VeltabexDetailData. The discography flag marks an artist's
        // release list as opposed to a track list.
        VeltabexDetailAdapter.VeltabexDetailData data = new VeltabexDetailAdapter.VeltabexDetailData();
        data.setData(new ArrayList<>(items));
        data.setDiscographyList(discography);
        return single(data);
    }

    public static void fetchArtistTracks(VeltabexPlayItem artist, Object caller, ApiCallback callback) {
        // Fetches up to 500 tracks from the start and delivers them as a single
        // NestedVeltabexMusicList.
        requestList(VeltabexApiUrls.artistUrl(0, 500, artist.getTrackId(), "tracks"), callback,
                root -> single(artistSection(artist, items(root, "tracks", SearchTracksItem.class))));
    }

    /** The album's tracks, as the one part of the detail page. */
    public static void getAlbumDetail(VeltabexNewReleasesItem album, ApiCallback callback) {
        // album must not be null. The detail data has the discography flag off.
        requestList(VeltabexApiUrls.albumUrl(album.id, 0, 500), callback,
                root -> detailData(items(root, "tracks", NewReleaseDetailTracks.class), false));
    }

    public static void fetchAlbumTracks(VeltabexBaseItem album, int offset, int limit, ApiCallback callback) {
        requestList(VeltabexApiUrls.albumUrl(album.id, offset, limit), callback,
                root -> items(root, "tracks", NewReleaseDetailTracks.class));
    }

    /** The album with its tracks, as the one NewReleaseDetailItem of the list. */
    public static void fetchAlbumDetail(String albumId, ApiCallback callback) {
        // The album info is filled from the root object itself, and its tracks from root.tracks.
        requestList(VeltabexApiUrls.albumUrl(albumId, 0, 500), callback, root -> {
            NewReleaseDetailItem detail = new NewReleaseDetailItem();
            detail.mAlbumInfoItem = fill(new NewReleaseDetailAlbumInfoItem(), root);
            detail.mTracksList.addAll(items(root, "tracks", NewReleaseDetailTracks.class));
            return single(detail);
        });
    }

    public static void fetchTracks(String extra, String playlistId, int offset, int limit, ApiCallback callback) {
        // Whatever extra is, the list is read from root.tracks.
        requestList(VeltabexApiUrls.playlistUrl(offset, limit, playlistId, extra), callback,
                root -> items(root, "tracks", PlaylistDetailItem.class));
    }

    /** A page of the playlist's tracks, as the one part of the detail page. */
    public static void getPlaylistTracks(VeltabexPlaylistItem playlist, int offset, int limit, ApiCallback callback) {
        requestList(VeltabexApiUrls.playlistUrl(offset, limit, playlist.id, "tracks"), callback,
                root -> detailData(items(root, "tracks", PlaylistDetailItem.class), false));
    }

    // ---- playlists ----

    public static void getUserPlaylists(boolean forced, ApiCallback callback) {
        // The list is read from root.playlists on every call.
        requestList(VeltabexApiUrls.userPlaylistsUrl(), callback, root -> items(root, "playlists", VeltabexPlaylistItem.class));
    }

    public static void loadUserPlaylists(boolean forced, ApiCallback callback) {
        getUserPlaylists(forced, callback);
    }

    public static void createPlaylistWithAlbum(String name, String description, int isPublic, int isCollaborative,
                                               String albumId, ApiCallback callback) {
        // Calls that change something go through requestAction, so success delivers an empty list
        // and a server-reported error arrives as onFailure with code -1.
        requestAction(VeltabexApiUrls.createPlaylistUrl(name, description, isPublic, isCollaborative, albumId), callback);
    }

    public static void createPlaylistWithTracks(String name, String description, int isPublic, int isCollaborative,
                                                String trackIds, ApiCallback callback) {
        requestAction(VeltabexApiUrls.createPlaylistWithTracksUrl(name, description, isPublic, isCollaborative, trackIds), callback);
    }

    public static void addTracksToPlaylist(String playlistId, String trackIds, ApiCallback callback) {
        requestAction(VeltabexApiUrls.addTracksUrl(playlistId, trackIds), callback);
    }

    public static void deletePlaylistTrack(String playlistId, String playlistTrackIds, ApiCallback callback) {
        requestAction(VeltabexApiUrls.deletePlaylistTracksUrl(playlistId, playlistTrackIds), callback);
    }

    public static void updatePlaylist(String playlistId, String name, boolean isPublic, boolean isCollaborative, ApiCallback callback) {
        // The booleans go into the URL as 1 or 0.
        requestAction(VeltabexApiUrls.updatePlaylistUrl(playlistId, name, isPublic ? 1 : 0, isCollaborative ? 1 : 0), callback);
    }

    public static void deletePlaylist(String playlistId, ApiCallback callback) {
        requestAction(VeltabexApiUrls.deletePlaylistUrl(playlistId), callback);
    }

    public static void subscribePlaylist(String playlistId, ApiCallback callback) {
        requestAction(VeltabexApiUrls.subscribePlaylistUrl(playlistId), callback);
    }

    public static void unsubscribePlaylist(String playlistId, ApiCallback callback) {
        requestAction(VeltabexApiUrls.unsubscribePlaylistUrl(playlistId), callback);
    }

    // ---- favorites ----

    /** key is the id field ("track_ids", "album_ids", "artist_ids"). */
    public static void addFavorite(String key, String id, ApiCallback callback) {
        requestAction(VeltabexApiUrls.createFavoriteUrl(key, id), callback);
    }

    public static void addFavoriteTrack(String key, String id, ApiCallback callback) {
        addFavorite(key, id, callback);
    }

    public static void removeFavorite(String key, String id, ApiCallback callback) {
        requestAction(VeltabexApiUrls.deleteFavoriteUrl(key, id), callback);
    }

    public static void removeFavoriteTrack(String key, String id, ApiCallback callback) {
        removeFavorite(key, id, callback);
    }

    public static void deleteFavorite(String key, String id, ApiCallback callback) {
        removeFavorite(key, id, callback);
    }

    /** type is the item type ("track", "album", "artist"). */
    public static void checkFavorite(String type, String id, BooleanCallback callback) {
        // The answer's boolean status field is the result.
        requestStatus(VeltabexApiUrls.favoriteStatusUrl(type, id), callback);
    }

    public static void checkTrackLiked(String type, String id, BooleanCallback callback) {
        checkFavorite(type, id, callback);
    }

    public static void fetchItemDetail(String type, String id, BooleanCallback callback) {
        checkFavorite(type, id, callback);
    }

    public static void fetchFavoriteStatus(String type, String id, final StatusCallback callback) {
        // Failures are reported as false, so the caller cannot tell an error from "not favorited".
        checkFavorite(type, id, new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                callback.onStatus(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onStatus(false);
            }
        });
    }

    /** A page of the albums the user bought. */
    public static void getPurchases(int offset, int limit, ApiCallback callback) {
        // Bought albums are read from root.albums.
        requestList(VeltabexApiUrls.purchasesUrl(offset, limit), callback,
                root -> items(root, "albums", VeltabexPurchasesAlbumItem.class));
    }

    /** The favorite albums (the user's favorite playlists stand among them). */
    public static void fetchFavoriteStatus(boolean forced, ApiCallback callback) {
        // Reads up to 500 favorites from the "albums" list, which also refreshes that entry of the
        // cache.
        fetchFavorites("albums", 500, callback);
    }

    /** type is the list name ("tracks", "albums", "artists"); the answer is also kept for getFavorites. */
    public static void fetchFavorites(final String type, int limit, final ApiCallback callback) {
        requestList(VeltabexApiUrls.userFavoritesUrl(type, 0, limit), callback, root -> {
            // Artists and tracks are parsed into the search item types. Any other list name falls
            // back to SearchAlbumsItem.
            List list = "artists".equals(type) ? items(root, type, SearchArtistsItem.class)
                    : "tracks".equals(type) ? items(root, type, SearchTracksItem.class)
                    : items(root, type, SearchAlbumsItem.class);
            // The cache changes only after a successful parse, replacing the previous list for
            // that type. A failed request leaves the old list in place.
            favoriteCache.put(type, list);
            return list;
        });
    }

    public static void loadFavorites(String type, int limit, ApiCallback callback) {
        fetchFavorites(type, limit, callback);
    }

    public static List getFavorites(String type, int limit) {
        List list = favoriteCache.get(type);
        // Returns a copy of the first limit items, so changes by the caller never reach the cache.
        // For example, 30 cached with limit 10 gives 10, and limit 50 gives all 30. An uncached
        // type gives an empty list.
        return list == null ? new ArrayList() : new ArrayList(list.subList(0, Math.min(limit, list.size())));
    }

    public static List getCachedFavorites(String type, int limit) {
        return getFavorites(type, limit);
    }

    /** All favorite lists of the user at once. */
    public static void fetchFavorites(int offset, int limit, final FavoriteResultCallback callback) {
        // An empty type asks for every list in one answer. This result is not cached.
        request(VeltabexApiUrls.userFavoritesUrl("", offset, limit), new Callback() {
            @Override
            public void onSuccess(String response) {
                VeltabexFavoriteResult result;
                try {
                    JSONObject root = new JSONObject(response);
                    // Albums here are parsed as VeltabexNewReleasesItem, unlike fetchFavorites,
                    // which uses SearchAlbumsItem. Any section missing from the answer gives an
                    // empty list.
                    result = new VeltabexFavoriteResult(items(root, "tracks", SearchTracksItem.class),
                            items(root, "albums", VeltabexNewReleasesItem.class), items(root, "artists", SearchArtistsItem.class),
                            items(root, "playlists", VeltabexPlaylistItem.class), getAccount());
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onFavoriteResult(result);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onError(new Exception(e));
            }
        });
    }

    public static void loadFavorites(int offset, int limit, final FavoriteCallback callback) {
        // Adapts FavoriteResultCallback to FavoriteCallback, passing the result and the error
        // through unchanged.
        fetchFavorites(offset, limit, new FavoriteResultCallback() {
            @Override
            public void onFavoriteResult(VeltabexFavoriteResult result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
