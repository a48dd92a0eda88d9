/*
 * Wraps the Amazon Music web service for the music pages: library lists by kind, follow-on pages,
 * catalogue search and track ratings. Each call goes through request or post2 with fresh bearer
 * headers, and BodyResult turns the HTTP outcome into exactly one of onBody or onError. The JSON
 * bodies then pass through parseList, which is the one place that maps a page to a header and play
 * items. The KINDS array links the numeric item types to their path and JSON names, so its order
 * must match the type numbers used throughout.
 */
package api;

import android.net.Uri;
import android.text.TextUtils;

import com.zentalia.linkplayamazonmusicsdk.model.AmazonMusicFavoriteResult;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonMusicGenreSearchResult;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import amazon.callback.FavoriteCallback;
import amazon.callback.GenreSearchCallback;
import amazon.callback.MusicListCallback;
import app.http2.HttpClientBase;
import app.http2.HttpResponse;
import app.resources2.AppDatabase;

/**
 * The Amazon Music ("Prime") service, called with the access token of the login the speaker hands
 * out (AppDatabase.getAccount). Every answer is a JSON page: its "items" become AmazonPlayItems
 * (playlist 1, album 2, artist 3, station 4, track 5; "url" is the entry's own page), "next" the
 * header's nextPage; a search answer holds one page per kind, the user's own music under "library".
 */
public class AmazonApi extends HttpClientBase {
    /**
     * Only library lists and search are built on this base; next pages and rating addresses arrive
     * as full URLs inside earlier answers.
     */
    public static final String BASE_URL = "https://api.music.amazon.dev/v1/me/";
    /**
     * The index is the item type: 2 gives "albums", 5 gives "tracks". Index 0 is empty so that no
     * JSON type can match it in parseList.
     */
    private static final String[] KINDS = {"", "playlists", "albums", "artists", "stations", "tracks"};

    private static final AmazonApi instance = new AmazonApi();

    public static AmazonApi getInstance() {
        return instance;
    }

    /**
     * The token is read from the stored account on every call, so a refreshed login is used by the
     * next request without any other step.
     */
    private List<HttpHeader> authHeaders() {
        List<HttpHeader> headers = new ArrayList<>();
        LPAccount account = AppDatabase.getInstance().getAccount();
        headers.add(new HttpHeader("Authorization", "Bearer " + account.getToken()));
        headers.add(new HttpHeader("Accept", "application/json"));
        return headers;
    }

    /** GETs url and hands the body to onBody; a failed or empty answer goes to onError. */
    private void request(String url, final BodyCallback callback) {
        enqueueGetWithHeaders(authHeaders(), url, new BodyResult(callback));
    }

