/*
 * Fetches music catalogue data over HTTP with HttpClient2 and turns the JSON replies into item
 * lists that are handed to callbacks. Each fetchCached method follows the same steps. It builds a
 * URL and looks up a stored ETag entry for that URL in AudioSettings. When an entry exists, it
 * delivers the stored body at once and sends the stored ETag as If-None-Match. A 304 reply then
 * ends the call; any other successful reply is saved as the new entry and parsed again, so a
 * listener can be called twice for one request. The uncached fetch methods and the post or delete
 * methods report at most one result per reply, and all parsing goes through shared static helpers
 * that read optional JSON fields with fixed defaults.
 */
package tidal.api;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalRequestETagItem;
import com.galsaza.model.tidal.search.TiDalSearchArtistItem;

import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;
import app.net.retry.HttpHeaders;
import app.net.retry.ApiResponse;
import app.net.retry.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated here, so every call works on the shared
 * AudioSettings and HttpClient2 singletons.
 */
public abstract class TidalApi {

    /**
     * Receives the single-value results: the marker "success" from the post and delete calls, a
     * cover URL from fetchArtistPicture, or an ETag from fetchText.
     */
    public interface StringCallback {
        void onSuccess(String data);
        void onError(Throwable error);
    }

    /**
     * Receives a raw List of TiDalMainBaseItem. The list may be null when the body was null, was
     * an empty JSON array, or failed to parse.
     */
    public interface ListCallback {
        void onSuccess(List items);
        void onError(Throwable error);
    }

    /**
     * Receives a label, which is one of the caller's arguments echoed back, the server's
     * totalNumberOfItems (0 when that key is absent), and the parsed items, which may be null.
     */
    public interface ItemListCallback<T> {
        void onListLoaded(String type, int totalNumber, List<T> items);
        void onError(Throwable error);
    }


    /**
     * The type argument becomes the label passed to onListLoaded, and sort becomes the image path
     * given to parseTrackList. This comes from the argument order in the parseTrackResponse calls
     * below.
     */
    public static void fetchCachedSearchTracks(final String type, final String sort, String category, int offset, String path, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.searchTracksUrl(type, category, offset, path);
        // The cache is keyed by the full URL string, so a different offset or category produces a
        // separate entry.
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        // The cached copy is delivered first; the request below revalidates it with its ETag
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        // Only searchUrl decides whether an entry counts as cached; eTag and content are not
        // checked. An entry saved with an empty ETag is therefore still replayed and revalidated.
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            // This runs synchronously on the caller's thread before the request is sent, so the
            // listener sees cached data first.
            parseTrackResponse(new String(item.content), type, sort, callback);
        }

        // With no cached entry the header list is empty and the request is a plain GET.
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // A null response is routed through onFailure, so the listener receives onError
                // rather than nothing.
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                // A 304 confirms that the copy already delivered from cache is current, so no
                // second delivery is made.
                if (response.code == 304) { return; }
                // getEtag returns "" when the reply has no ETag header. That empty value is stored
                // and sent as If-None-Match on the next call.
                String eTag = getEtag(response.headers);
                String content = response.body;
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                // The body is stored with getBytes and read back with new String. Both use the
                // platform default charset, so the round trip keeps the text intact.
                newItem.content = content.getBytes();
                // The entry is saved before parsing, so the new body stays cached even if parsing
                // it fails.
                AudioSettings.getInstance().saveETagItem(newItem);
                parseTrackResponse(content, type, sort, callback);
            }
            // A failure only reports the error; a cached delivery made earlier in the same call
            // still stands.
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Uses the same cache-then-revalidate flow with no image path. deliverMainItemsFromUrl parses
     * with an empty path and hides parse errors.
     */
    public static void fetchCachedMainList(final ListCallback callback) {
        final String url = TidalUrlBuilder.mainListUrl();
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            deliverMainItemsFromUrl(new String(item.content), callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = response.body.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                // This is the second delivery when the server returned new content.
                deliverMainItemsFromUrl(response.body, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Uses the same flow as fetchCachedMainList, but through deliverSecondaryItems, which also
     * hides parse errors and reports only onSuccess.
     */
    public static void fetchCachedSecondaryList(final ListCallback callback) {
        final String url = TidalUrlBuilder.secondaryListUrl();
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            deliverSecondaryItems(new String(item.content), callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                // The ETag is read before the 304 check here. That order has no effect, because a
                // 304 returns before the value is used.
                String eTag = getEtag(response.headers);
                if (response.code == 304) { return; }
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = response.body.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                deliverSecondaryItems(response.body, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Sends the title, a fixed token literal, the session id and the shared country code as the
     * header list of a form POST. The listener gets the marker "success" and never the reply body.
     */
    public static void sendSessionRequest(String id, String title, String sessionId, final StringCallback callback) {
        String path = TidalUrlBuilder.sessionRequestUrl(id);
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("title", title));
        headers.add(new HttpApiBase.HttpHeader("token", "TIDAL_API_TOKEN"));
        headers.add(new HttpApiBase.HttpHeader("sessionId", sessionId));
        headers.add(new HttpApiBase.HttpHeader("countryCode", TidalUrlBuilder.countryCode));

        new ArrayList<>();
        HttpClient2.getInstance().postFormWithHeaders(path, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // The base ResponseCallback handling runs before the listener is told, in both the
                // success and the failure path.
                super.onSuccess(object);
                if (callback != null) callback.onSuccess("success");
            }
            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                if (callback != null) callback.onError(exception);
            }
        }, headers);
    }

    /**
     * Posts to a URL built from the playlist UUID, tag and session id, carrying one caller-chosen
     * header. Like the other posts, it reports "success" and not the response.
     */
    public static void postSessionItem(String playlistUuid, String tag, String headerName, String headerValue, String sessionId, final StringCallback callback) {
        String path = TidalUrlBuilder.playlistItemUrl(playlistUuid, tag, sessionId);
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader(headerName, headerValue));

        HttpClient2.getInstance().postFormWithHeaders(path, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) { if (callback != null) callback.onSuccess("success"); }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        }, headers);
    }

    /**
     * toIndex is turned into text by string concatenation; for example, 5 becomes "5". The
     * caller's eTag goes into a separate list as If-None-Match.
     */
    public static void postTrackIds(String playlistUuid, String trackIds, int toIndex, String sessionId, String eTag, final StringCallback callback) {
        String path = TidalUrlBuilder.playlistTracksUrl(playlistUuid);
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("trackIds", trackIds));
        headers.add(new HttpApiBase.HttpHeader("toIndex", toIndex + ""));
        headers.add(new HttpApiBase.HttpHeader("token", "TIDAL_API_TOKEN"));
        headers.add(new HttpApiBase.HttpHeader("sessionId", sessionId));
        headers.add(new HttpApiBase.HttpHeader("countryCode", TidalUrlBuilder.countryCode));

        List<HttpApiBase.HttpHeader> fields = new ArrayList<>();
        fields.add(new HttpApiBase.HttpHeader("If-None-Match", eTag));

        // The If-None-Match list is passed before the other header list, matching the parameter
        // order of postFormWithHeadersCallback.
        HttpClient2.getInstance().postFormWithHeadersCallback(path, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) { if (callback != null) callback.onSuccess("success"); }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        }, fields, headers);
    }

    /**
     * The header list starts from HttpHeaders.createHeaderList rather than an empty list, so any
     * default headers it supplies are sent along with If-None-Match. Here sort becomes the label
     * and path becomes the image path.
     */
    public static void fetchCachedSearchTracksAlt(String query, String category, String path, String sort, int offset, int limit, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.searchTracksAltUrl(query, category, offset, limit);
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = HttpHeaders.createHeaderList();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            parseTrackResponse(new String(item.content), sort, path, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = response.body.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                parseTrackResponse(response.body, sort, path, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * parseResponseByType receives sort as its selector and label, and path as the image path.
     * Sort must not be null, because the selector is compared with equals.
     */
    public static void fetchCachedPagedList(String id, String path, String sort, int offset, String filter, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.pagedListUrl(id, offset, filter);
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            parseResponseByType(new String(item.content), sort, path, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                String content = response.body;
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = content.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                parseResponseByType(content, sort, path, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * The results go through parseTrackResponseAlt with path as the label and sort as the image
     * path, which is the reverse of the order used in fetchCachedSearchTracksAlt.
     */
    public static void fetchCachedAlbumTracks(String id, String type, String sort, String path, int offset, String category, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.tracksUrl(id, type, offset, category);
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            parseTrackResponseAlt(new String(item.content), path, sort, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                String content = response.body;
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = content.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                parseTrackResponseAlt(content, path, sort, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Starts from the default header list like fetchCachedSearchTracksAlt. Here path is the
     * selector: the value "playlists" chooses the playlist parser. Sort is used as the image path.
     */
    public static void fetchCachedPlaylistTracks(String id, String type, String sort, String path, int offset, int limit, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.playlistTracksPageUrl(id, type, path, offset, limit);
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = HttpHeaders.createHeaderList();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            parseResponseByType(new String(item.content), path, sort, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = response.body.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                parseResponseByType(response.body, path, sort, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * The reply is not cached. The cover URL is built from the "picture" key at size "320x214",
     * with "" used when the key is missing.
     */
    public static void fetchArtistPicture(String query, final StringCallback callback) {
        String url = TidalUrlBuilder.artistUrl(query);
        HttpClient2.getInstance().getAsync(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                String content = ((ApiResponse) object).body;
                String picture = new String(content);
                try {
                    JSONObject obj = new JSONObject(picture);
                    String cover = TidalUrlBuilder.imageUrl(
                            obj.has("picture") ? obj.getString("picture") : "",
                            "320x214"
                    );
                    if (callback != null) callback.onSuccess(cover);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onSuccess("");
                }
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Every argument goes into the URL built by updateUrl, and the form is posted without extra
     * headers.
     */
    public static void postUpdate(String updatePath, String eTag, String content, String tag, final StringCallback callback) {
        String url = TidalUrlBuilder.updateUrl(updatePath, eTag, content, tag);
        HttpClient2.getInstance().postForm(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) { if (callback != null) callback.onSuccess("success"); }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Sends a DELETE to a URL built from path, id and eTag. The content argument is placed in the
     * If-None-Match header, and the listener gets "success" or the error.
     */
    public static void sendWithEtag(String path, int id, String eTag, String content, final StringCallback callback) {
        final String url = TidalUrlBuilder.itemUrl(path, id, eTag);
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("If-None-Match", content));

        HttpClient2.getInstance().deleteWithHeadersAsync(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) { if (callback != null) callback.onSuccess("success"); }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Uses the same cache-then-revalidate flow. Results go to deliverMainListRoot, which parses
     * with an empty image path.
     */
    public static void fetchCachedRootList(final ListCallback callback) {
        final String url = TidalUrlBuilder.rootListUrl();
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            deliverMainListRoot(new String(item.content), callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                String eTag = getEtag(response.headers);
                if (response.code == 304) { return; }
                String content = response.body;
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = content.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                deliverMainListRoot(content, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * A null body gives onSuccess(null). A parse error calls onError and then still calls
     * onSuccess(null), so listeners must handle both callbacks in sequence. An empty array also
     * yields null, because parseMainItems returns null for size 0.
     */
    private static void deliverMainListRoot(String content, ListCallback callback) {
        List<TiDalMainBaseItem> items = null;
        if (content != null) {
            try {
                items = parseMainItems("", new JSONArray(content));
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) callback.onError(e);
            }
        }
        if (callback != null) callback.onSuccess(items);
    }

    /**
     * The url argument is not requested. The cache key and the request both use playlistsUrl(),
     * and url is only used as the image path when the main items are parsed.
     */
    public static void fetchCachedPlaylists(final String url, final ListCallback callback) {
        final String apiUrl = TidalUrlBuilder.playlistsUrl();
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(apiUrl);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            deliverMainListWithPath(new String(item.content), url, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, apiUrl, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                String eTag = getEtag(response.headers);
                if (response.code == 304) { return; }
                String content = response.body;
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = apiUrl;
                newItem.eTag = eTag;
                newItem.content = content.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                deliverMainListWithPath(content, url, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Behaves like deliverMainListRoot, but the caller's path is used as the image path for each
     * item's imgUrl.
     */
    private static void deliverMainListWithPath(String content, String path, ListCallback callback) {
        List<TiDalMainBaseItem> items = null;
        if (content != null) {
            try {
                items = parseMainItems(path, new JSONArray(content));
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) callback.onError(e);
            }
        }
        if (callback != null) callback.onSuccess(items);
    }

    /**
     * The type argument selects the parser and is the label, so "playlists" goes to parsePlaylists
     * and anything else to parseTrackList. Path is used as the image path.
     */
    public static void fetchCachedAlbumPage(String id, String type, String sort, String path, int offset, int limit, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.categoryPageUrl(id, type, sort, offset, limit);
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            parseResponseByType(new String(item.content), type, path, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                String content = response.body;
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = content.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                parseResponseByType(content, type, path, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Sort is the selector and label passed to parseResponseByType, and path is the image path.
     */
    public static void fetchCachedArtistPage(String id, String type, String sort, String path, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.artistPageUrl(id, type);
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            parseResponseByType(new String(item.content), sort, path, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                String content = response.body;
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = content.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                parseResponseByType(content, sort, path, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Uses the same URL builder as fetchCachedAlbumPage, but query is the selector for
     * parseSearchResults. Only "artists", "albums" or "tracks" produce items; any other value
     * delivers a null list with the total.
     */
    public static void fetchCachedSearch(String id, String query, String type, String path, int offset, int limit, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.categoryPageUrl(id, query, type, offset, limit);
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            parseSearchResults(new String(item.content), query, path, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                String content = response.body;
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = content.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                parseSearchResults(content, query, path, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * The cache key and request URL come from mainListWithPathUrl(). The path argument only sets
     * the image path used by deliverMainItems.
     */
    public static void fetchCachedMainListWithPath(final String path, final ListCallback callback) {
        final String apiUrl = TidalUrlBuilder.mainListWithPathUrl();
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(apiUrl);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            deliverMainItems(new String(item.content), path, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, apiUrl, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                String eTag = getEtag(response.headers);
                if (response.code == 304) { return; }
                String content = response.body;
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = apiUrl;
                newItem.eTag = eTag;
                newItem.content = content.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                deliverMainItems(content, path, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Only id, offset and limit go into the URL. Type becomes the label and sort the image path in
     * parseTrackSearchResults, which reads flat track objects through parseTrackItems.
     */
    public static void fetchTrackPage(String id, String type, String sort, int offset, int limit, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.trackPageUrl(id, offset, limit);
        HttpClient2.getInstance().getAsync(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                parseTrackSearchResults(((ApiResponse) object).body, type, sort, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * The URL builder takes limit before offset. The reply is parsed once, with category as the
     * label and sort as the image path.
     */
    public static void fetchArtistSearch(String query, String category, String sort, int limit, int offset, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.artistSearchUrl(query, limit, offset);
        HttpClient2.getInstance().getAsync(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                parseArtistSearchResults(((ApiResponse) object).body, category, sort, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Uses the same argument roles as fetchArtistSearch. Entries may be wrapped in an "item"
     * object, which parsePlaylists unwraps.
     */
    public static void fetchPlaylistSearch(String query, String category, String sort, int limit, int offset, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.playlistSearchUrl(query, limit, offset);
        HttpClient2.getInstance().getAsync(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                parsePlaylistSearchResults(((ApiResponse) object).body, category, sort, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Parses through parseTrackListResults, so album covers take precedence over track covers as
     * in parseTrackList.
     */
    public static void fetchTrackSearch(String query, String category, String sort, int limit, int offset, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.trackSearchUrl(query, limit, offset);
        HttpClient2.getInstance().getAsync(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                parseTrackListResults(((ApiResponse) object).body, category, sort, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Builds the URL with the builder used for album tracks, with id in the offset position. Only
     * the reply's ETag header is delivered and the body is ignored. A 304 reply produces no
     * callback at all.
     */
    public static void fetchText(String path, String type, int id, String eTag, final StringCallback callback) {
        String url = TidalUrlBuilder.tracksUrl(path, type, id, eTag);
        HttpClient2.getInstance().getAsync(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                if (callback != null) callback.onSuccess(eTag);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Sort selects playlists or tracks and labels the result, and path is the image path. It uses
     * the same cache flow as the other paged fetches.
     */
    public static void fetchCachedTrackPage(String id, String type, String sort, String path, int offset, int limit, final ItemListCallback callback) {
        final String url = TidalUrlBuilder.tracksPageUrl(id, type, sort, offset, limit);
        TidalRequestETagItem item = AudioSettings.getInstance().getETagItem(url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            headers.add(new HttpApiBase.HttpHeader("If-None-Match", item.eTag));
            parseResponseByType(new String(item.content), sort, path, callback);
        }

        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) { onFailure(new Exception("err")); return; }
                ApiResponse response = (ApiResponse) object;
                if (response.code == 304) { return; }
                String eTag = getEtag(response.headers);
                TidalRequestETagItem newItem = new TidalRequestETagItem();
                newItem.searchUrl = url;
                newItem.eTag = eTag;
                newItem.content = response.body.getBytes();
                AudioSettings.getInstance().saveETagItem(newItem);
                parseResponseByType(response.body, sort, path, callback);
            }
            @Override
            public void onFailure(Exception exception) { if (callback != null) callback.onError(exception); }
        });
    }

    /**
     * Returns null for a null or empty array, so callers see null rather than an empty list.
     * Missing keys default to "" or false. For example, {"name":"Rock","hasAlbums":true} gives
     * path "", hasAlbums true, the other flags false, and an empty image and imgUrl.
     */
    private static List<TiDalMainBaseItem> parseMainItems(String imgPath, JSONArray array) {
        if (array == null) return null;
        int size = array.length();
        if (size <= 0) return null;

        List<TiDalMainBaseItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TiDalMainBaseItem item = new TiDalMainBaseItem();
            try {
                JSONObject obj = array.getJSONObject(i);
                item.name = obj.has("name") ? obj.getString("name") : "";
                item.path = obj.has("path") ? obj.getString("path") : "";
                // Checking has before getBoolean means a missing flag reads as false instead of
                // throwing.
                item.hasPlaylists = obj.has("hasPlaylists") && obj.getBoolean("hasPlaylists");
                item.hasArtists = obj.has("hasArtists") && obj.getBoolean("hasArtists");
                item.hasAlbums = obj.has("hasAlbums") && obj.getBoolean("hasAlbums");
                item.hasTracks = obj.has("hasTracks") && obj.getBoolean("hasTracks");
                item.hasVideos = obj.has("hasVideos") && obj.getBoolean("hasVideos");
                // An image URL is built only when the "image" key exists, with imgPath passed
                // through to imageUrl.
                if (obj.has("image")) {
                    item.image = obj.getString("image");
                    item.imgUrl = TidalUrlBuilder.imageUrl(item.image, imgPath);
                } else {
                    item.image = "";
                    item.imgUrl = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The add sits outside the try, so an entry that throws partway is still kept, partly
            // filled. The result always has the same length as a non-empty input array.
            items.add(item);
        }
        return items;
    }

    /**
     * Search replies wrap each playlist in an "item" object, while listing replies give it
     * directly; both shapes go to parsePlaylist. Entries that throw or parse to null are skipped,
     * so a non-empty array can yield a shorter or empty list.
     */
    public static List<TiDalTracksBaseItem> parsePlaylists(String imgPath, JSONArray array) {
        if (array == null) return null;
        int size = array.length();
        if (size <= 0) return null;

        List<TiDalTracksBaseItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                if (obj == null) continue;

                TiDalTracksBaseItem item = obj.has("item")
                        ? parsePlaylist(obj.getJSONObject("item"), imgPath)
                        : parsePlaylist(obj, imgPath);

                if (item != null) items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Each entry carries "created" at the top level and the album under "item". A JSONException in
     * any entry discards the whole list and returns null. Entries without "item" are kept with
     * empty ids, names and cover.
     */
    public static List<TiDalTracksBaseItem> parseAlbums(String imgPath, JSONArray array) {
        if (array == null) return null;
        int size = array.length();
        if (size <= 0) return null;

        List<TiDalTracksBaseItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TiDalTracksBaseItem item = new TiDalTracksBaseItem();
            try {
                JSONObject obj = array.getJSONObject(i);
                item.publish_time = obj.has("created") ? obj.getString("created") : "";

                if (obj.has("item")) {
                    JSONObject albumObj = obj.getJSONObject("item");
                    item.album_id = albumObj.has("id") ? albumObj.getLong("id") : 0L;
                    item.title = albumObj.has("title") ? albumObj.getString("title") : "";
                    // A missing duration defaults to 1 rather than 0, and parseSearchTracks,
                    // parseTrackList and parseTrackItems use the same default.
                    item.duration = albumObj.has("duration") ? albumObj.getLong("duration") : 1L;
                    item.streamReady = albumObj.has("streamReady") && albumObj.getBoolean("streamReady");
                    item.streamStartDate = albumObj.has("streamStartDate") ? albumObj.getString("streamStartDate") : "";
                    item.allowStreaming = albumObj.has("allowStreaming") && albumObj.getBoolean("allowStreaming");
                    item.premiumStreamingOnly = albumObj.has("premiumStreamingOnly") && albumObj.getBoolean("premiumStreamingOnly");
                    // The album's numberOfTracks is stored in the track field as text, with "0"
                    // when absent.
                    item.track = albumObj.has("numberOfTracks") ? albumObj.getString("numberOfTracks") : "0";
                    item.volumeNumber = albumObj.has("numberOfVolumes") ? albumObj.getInt("numberOfVolumes") : 0;
                    item.releaseDate = albumObj.has("releaseDate") ? albumObj.getString("releaseDate") : "";
                    item.copyright = albumObj.has("copyright") ? albumObj.getString("copyright") : "";
                    item.typeAlbum = albumObj.has("type") ? albumObj.getString("type") : "";
                    item.version = albumObj.has("version") ? albumObj.getString("version") : "";
                    item.url = albumObj.has("url") ? albumObj.getString("url") : "";

                    if (albumObj.has("cover")) {
                        item.cover = albumObj.getString("cover");
                        item.albumArtURI = TidalUrlBuilder.imageUrl(item.cover, imgPath);
                    } else {
                        item.cover = "";
                        item.albumArtURI = "";
                    }

                    // Artist id, name and type come from the nested artist object, and are reset
                    // to 0 or "" when it is missing.
                    if (albumObj.has("artist")) {
                        JSONObject artistObj = albumObj.getJSONObject("artist");
                        item.Singer_ID = artistObj.has("id") ? artistObj.getLong("id") : 0L;
                        item.artist = artistObj.has("name") ? artistObj.getString("name") : "";
                        item.typeArtist = artistObj.has("type") ? artistObj.getString("type") : "";
                    } else {
                        item.Singer_ID = 0L;
                        item.artist = "";
                        item.typeArtist = "";
                    }
                } else {
                    item.album_id = 0L;
                    item.artist = "";
                    item.creator = "";
                    item.cover = "";
                    item.url = "";
                    item.albumArtURI = "";
                }

                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return items;
    }

    /**
     * Reads wrapped artist entries and copies the name into both artist and creator. The artist's
     * "picture" key is used as the cover. As in parseAlbums, one failing entry makes the whole
     * result null.
     */
    public static List<TiDalTracksBaseItem> parseArtists(String imgPath, JSONArray array) {
        if (array == null) return null;
        int size = array.length();
        if (size <= 0) return null;

        List<TiDalTracksBaseItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TiDalTracksBaseItem item = new TiDalTracksBaseItem();
            try {
                JSONObject obj = array.getJSONObject(i);
                item.publish_time = obj.has("created") ? obj.getString("created") : "";

                if (obj.has("item")) {
                    JSONObject artistObj = obj.getJSONObject("item");
                    item.Singer_ID = artistObj.has("id") ? artistObj.getLong("id") : 0L;

                    if (artistObj.has("name")) {
                        item.artist = artistObj.getString("name");
                        item.creator = item.artist;
                    } else {
                        item.artist = "";
                        item.creator = "";
                    }

                    item.url = artistObj.has("url") ? artistObj.getString("url") : "";

                    if (artistObj.has("picture")) {
                        item.cover = artistObj.getString("picture");
                        item.albumArtURI = TidalUrlBuilder.imageUrl(item.cover, imgPath);
                    } else {
                        item.cover = "";
                        item.albumArtURI = "";
                    }
                } else {
                    item.Singer_ID = 0L;
                    item.artist = "";
                    item.creator = "";
                    item.cover = "";
                    item.url = "";
                    item.albumArtURI = "";
                }

                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return items;
    }

    /**
     * Reads search entries that wrap a track under "item". The play URI is a fixed scheme prefix
     * followed by the id, so id 42 gives that prefix with "42". An entry without "item" is still
     * added, with only publish_time set.
     */
    public static List<TiDalTracksBaseItem> parseSearchTracks(String imgPath, JSONArray array) {
        if (array == null) return null;
        int size = array.length();
        if (size <= 0) return null;

        List<TiDalTracksBaseItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TiDalTracksBaseItem item = new TiDalTracksBaseItem();
            try {
                JSONObject obj = array.getJSONObject(i);
                item.publish_time = obj.has("created") ? obj.getString("created") : "";

                if (obj.has("item")) {
                    JSONObject trackObj = obj.getJSONObject("item");

                    if (trackObj.has("id")) {
                        item.song_id = trackObj.getLong("id");
                        item.playUri = "wiimu_search://" + item.song_id;
                    } else {
                        item.song_id = 0L;
                        item.playUri = "";
                    }

                    item.title = trackObj.has("title") ? trackObj.getString("title") : "";
                    item.duration = trackObj.has("duration") ? trackObj.getLong("duration") : 1L;
                    item.allowStreaming = trackObj.has("allowStreaming") && trackObj.getBoolean("allowStreaming");
                    item.streamReady = trackObj.has("streamReady") && trackObj.getBoolean("streamReady");
                    item.streamStartDate = trackObj.has("streamStartDate") ? trackObj.getString("streamStartDate") : "";
                    item.premiumStreamingOnly = trackObj.has("premiumStreamingOnly") && trackObj.getBoolean("premiumStreamingOnly");
                    item.track = trackObj.has("trackNumber") ? trackObj.getString("trackNumber") : "0";
                    item.volumeNumber = trackObj.has("volumeNumber") ? trackObj.getInt("volumeNumber") : 0;
                    item.version = trackObj.has("version") ? trackObj.getString("version") : "";
                    item.popularity = trackObj.has("popularity") ? trackObj.getInt("popularity") : 0;
                    item.copyright = trackObj.has("copyright") ? trackObj.getString("copyright") : "";
                    item.url = trackObj.has("url") ? trackObj.getString("url") : "";

                    if (trackObj.has("artist")) {
                        JSONObject artistObj = trackObj.getJSONObject("artist");
                        item.Singer_ID = artistObj.has("id") ? artistObj.getLong("id") : 0L;
                        item.artist = artistObj.has("name") ? artistObj.getString("name") : "";
                        item.typeArtist = artistObj.has("type") ? artistObj.getString("type") : "";
                    } else {
                        item.Singer_ID = 0L;
                        item.artist = "";
                        item.typeArtist = "";
                    }

                    if (trackObj.has("album")) {
                        JSONObject albumObj = trackObj.getJSONObject("album");
                        item.album_id = albumObj.has("id") ? albumObj.getLong("id") : 0L;
                        item.album = albumObj.has("title") ? albumObj.getString("title") : "";

                        if (albumObj.has("cover")) {
                            item.cover = albumObj.getString("cover");
                            // A blank image path, such as " ", keeps the cover key but leaves the
                            // art URI empty instead of building a URL.
                            item.albumArtURI = (imgPath != null && imgPath.trim().length() > 0)
                                    ? TidalUrlBuilder.imageUrl(item.cover, imgPath) : "";
                        } else {
                            item.cover = "";
                            item.albumArtURI = "";
                        }
                    } else {
                        item.album_id = 0L;
                        item.album = "";
                        item.cover = "";
                    }
                }

                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return items;
    }

    /**
     * Builds a TiDalPlaylistsTracksItem and returns it as the base type, so callers get playlist
     * fields such as uuid and publicPlaylist through a TiDalTracksBaseItem list. Any JSONException
     * returns null, which parsePlaylists skips.
     */
    private static TiDalTracksBaseItem parsePlaylist(JSONObject obj, String imgPath) {
        if (obj == null) return null;

        TiDalPlaylistsTracksItem item = new TiDalPlaylistsTracksItem();
        try {
            item.uuid = obj.has("uuid") ? obj.getString("uuid") : "";
            item.title = obj.has("title") ? obj.getString("title") : "";
            item.track = obj.has("numberOfTracks") ? obj.getString("numberOfTracks") : "0";

            // Only the creator's id is read. Artist and typeArtist are cleared only when there is
            // no creator object.
            if (obj.has("creator")) {
                JSONObject creatorObj = obj.getJSONObject("creator");
                item.Singer_ID = creatorObj.has("id") ? creatorObj.getLong("id") : 0L;
            } else {
                item.Singer_ID = 0L;
                item.artist = "";
                item.typeArtist = "";
            }

            item.Type_Description = obj.has("description") ? obj.getString("description") : "";
            item.duration = obj.has("duration") ? obj.getLong("duration") : 1L;
            item.lastUpdated = obj.has("lastUpdated") ? obj.getString("lastUpdated") : "";
            item.publish_time = obj.has("created") ? obj.getString("created") : "";
            item.mtype = obj.has("type") ? obj.getString("type") : "";
            item.publicPlaylist = obj.has("publicPlaylist") && obj.getBoolean("publicPlaylist");
            item.url = obj.has("url") ? obj.getString("url") : "";

            // The playlist image key is "image", not "cover", and the URL is built without the
            // blank-path check that the track parsers use.
            if (obj.has("image")) {
                item.cover = obj.getString("image");
                item.albumArtURI = TidalUrlBuilder.imageUrl(item.cover, imgPath);
            } else {
                item.cover = "";
                item.albumArtURI = "";
            }

            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads flat track or album objects without an "item" wrapper. An entry that throws partway is
     * still added, so list length matches array length. When "artist" is absent, the artist fields
     * keep their constructor values.
     */
    private static List<TiDalTracksBaseItem> parseTrackList(JSONArray array, String imgPath) {
        if (array == null) return null;
        int size = array.length();
        if (size <= 0) return null;

        List<TiDalTracksBaseItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TiDalTracksBaseItem item = new TiDalTracksBaseItem();
            try {
                JSONObject obj = array.getJSONObject(i);

                if (obj.has("id")) {
                    item.song_id = obj.getLong("id");
                    item.playUri = "wiimu_search://" + item.song_id;
                } else {
                    item.song_id = 0L;
                    item.playUri = "";
                }

                item.Type_Description = obj.has("description") ? obj.getString("description") : "";
                item.title = obj.has("title") ? obj.getString("title") : "";
                item.duration = obj.has("duration") ? obj.getLong("duration") : 1L;
                item.allowStreaming = obj.has("allowStreaming") && obj.getBoolean("allowStreaming");
                item.streamReady = obj.has("streamReady") && obj.getBoolean("streamReady");
                item.streamStartDate = obj.has("streamStartDate") ? obj.getString("streamStartDate") : "";
                item.premiumStreamingOnly = obj.has("premiumStreamingOnly") && obj.getBoolean("premiumStreamingOnly");

                // When both keys are present numberOfTracks wins, so album-shaped entries store
                // their track count and track-shaped entries their position, both in the track
                // field.
                if (obj.has("numberOfTracks")) {
                    item.track = obj.getString("numberOfTracks");
                } else if (obj.has("trackNumber")) {
                    item.track = obj.getString("trackNumber");
                } else {
                    item.track = "0";
                }

                item.volumeNumber = obj.has("volumeNumber") ? obj.getInt("volumeNumber") : 0;
                item.version = obj.has("version") ? obj.getString("version") : "";
                item.popularity = obj.has("popularity") ? obj.getInt("popularity") : 0;
                item.copyright = obj.has("copyright") ? obj.getString("copyright") : "";
                item.url = obj.has("url") ? obj.getString("url") : "";

                if (obj.has("artist")) {
                    JSONObject artistObj = obj.getJSONObject("artist");
                    item.Singer_ID = artistObj.has("id") ? artistObj.getLong("id") : 0L;
                    item.artist = artistObj.has("name") ? artistObj.getString("name") : "";
                    item.typeArtist = artistObj.has("type") ? artistObj.getString("type") : "";
                }

                // Records whether the album supplied a cover, so the fallback below does not
                // overwrite it.
                boolean hasAlbumCover = false;
                if (obj.has("album")) {
                    JSONObject albumObj = obj.getJSONObject("album");
                    if (albumObj.has("id")) {
                        item.album_id = albumObj.getLong("id");
                    }
                    item.album = albumObj.has("title") ? albumObj.getString("title") : "";

                    if (albumObj.has("cover")) {
                        hasAlbumCover = true;
                        item.cover = albumObj.getString("cover");
                        item.albumArtURI = (imgPath != null && imgPath.trim().length() > 0)
                                ? TidalUrlBuilder.imageUrl(item.cover, imgPath) : "";
                    } else {
                        item.cover = "";
                        item.albumArtURI = "";
                    }
                }

                // The track's own cover is only used when the album has none
                if (!hasAlbumCover) {
                    if (obj.has("cover")) {
                        item.cover = obj.getString("cover");
                        item.albumArtURI = (imgPath != null && imgPath.trim().length() > 0)
                                ? TidalUrlBuilder.imageUrl(item.cover, imgPath) : "";
                    } else {
                        // With no album cover and no track cover, both fields end as "", even if
                        // the album branch set them earlier.
                        item.cover = "";
                        item.albumArtURI = "";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Uses the caller's path as the image path. A parse error calls onError and then
     * onSuccess(null), as in deliverMainListRoot.
     */
    private static void deliverMainItems(String content, String path, ListCallback callback) {
        List<TiDalMainBaseItem> items = null;
        if (content != null) {
            try {
                items = parseMainItems(path, new JSONArray(content));
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) callback.onError(e);
            }
        }
        if (callback != null) callback.onSuccess(items);
    }

    /**
     * A parse error is only printed, so the listener gets onSuccess(null) with no onError and
     * cannot tell a bad body from an empty one.
     */
    private static void deliverSecondaryItems(String content, ListCallback callback) {
        List<TiDalMainBaseItem> items = null;
        if (content != null) {
            try {
                items = parseMainItems("", new JSONArray(content));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) callback.onSuccess(items);
    }

    /**
     * Behaves the same as deliverSecondaryItems, with an empty image path and parse errors
     * reported only as a null list.
     */
    private static void deliverMainItemsFromUrl(String content, ListCallback callback) {
        List<TiDalMainBaseItem> items = null;
        if (content != null) {
            try {
                items = parseMainItems("", new JSONArray(content));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) callback.onSuccess(items);
    }

    /**
     * Here sortParam is the label and apiUrl is the image path. A missing "items" key gives
     * onError("failed"). JSON errors are rewrapped as a plain Throwable holding only the message.
     */
    private static void parseTrackSearchResults(String content, String sortParam, final String apiUrl, final ItemListCallback callback) {
        try {
            if (content == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }

            JSONObject result = new JSONObject(content);
            int total = result.has("totalNumberOfItems") ? result.getInt("totalNumberOfItems") : 0;

            if (result.has("items")) {
                List<TiDalTracksBaseItem> items = parseTrackItems(result.getJSONArray("items"), apiUrl);
                if (callback != null) callback.onListLoaded(sortParam, total, items);
            } else if (callback != null) {
                callback.onError(new Throwable("failed"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onError(new Throwable(e.getLocalizedMessage()));
        }
    }

    /**
     * Follows the same flow as parseTrackSearchResults, but items go through parseTrackList, so an
     * album cover takes precedence over the track's own cover.
     */
    private static void parseTrackListResults(String content, String type, final String imgPath, final ItemListCallback callback) {
        try {
            if (content == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }

            JSONObject result = new JSONObject(content);
            int total = result.has("totalNumberOfItems") ? result.getInt("totalNumberOfItems") : 0;

            if (result.has("items")) {
                List<TiDalTracksBaseItem> items = parseTrackList(result.getJSONArray("items"), imgPath);
                if (callback != null) callback.onListLoaded(type, total, items);
            } else if (callback != null) {
                callback.onError(new Throwable("failed"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onError(new Throwable(e.getLocalizedMessage()));
        }
    }

    /**
     * Playlist entries are parsed by parsePlaylists using apiUrl as the image path. The total
     * defaults to 0 when the server omits it.
     */
    private static void parsePlaylistSearchResults(String content, String sortParam, final String apiUrl, final ItemListCallback callback) {
        try {
            if (content == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }

            JSONObject result = new JSONObject(content);
            int total = result.has("totalNumberOfItems") ? result.getInt("totalNumberOfItems") : 0;

            if (result.has("items")) {
                JSONArray itemsArray = result.getJSONArray("items");
                List<TiDalTracksBaseItem> items = parsePlaylists(apiUrl, result.getJSONArray("items"));
                if (callback != null) callback.onListLoaded(sortParam, total, items);
            } else if (callback != null) {
                callback.onError(new Throwable("failed"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onError(new Throwable(e.getLocalizedMessage()));
        }
    }

    /**
     * Builds TiDalSearchArtistItem objects directly from flat artist objects. Any JSONException in
     * one entry abandons the whole list and reports onError. Cover URLs are built without a
     * blank-path check.
     */
    private static void parseArtistSearchResults(String content, String sortParam, final String apiUrl, final ItemListCallback callback) {
        try {
            if (content == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }

            JSONObject result = new JSONObject(content);
            int total = result.has("totalNumberOfItems") ? result.getInt("totalNumberOfItems") : 0;

            if (result.has("items")) {
                JSONArray itemsArray = result.getJSONArray("items");
                int size = itemsArray.length();
                List<TiDalSearchArtistItem> items = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    JSONObject obj = itemsArray.getJSONObject(i);
                    TiDalSearchArtistItem artistItem = new TiDalSearchArtistItem();

                    artistItem.Singer_ID = obj.has("id") ? obj.getLong("id") : 0L;
                    artistItem.artist = obj.has("name") ? obj.getString("name") : "";
                    artistItem.url = obj.has("url") ? obj.getString("url") : "";

                    if (obj.has("picture")) {
                        artistItem.cover = obj.getString("picture");
                        artistItem.albumArtURI = TidalUrlBuilder.imageUrl(artistItem.cover, apiUrl);
                    } else {
                        artistItem.cover = "";
                        artistItem.albumArtURI = "";
                    }

                    items.add(artistItem);
                }

                if (callback != null) callback.onListLoaded(sortParam, total, items);
            } else if (callback != null) {
                callback.onError(new Throwable("failed"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onError(new Throwable(e.getLocalizedMessage()));
        }
    }

    /**
     * After the try block, onListLoaded always runs unless the early null return was taken. A
     * parse error therefore reaches the listener as onError followed by onListLoaded. For example,
     * {"totalNumberOfItems":40,"items":[]} gives onListLoaded(label, 40, null), because
     * parseTrackList returns null for an empty array.
     */
    private static void parseTrackResponse(String content, String apiUrl, String sortParam, final ItemListCallback callback) {
        int total = 0;
        List<TiDalTracksBaseItem> items = null;

        try {
            if (content == null && callback != null) {
                callback.onError(new Throwable("content == null"));
                return;
            }

            JSONObject result = new JSONObject(content);
            if (result.has("totalNumberOfItems")) total = result.getInt("totalNumberOfItems");
            // A body without "items" throws here, so the listener gets onError and then
            // onListLoaded with the total already read and a null list.
            items = parseTrackList(result.getJSONArray("items"), sortParam);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onError(new Throwable(e.getLocalizedMessage()));
        }

        if (callback != null) callback.onListLoaded(apiUrl, total, items);
    }

    /**
     * Has the same flow as parseTrackResponse. The label is apiUrl, and the type argument is used
     * as the image path for parseTrackList.
     */
    private static void parseTrackResponseAlt(String content, String apiUrl, String type, final ItemListCallback callback) {
        int total = 0;
        List<TiDalTracksBaseItem> items = null;

        try {
            if (content == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }

            JSONObject result = new JSONObject(content);
            if (result.has("totalNumberOfItems")) total = result.getInt("totalNumberOfItems");
            items = parseTrackList(result.getJSONArray("items"), type);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onError(new Throwable(e.getLocalizedMessage()));
        }

        if (callback != null) callback.onListLoaded(apiUrl, total, items);
    }

    /**
     * arg2 must not be null. It selects the parser and is also echoed as the label. For example,
     * "playlists" routes to parsePlaylists, which unwraps "item" objects, while "tracks" routes to
     * parseTrackList. A parse error still ends with onListLoaded after onError.
     */
    private static void parseResponseByType(String content, String arg2, String type, final ItemListCallback callback) {
        int total = 0;
        List<TiDalTracksBaseItem> items = null;

        try {
            if (content == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }

            JSONObject result = new JSONObject(content);
            if (result.has("totalNumberOfItems")) total = result.getInt("totalNumberOfItems");

            // parsePlaylists takes the image path first and parseTrackList takes it second, so the
            // two calls pass their arguments in opposite orders.
            items = arg2.equals("playlists")
                    ? parsePlaylists(type, result.getJSONArray("items"))
                    : parseTrackList(result.getJSONArray("items"), type);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onError(new Throwable(e.getLocalizedMessage()));
        }

        if (callback != null) callback.onListLoaded(arg2, total, items);
    }

    /**
     * The exact string in type picks artists, albums or tracks, each expecting entries wrapped
     * under "item". Other values give a null list with the real total. JSON errors are passed on
     * unwrapped, unlike in the other result parsers.
     */
    private static void parseSearchResults(String content, String type, String imgPath, final ItemListCallback callback) {
        try {
            JSONObject result = new JSONObject(content);
            int total = result.has("totalNumberOfItems") ? result.getInt("totalNumberOfItems") : 0;

            if (result.has("items")) {
                List<TiDalTracksBaseItem> items = type.equals("artists") ? parseArtists(imgPath, result.getJSONArray("items"))
                        : type.equals("albums") ? parseAlbums(imgPath, result.getJSONArray("items"))
                        : type.equals("tracks") ? parseSearchTracks(imgPath, result.getJSONArray("items")) : null;
                if (callback != null) callback.onListLoaded(type, total, items);
            } else if (callback != null) {
                callback.onError(new Throwable("no items failed."));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onError(e);
        }
    }

    /**
     * Reads flat track objects like parseTrackList, but takes the cover only from the track itself
     * and resets the artist fields when "artist" is absent. An entry that throws is still added.
     */
    private static List<TiDalTracksBaseItem> parseTrackItems(JSONArray array, String imgPath) {
        if (array == null) return null;
        int size = array.length();
        if (size <= 0) return null;

        List<TiDalTracksBaseItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TiDalTracksBaseItem item = new TiDalTracksBaseItem();
            try {
                JSONObject obj = array.getJSONObject(i);

                if (obj.has("id")) {
                    item.song_id = obj.getLong("id");
                    item.playUri = "wiimu_search://" + item.song_id;
                } else {
                    item.song_id = 0L;
                    item.playUri = "";
                }
                item.Type_Description = obj.has("description") ? obj.getString("description") : "";
                item.title = obj.has("title") ? obj.getString("title") : "";
                item.duration = obj.has("duration") ? obj.getLong("duration") : 1L;
                item.allowStreaming = obj.has("allowStreaming") && obj.getBoolean("allowStreaming");
                item.streamReady = obj.has("streamReady") && obj.getBoolean("streamReady");
                item.streamStartDate = obj.has("streamStartDate") ? obj.getString("streamStartDate") : "";
                item.premiumStreamingOnly = obj.has("premiumStreamingOnly") && obj.getBoolean("premiumStreamingOnly");

                if (obj.has("numberOfTracks")) {
                    item.track = obj.getString("numberOfTracks");
                } else if (obj.has("trackNumber")) {
                    item.track = obj.getString("trackNumber");
                } else {
                    item.track = "0";
                }

                item.volumeNumber = obj.has("volumeNumber") ? obj.getInt("volumeNumber") : 0;
                item.version = obj.has("version") ? obj.getString("version") : "";
                item.popularity = obj.has("popularity") ? obj.getInt("popularity") : 0;
                item.copyright = obj.has("copyright") ? obj.getString("copyright") : "";
                item.url = obj.has("url") ? obj.getString("url") : "";

                if (obj.has("artist")) {
                    JSONObject artistObj = obj.getJSONObject("artist");
                    item.Singer_ID = artistObj.has("id") ? artistObj.getLong("id") : 0L;
                    item.artist = artistObj.has("name") ? artistObj.getString("name") : "";
                    item.typeArtist = artistObj.has("type") ? artistObj.getString("type") : "";
                } else {
                    item.Singer_ID = 0L;
                    item.artist = "";
                    item.typeArtist = "";
                }

                if (obj.has("cover")) {
                    item.cover = obj.getString("cover");
                    item.albumArtURI = (imgPath != null && imgPath.trim().length() > 0)
                            ? TidalUrlBuilder.imageUrl(item.cover, imgPath) : "";
                } else {
                    item.cover = "";
                    item.albumArtURI = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Matches the header name case-insensitively by upper-casing it, so "ETag", "etag" and "Etag"
     * all match. It returns the first match, or "" when the headers are null or contain no ETag.
     */
    private static String getEtag(Headers headers) {
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                if (headers.name(i).toUpperCase().equals("ETAG")) {
                    return headers.value(i);
                }
            }
        }
        return "";
    }
}