    /**
     * Fetches the library lists of the given kinds (1, 2, 3, 5); the result is reported once all
     * arrived, a failure only when every kind failed.
     */
    public void fetchByType(final FavoriteCallback callback, final int... types) {
        // The total is the number of kinds asked for; for example, fetchByType(cb, 1, 2, 5) gives
        // a total of 3.
        final AmazonMusicFavoriteResult result = new AmazonMusicFavoriteResult();
        result.setTotal(types.length);
        // Each request's callback shares this list, which is why it is synchronized; its size is
        // compared with types.length to tell "every kind failed" apart from a partial success.
        final List<Exception> errors = Collections.synchronizedList(new ArrayList<>());
        final lp.callback.FavoriteCallback done = new lp.callback.FavoriteCallback() {
            @Override
            public void onResult(LPMSFavoriteResult r) {
                // With all kinds failed, only the first error is passed on. If at least one kind
                // answered, the caller gets the result and the failed kinds are stored as null.
                if (errors.size() == types.length) {
                    callback.onFailure(errors.get(0));
                } else {
                    callback.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        };
        // type indexes KINDS directly, so only values 0 to 5 build a path; 1 gives
        // ".../library/playlists/".
        for (final int type : types) {
            request(BASE_URL + "library/" + KINDS[type] + "/", new BodyCallback() {
                @Override
                public void onBody(String body) throws Exception {
                    result.setResultByType(type, parseList(new JSONObject(body), type), done);
                }

                @Override
                public void onError(Exception e) {
                    errors.add(e);
                    // A failed kind is still handed to the result as null, so the collection of
                    // answers can finish and done is still reached.
                    result.setResultByType(type, null, done);
                }
            });
        }
    }

    /** Loads the page at url; a non-empty title replaces the page's own. */
    public void fetchNextPage(String url, final String title, final MusicListCallback callback) {
        // An empty address fails at once without a network call, which is how the end of a paged
        // list shows up.
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(new Exception("no next page"));
            return;
        }
        request(url, new BodyCallback() {
            @Override
            public void onBody(String body) throws Exception {
                // Type 0 means items keep the type given in their own JSON and otherwise stay 0,
                // since a follow-on page does not say in advance what it holds.
                LPPlayMusicList list = parseList(new JSONObject(body), 0);
                if (!TextUtils.isEmpty(title)) {
                    list.getHeader().setHeadTitle(title);
                }
                callback.onMusicList(list);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Searches the catalogue and the user's own music for key. */
    public void search(String key, final GenreSearchCallback callback) {
        request(BASE_URL + "search?keyword=" + Uri.encode(key), new BodyCallback() {
            @Override
            public void onBody(String body) throws Exception {
                JSONObject json = new JSONObject(body);
                // A missing "library" block becomes an empty object, so each library lookup below
                // gives null and parseList returns an empty page of the right type.
                JSONObject library = json.optJSONObject("library");
                if (library == null) {
                    library = new JSONObject();
                }
                AmazonMusicGenreSearchResult result = new AmazonMusicGenreSearchResult();
                result.setPlaylist(parseList(json.optJSONObject("playlists"), 1));
                result.setMyMusicPlaylist(parseList(library.optJSONObject("playlists"), 1));
                result.setAlbum(parseList(json.optJSONObject("albums"), 2));
                result.setMyMusicAlbum(parseList(library.optJSONObject("albums"), 2));
                result.setArtist(parseList(json.optJSONObject("artists"), 3));
                result.setMyMusicArtist(parseList(library.optJSONObject("artists"), 3));
                result.setStation(parseList(json.optJSONObject("stations"), 4));
                result.setMyMusicStation(parseList(library.optJSONObject("stations"), 4));
                result.setSong(parseList(json.optJSONObject("tracks"), 5));
                result.setMyMusicSong(parseList(library.optJSONObject("tracks"), 5));
                callback.onResult(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Sends a thumbs rating ("thumbs_up", "thumbs_down", "neutral") at the position (ms) to the track's rating address. */
    public void rate(String ratingUri, String rating, String position, final MusicListCallback callback) {
        // The body is built before sending; a failure while building it is reported to the caller
        // and nothing is posted.
        JSONObject data = new JSONObject();
        try {
            data.put("rating", rating);
            data.put("position", position);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        post2(ratingUri, new BodyResult(new BodyCallback() {
            @Override
            public void onBody(String body) throws Exception {
                // The answer is parsed as a page of tracks, type 5, and handed back as a music
                // list.
                callback.onMusicList(parseList(new JSONObject(body), 5));
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        }), authHeaders(), data.toString());
    }

    /** One page; an empty page for a null object. Items without their own "type" get type. */
    static LPPlayMusicList parseList(JSONObject json, int type) {
        LPPlayMusicList list = new LPPlayMusicList();
        // Every page, even an empty one, carries the current account and the header, so the caller
        // can always read getHeader.
        list.setAccount(AppDatabase.getInstance().getAccount());
        AmazonPlayHeader header = new AmazonPlayHeader();
        header.setMediaSource("Prime");
        header.setMediaType("SONGLIST-NETWORK");
        header.setHeadType(type);
        list.setHeader(header);
        if (json == null) {
            return list;
        }
        header.setHeadId(json.optString("id"));
        header.setHeadTitle(json.optString("title"));
        header.setImageUrl(json.optString("image"));
        header.setSearchUrl(json.optString("url"));
        header.setNextPage(json.optString("next"));
        List<LPPlayItem> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            AmazonPlayItem item = new AmazonPlayItem();
            item.setTrackId(o.optString("id"));
            item.setTrackName(o.optString("title"));
            item.setTrackArtist(o.optString("artist"));
            item.setArtistId(o.optString("artistId"));
            item.setAlbumName(o.optString("album"));
            item.setAlbumId(o.optString("albumId"));
            item.setTrackImage(o.optString("image"));
            item.setTrackUrl(o.optString("url"));
            item.setTrackDuration(o.optLong("duration"));
            // The singular JSON type gets an "s" and is looked up in KINDS: "album" gives
            // "albums", index 2. A missing type gives "s", which matches nothing, so indexOf
            // returns -1 and the caller's type is used.
            int kind = java.util.Arrays.asList(KINDS).indexOf(o.optString("type") + "s");
            item.setItemType(kind > 0 ? kind : type);
            item.setRatingURI(o.optString("ratingURI"));
            // optString gives "" for other missing fields, but an unrated item reads "NONE".
            item.setThumbRating(o.optString("thumbRating", "NONE"));
            items.add(item);
        }
        // This is the count of items parsed on this page, not a total reported by the server;
        // skipped null entries are not counted.
        header.setTotalTracks(String.valueOf(items.size()));
        list.setList(items);
        return list;
    }

    interface BodyCallback {
        void onBody(String body) throws Exception;

        void onError(Exception e);
    }

    static class BodyResult extends ResultCallback {
        private final BodyCallback callback;

        BodyResult(BodyCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object obj) {
            // Any outcome other than an HttpResponse with a success status and a non-empty body is
            // treated as a failure, with the status code in the message where there is one.
            HttpResponse response = obj instanceof HttpResponse ? (HttpResponse) obj : null;
            if (response == null || !response.isSuccessful() || TextUtils.isEmpty(response.bodyText)) {
                onFailure2(new Exception(response == null ? "null response" : "code = " + response.statusCode));
                return;
            }
            // Exceptions thrown while handling the body, such as bad JSON, go to onError as well,
            // so a parse failure is never lost.
            try {
                callback.onBody(response.bodyText);
            } catch (Exception e) {
                onFailure2(e);
            }
        }

        @Override
        public void onFailure2(Exception e) {
            callback.onError(e);
        }
    }
}
