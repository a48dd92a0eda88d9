/*
 * Fetches catalogue data from a remote HTTP JSON service and turns each reply into model objects
 * that it hands to caller-supplied callbacks. Each public static method builds its URL with
 * QingtingUrls and posts through the shared HttpClient2 instance, passing the default header list
 * and a list of per-call headers. On success it parses the body string of the returned
 * ApiResponse. The private parse methods map JSON keys onto entity and model fields, fill missing
 * keys with an empty string, zero or null, and return null for a null or empty array. The class
 * holds no fields. The only value carried between calls is the access token string, which callers
 * get from requestToken and pass to most of the loaders.
 */
package app.api;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.HttpHeaders;
import app.net.retry.HttpClient2;
import app.net.retry.ResponseCallback;

import entity.AccessToken;
import model.Album;
import entity.Category;
import model.Channel;
import entity.LiveChannel;
import model.MediaBitrate;
import media.MediaItem;
import entity.Section;

import search.LiveChannelSummary;
import search.LiveProgram;
import search.OnDemandChannel;
import search.OnDemandProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract, but every member is static or a nested interface, so it is always used
 * through the class name and never through instances.
 */
public abstract class QingtingApi {
    /**
     * Receives the parsed token, or onError when the token response body fails to parse.
     */
    public interface TokenCallback {
        /**
         * The token always arrives fully set: a missing access_token or token_type becomes an
         * empty string, and a missing expires_in becomes 0.
         */
        void onToken(AccessToken token);
        /**
         * Receives one of three things: the transport error from the HTTP client, an exception
         * with message err when the client reports a null result, or a JSONException wrapped in an
         * Exception.
         */
        void onError(Throwable error);
    }

    /**
     * Used by loadSections and loadCategories. The list is null when the data array is empty,
     * because the list parsers return null rather than an empty list.
     */
    public interface ListCallback {
        void onSuccess(List items);
        void onError(Throwable error);
    }

    /**
     * Used by the paged endpoints. total is the body's total field, or 0 when it is absent. items
     * is null when data is missing or empty, so total can be nonzero while items is null.
     */
    public interface PagedListCallback {
        void onPage(int total, List items);
        void onError(Throwable error);
    }

    /**
     * Receives merged search results. groups holds live channel summaries first, then on-demand
     * channels, then on-demand programs, in that fixed order.
     */
    public interface GroupCallback {
        void onGroups(int total, List groups);
        void onError(Throwable error);
    }

    /**
     * Receives one parsed item, which is null when the reply body has no data key.
     */
    public interface ItemCallback {
        void onItem(MediaItem item);
        void onError(Throwable error);
    }

    /**
     * Posts for an access token. The parsed AccessToken goes to onToken, and every failure path,
     * including a body that will not parse, ends in onError.
     */
    public static void requestToken(final TokenCallback callback) {
        String url = QingtingUrls.tokenUrl();
        // This list carries the client credentials as extra headers. It is passed as the last
        // argument, after the shared defaults, so both sets are sent.
        List headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("client_id", "YOUR_CLIENT_ID"));
        headers.add(new HttpApiBase.HttpHeader("client_secret", "YOUR_CLIENT_SECRET"));
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            // A null result is sent to this ResponseCallback's own onError below. The caller
            // therefore sees it through the same path as a transport failure.
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                // The client result is cast to ApiResponse, and its body field holds the raw JSON
                // text.
                final ApiResponse response = (ApiResponse) value;
                // The token is filled key by key, and each absent key gets a neutral value instead
                // of failing. A body of {} therefore yields a token with empty strings and
                // expiresIn 0.
                AccessToken token = new AccessToken();
                String json = response.body;
                try {
                    JSONObject obj = new JSONObject(json);
                    if (obj.has("access_token")) {
                        token.accessToken = obj.getString("access_token");
                    } else {
                        token.accessToken = "";
                    }
                    if (obj.has("token_type")) {
                        token.tokenType = obj.getString("token_type");
                    } else {
                        token.tokenType = "";
                    }
                    if (obj.has("expires_in")) {
                        // A numeric expires_in such as 7200 becomes 7200L. A value that cannot be
                        // read as a number throws JSONException, and the token is never delivered
                        // through onToken.
                        token.expiresIn = obj.getLong("expires_in");
                    } else {
                        token.expiresIn = 0L;
                    }
                    // The callback may be null. Every delivery in this class checks for null
                    // before calling it.
                    if (callback != null) {
                        callback.onToken(token);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is logged and passed to onError.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(new Exception(e));
                    }
                }
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), headers);
    }

    /**
     * Loads the section list for the given token. onSuccess runs only when the body carries a data
     * key, and its array is parsed by parseSections.
     */
    public static void loadSections(String accessToken, final ListCallback callback) {
        String url = QingtingUrls.sectionsUrl(accessToken);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
                String json = response.body;
                try {
                    // A body that is not a JSON object throws JSONException here, before any field
                    // is read.
                    JSONObject obj = new JSONObject(json);
                    if (obj.has("data")) {
                        // parseSections returns null for an empty array, so onSuccess may receive
                        // null instead of an empty list.
                        List sections = parseSections(obj.getJSONArray("data"));
                        if (callback != null) {
                            callback.onSuccess(sections);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Requests one page of albums in a category. categoryId, offset and limit go straight into the
     * URL, and the body's total is forwarded with the page.
     */
    public static void loadAlbums(String accessToken, long categoryId, int offset, int limit, final PagedListCallback callback) {
        String url = QingtingUrls.albumsUrl(accessToken, categoryId, offset, limit);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
                String json = response.body;
                try {
                    JSONObject obj = new JSONObject(json);
                    // albums and total start as null and 0 so that each key can be absent on its
                    // own. For example, a body of {"total":42} alone yields onPage(42, null).
                    List albums = null;
                    int total = 0;
                    if (obj.has("data")) {
                        // Each data element becomes an Album through parseAlbum, which derives the
                        // item's uniqueId from its type.
                        albums = parseAlbums(obj.getJSONArray("data"));
                    }
                    if (obj.has("total")) {
                        total = obj.getInt("total");
                    }
                    if (callback != null) {
                        callback.onPage(total, albums);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Takes the same paging arguments as loadAlbums, but the data array goes through
     * parseChannelInfos. The page therefore holds Channel objects, each carrying a program count
     * list.
     */
    public static void loadPrograms(String accessToken, long categoryId, int offset, int limit, final PagedListCallback callback) {
        String url = QingtingUrls.programsUrl(accessToken, categoryId, offset, limit);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
                String json = response.body;
                try {
                    JSONObject obj = new JSONObject(json);
                    List programs = null;
                    int total = 0;
                    if (obj.has("data")) {
                        programs = parseChannelInfos(obj.getJSONArray("data"));
                    }
                    if (obj.has("total")) {
                        total = obj.getInt("total");
                    }
                    if (callback != null) {
                        callback.onPage(total, programs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Fetches a single item by program type and id. Unlike the other loaders, no access token is
     * part of this URL. The data object is parsed into an Album by parseProgram.
     */
    public static void loadProgram(final long programType, final String programId, final ItemCallback callback) {
        String url = QingtingUrls.programUrl(programType, programId);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
                String json = response.body;
                try {
                    JSONObject obj = new JSONObject(json);
                    MediaItem program = null;
                    if (obj.has("data")) {
                        // Here data must be a JSON object, not an array. getJSONObject throws
                        // otherwise, and no item is delivered.
                        program = parseProgram(obj.getJSONObject("data"));
                    }
                    if (obj.has("total")) {
                        obj.getInt("total");
                    }
                    if (callback != null) {
                        callback.onItem(program);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Every request in this class passes this list as the default-header argument. Extra headers
     * for a single call travel in the separate list argument that follows it.
     */
    private static List defaultHeaders() {
        return HttpHeaders.defaults();
    }

    /**
     * Builds a grouped search URL limited to the channel_live kind for the given live channel id.
     */
    public static void loadLiveGroup(String accessToken, String liveChannelId, final GroupCallback callback) {
        String url = QingtingUrls.searchGroupUrl(accessToken, "channel_live", liveChannelId);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    // As in the other loaders, a null client result reaches the caller's onError
                    // as an exception with message err.
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Searches all group kinds for the id and merges the matched groups into one list through
     * parseSearchGroups. Unlike most loaders here, a JSON failure is also reported to the caller's
     * onError.
     */
    public static void loadAllGroups(String accessToken, String programId, final GroupCallback callback) {
        String url = QingtingUrls.searchGroupUrl(accessToken, "all", programId);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
                String json = response.body;
                try {
                    JSONObject obj = new JSONObject(json);
                    List groups = null;
                    // groups starts as null and total as 0, which covers bodies that lack data or
                    // total.
                    int total = 0;
                    if (obj.has("data")) {
                        // A nonempty data array in which no groupValue matches a known kind gives
                        // an empty list, not null.
                        groups = parseSearchGroups(obj.getJSONArray("data"));
                    }
                    if (obj.has("total")) {
                        total = obj.getInt("total");
                    }
                    if (callback != null) {
                        callback.onGroups(total, groups);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(new Exception(e));
                    }
                }
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Builds a grouped search URL limited to the program_ondemand kind for the given program id.
     */
    public static void loadOnDemandGroup(String accessToken, String programId, final GroupCallback callback) {
        String url = QingtingUrls.searchGroupUrl(accessToken, "program_ondemand", programId);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Builds a grouped search URL limited to the channel_ondemand kind for the given channel id.
     */
    public static void loadChannelOnDemandGroup(String accessToken, String channelId, final GroupCallback callback) {
        String url = QingtingUrls.searchGroupUrl(accessToken, "channel_ondemand", channelId);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Fetches search results for the token. Only data entries that carry a detail object become
     * LiveChannel items, so the list can be shorter than the data array while total still comes
     * from the body.
     */
    public static void loadSearchResults(String accessToken, final PagedListCallback callback) {
        String url = QingtingUrls.searchResultsUrl(accessToken);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
                String json = response.body;
                try {
                    JSONObject obj = new JSONObject(json);
                    List channels = null;
                    int total = 0;
                    if (obj.has("data")) {
                        channels = parseSearchResults(obj.getJSONArray("data"));
                    }
                    if (obj.has("total")) {
                        total = obj.getInt("total");
                    }
                    if (callback != null) {
                        callback.onPage(total, channels);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Loads the category tree and delivers it as one flat list, in which each group entry is
     * followed directly by its subcategories.
     */
    public static void loadCategories(String accessToken, final ListCallback callback) {
        String url = QingtingUrls.categoriesUrl(accessToken);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
                String json = response.body;
                try {
                    JSONObject obj = new JSONObject(json);
                    if (obj.has("data")) {
                        // For example, data [{"id":1,"name":"A","values":[{"id":2},{"id":3}]}]
                        // becomes a list of three Category objects: 1 with isGroup true, then 2
                        // and 3 with isGroup false.
                        List categories = parseCategoryTree(obj.getJSONArray("data"));
                        if (callback != null) {
                            callback.onSuccess(categories);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * The parameter order is offset, limit, categoryId, while the URL builder takes categoryId,
     * offset, limit. The call below reorders them, so callers must follow this method's own order.
     */
    public static void loadChannelList(String accessToken, int offset, int limit, long categoryId, final PagedListCallback callback) {
        String url = QingtingUrls.channelListUrl(accessToken, categoryId, offset, limit);
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override public void onSuccess(Object value) {
                if (value == null) {
                    onError(new Exception("err"));
                    return;
                }
                final ApiResponse response = (ApiResponse) value;
                String json = response.body;
                try {
                    JSONObject obj = new JSONObject(json);
                    // channels and total default independently to null and 0, as in the other
                    // paged loaders.
                    List channels = null;
                    int total = 0;
                    if (obj.has("data")) {
                        // Each element goes through parseLiveChannel in full, so the page holds
                        // LiveChannel objects with thumbs and media ids.
                        channels = parseChannels(obj.getJSONArray("data"));
                    }
                    if (obj.has("total")) {
                        total = obj.getInt("total");
                    }
                    if (callback != null) {
                        callback.onPage(total, channels);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, defaultHeaders(), new ArrayList<HttpApiBase.HttpHeader>());
    }

    /**
     * Maps each data element to a Section. A JSONException on one element skips only that element,
     * so a bad third entry out of five still leaves four sections.
     */
    private static List parseSections(JSONArray array) {
        if (array == null) {
            return null;
        }
        // An empty array yields null rather than an empty list, the same as the other list parsers
        // in this class.
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List sections = new ArrayList();
        for (int i = 0; i < count; i++) {
            Section section = new Section();
            try {
                JSONObject obj = array.getJSONObject(i);

                if (obj.has("id")) {
                    section.id = obj.getLong("id");
                } else {
                    section.id = 0;
                }

                if (obj.has("name")) {
                    section.name = obj.getString("name");
                } else {
                    section.name = "";
                }

                if (obj.has("sequence")) {
                    section.sequence = obj.getLong("sequence");
                } else {
                    section.sequence = 0;
                }

                if (obj.has("section_id")) {
                    section.sectionId = obj.getLong("section_id");
                } else {
                    section.sectionId = 0;
                }

                if (obj.has("type")) {
                    section.type = obj.getString("type");
                } else {
                    section.type = "";
                }
                sections.add(section);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sections;
    }

    /**
     * Delegates each element to parseAlbum. Because parseAlbum catches its own JSON errors, only
     * an element that is not a JSON object is skipped here.
     */
    private static List parseAlbums(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List albums = new ArrayList();
        for (int i = 0; i < count; i++) {
            Album album = new Album();
            try {
                JSONObject obj = array.getJSONObject(i);
                // parseAlbum always builds and returns an Album, so this cast holds for every
                // element.
                album = (Album) parseAlbum(obj);
                albums.add(album);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return albums;
    }

    /**
     * Builds a LiveChannel in three separately guarded stages. A failure in a later stage keeps
     * every field already set by earlier stages.
     */
    private static MediaItem parseLiveChannel(JSONObject obj) {
        LiveChannel liveChannel = new LiveChannel();
        try {
            if (obj.has("id")) {
                liveChannel.id = obj.getLong("id");
            } else {
                liveChannel.id = 0;
            }
            if (obj.has("title")) {
                liveChannel.title = obj.getString("title");
            } else {
                liveChannel.title = "";
            }
            if (obj.has("description")) {
                liveChannel.description = obj.getString("description");
            } else {
                liveChannel.description = "";
            }
            liveChannel.source = "Qingtingfm";
            // summary and subtitle both take the description text, which is an empty string when
            // description is absent.
            liveChannel.summary = liveChannel.subtitle = liveChannel.description;
            if (obj.has("update_time")) {
                liveChannel.updateTime = obj.getString("update_time");
            } else {
                liveChannel.updateTime = "";
            }
            if (obj.has("chatgroup_id")) {
                liveChannel.chatGroupId = obj.getLong("chatgroup_id");
            } else {
                liveChannel.chatGroupId = 0;
            }
            if (obj.has("thumbs")) {
                // thumbs must be a JSON object. parseThumbs turns it into a map keyed by size.
                liveChannel.thumbs = parseThumbs(obj.getJSONObject("thumbs"));
            } else {
                liveChannel.thumbs = null;
            }
            if (obj.has("category_id")) {
                liveChannel.categoryId = obj.getLong("category_id");
            } else {
                liveChannel.categoryId = 0;
            }
            if (obj.has("type")) {
                liveChannel.type = obj.getString("type");
            } else {
                liveChannel.type = "";
            }
            if (obj.has("link_id")) {
                liveChannel.linkId = obj.getLong("link_id");
            } else {
                liveChannel.linkId = 0;
            }
            if (obj.has("freq")) {
                liveChannel.freq = obj.getString("freq");
            } else {
                liveChannel.freq = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An error in the first stage returns at once, skipping audience count and media ids.
            // Fields read before the failing key keep their values.
            return liveChannel;
        }
        try {
            // Audience count sits in its own block that catches any Exception, so a bad value
            // there does not stop the media info parse below.
            if (obj.has("audience_count")) {
                liveChannel.audienceCount = obj.getLong("audience_count");
            } else {
                liveChannel.audienceCount = 0;
            }
        } catch (Exception e) {
            // a malformed audience count is ignored
        }
        try {
            List mediaIds;
            if (obj.has("mediainfo")) {
                // parseMediaIds gives a one-element list holding the media id as text. For
                // example, mediainfo {"id":386} yields ["386"], and uniqueId becomes
                // mediaKey("386", "").
                mediaIds = parseMediaIds(obj.getJSONObject("mediainfo"));
                if (mediaIds != null && mediaIds.size() > 0) {
                    liveChannel.uniqueId = QingtingUrls.mediaKey((String) mediaIds.get(0), "");
                }
                // mediaIds is stored even when the list is empty, which happens if reading the id
                // fails inside parseMediaIds. In that case uniqueId stays unassigned.
                liveChannel.mediaIds = mediaIds;
            } else {
                liveChannel.mediaIds = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return liveChannel;
    }

    /**
     * Reads the bitrates_url array of a mediainfo object into MediaBitrate entries. Returns null
     * when the key is missing or the array is empty.
     */
    private static List parseBitrates(JSONObject data) {
        if (!data.has("bitrates_url")) {
            return null;
        }
        List bitrates = null;
        try {
            JSONArray array = data.getJSONArray("bitrates_url");
            if (array == null) {
                return null;
            }
            int count = array.length();
            if (count <= 0) {
                return null;
            }
            // The list is created before the loop. On a JSON error in the middle, the entries
            // built so far are returned; a failure at the third of four entries leaves two.
            bitrates = new ArrayList();
            for (int i = 0; i < count; i++) {
                MediaBitrate bitrate = new MediaBitrate();
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("bitrate")) {
                    bitrate.bitrate = obj.getLong("bitrate");
                } else {
                    bitrate.bitrate = 0;
                }
                if (obj.has("file_path")) {
                    bitrate.filePath = obj.getString("file_path");
                } else {
                    bitrate.filePath = "";
                }
                if (obj.has("qetag")) {
                    bitrate.qetag = obj.getString("qetag");
                } else {
                    bitrate.qetag = "";
                }
                bitrates.add(bitrate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bitrates;
    }

    /**
     * Converts the docs of a channel_live search group into LiveChannelSummary objects. subtitle,
     * summary and label are always empty strings here.
     */
    private static List parseLiveChannels(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List channels = new ArrayList();
        for (int i = 0; i < count; i++) {
            LiveChannelSummary channel = new LiveChannelSummary();
            try {
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("id")) {
                    channel.id = obj.getLong("id");
                } else {
                    channel.id = 0;
                }
                // uniqueId comes from mediainfo_id turned into text; for example, 1234 gives
                // mediaKey("1234", ""). Without the key, uniqueId is an empty string and
                // mediaInfoId is left unassigned.
                if (obj.has("mediainfo_id")) {
                    channel.mediaInfoId = obj.getLong("mediainfo_id");
                    channel.uniqueId = QingtingUrls.mediaKey(channel.mediaInfoId + "", "");
                } else {
                    channel.uniqueId = "";
                }
                if (obj.has("title")) {
                    channel.title = obj.getString("title");
                } else {
                    channel.title = "";
                }
                channel.subtitle = "";
                channel.summary = "";
                channel.label = "";
                if (obj.has("type")) {
                    channel.type = obj.getString("type");
                } else {
                    channel.type = "";
                }
                if (obj.has("rank")) {
                    channel.rank = obj.getLong("rank");
                } else {
                    channel.rank = 0;
                }
                if (obj.has("freqs")) {
                    channel.freqs = obj.getString("freqs");
                } else {
                    channel.freqs = "";
                }
                if (obj.has("audience_count")) {
                    channel.audienceCount = obj.getLong("audience_count");
                } else {
                    channel.audienceCount = 0;
                }
                if (obj.has("category_name")) {
                    channel.categoryName = obj.getString("category_name");
                } else {
                    channel.categoryName = "";
                }
                if (obj.has("category_id")) {
                    channel.categoryId = obj.getLong("category_id");
                } else {
                    channel.categoryId = 0;
                }
                if (obj.has("keywords")) {
                    channel.keywords = obj.getString("keywords");
                } else {
                    channel.keywords = "";
                }
                if (obj.has("cover")) {
                    channel.cover = obj.getString("cover");
                } else {
                    channel.cover = "";
                }
                if (obj.has("score")) {
                    channel.score = obj.getString("score");
                } else {
                    channel.score = "";
                }
                channels.add(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    /**
     * Converts the docs of a channel_ondemand search group. Here updatetime is read as a number,
     * whereas parseLiveChannel and parseAlbum read update_time as a string.
     */
    private static List parseOnDemandChannels(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List channels = new ArrayList();
        for (int i = 0; i < count; i++) {
            OnDemandChannel channel = new OnDemandChannel();
            try {
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("id")) {
                    channel.id = obj.getLong("id");
                } else {
                    channel.id = 0;
                }
                if (obj.has("title")) {
                    channel.title = obj.getString("title");
                } else {
                    channel.title = "";
                }
                if (obj.has("type")) {
                    channel.type = obj.getString("type");
                } else {
                    channel.type = "";
                }
                if (obj.has("rank")) {
                    channel.rank = obj.getLong("rank");
                } else {
                    channel.rank = 0;
                }
                if (obj.has("category_name")) {
                    channel.categoryName = obj.getString("category_name");
                } else {
                    channel.categoryName = "";
                }
                if (obj.has("category_id")) {
                    channel.categoryId = obj.getLong("category_id");
                } else {
                    channel.categoryId = 0;
                }
                if (obj.has("cover")) {
                    channel.cover = obj.getString("cover");
                } else {
                    channel.cover = "";
                }
                if (obj.has("updatetime")) {
                    channel.updateTime = obj.getLong("updatetime");
                } else {
                    channel.updateTime = 0;
                }
                if (obj.has("description")) {
                    channel.description = obj.getString("description");
                } else {
                    channel.description = "";
                }
                if (obj.has("score")) {
                    channel.score = obj.getString("score");
                } else {
                    channel.score = "";
                }
                channels.add(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    /**
     * Converts the docs of a program_live search group into LiveProgram objects, each carrying the
     * parent's id, type and name.
     */
    private static List parseLivePrograms(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List programs = new ArrayList();
        for (int i = 0; i < count; i++) {
            LiveProgram program = new LiveProgram();
            try {
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("id")) {
                    program.id = obj.getLong("id");
                } else {
                    program.id = 0;
                }
                if (obj.has("title")) {
                    program.title = obj.getString("title");
                } else {
                    program.title = "";
                }
                if (obj.has("rank")) {
                    program.rank = obj.getLong("rank");
                } else {
                    program.rank = 0;
                }
                if (obj.has("parent_id")) {
                    program.parentId = obj.getLong("parent_id");
                } else {
                    program.parentId = 0;
                }
                if (obj.has("parent_type")) {
                    program.parentType = obj.getString("parent_type");
                } else {
                    program.parentType = "";
                }
                if (obj.has("parent_name")) {
                    program.parentName = obj.getString("parent_name");
                } else {
                    program.parentName = "";
                }
                if (obj.has("category_name")) {
                    program.categoryName = obj.getString("category_name");
                } else {
                    program.categoryName = "";
                }
                if (obj.has("category_id")) {
                    program.categoryId = obj.getLong("category_id");
                } else {
                    program.categoryId = 0;
                }
                if (obj.has("type")) {
                    program.type = obj.getString("type");
                } else {
                    program.type = "";
                }
                if (obj.has("score")) {
                    program.score = obj.getString("score");
                } else {
                    program.score = "";
                }
                programs.add(program);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return programs;
    }

    /**
     * Has the same shape as parseLivePrograms, plus cover, description and a numeric updatetime.
     */
    private static List parseOnDemandPrograms(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List programs = new ArrayList();
        for (int i = 0; i < count; i++) {
            OnDemandProgram program = new OnDemandProgram();
            try {
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("id")) {
                    program.id = obj.getLong("id");
                } else {
                    program.id = 0;
                }
                if (obj.has("title")) {
                    program.title = obj.getString("title");
                } else {
                    program.title = "";
                }
                if (obj.has("rank")) {
                    program.rank = obj.getLong("rank");
                } else {
                    program.rank = 0;
                }
                if (obj.has("parent_id")) {
                    program.parentId = obj.getLong("parent_id");
                } else {
                    program.parentId = 0;
                }
                if (obj.has("parent_type")) {
                    program.parentType = obj.getString("parent_type");
                } else {
                    program.parentType = "";
                }
                if (obj.has("parent_name")) {
                    program.parentName = obj.getString("parent_name");
                } else {
                    program.parentName = "";
                }
                if (obj.has("category_name")) {
                    program.categoryName = obj.getString("category_name");
                } else {
                    program.categoryName = "";
                }
                if (obj.has("category_id")) {
                    program.categoryId = obj.getLong("category_id");
                } else {
                    program.categoryId = 0;
                }
                if (obj.has("cover")) {
                    program.cover = obj.getString("cover");
                } else {
                    program.cover = "";
                }
                if (obj.has("updatetime")) {
                    program.updateTime = obj.getLong("updatetime");
                } else {
                    program.updateTime = 0;
                }
                if (obj.has("description")) {
                    program.description = obj.getString("description");
                } else {
                    program.description = "";
                }
                if (obj.has("type")) {
                    program.type = obj.getString("type");
                } else {
                    program.type = "";
                }
                if (obj.has("score")) {
                    program.score = obj.getString("score");
                } else {
                    program.score = "";
                }
                programs.add(program);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return programs;
    }

    /**
     * Builds an Album for a single program. uniqueId comes from the first bitrate's file path via
     * fileKey and stays unassigned when mediainfo yields no bitrates.
     */
    private static MediaItem parseProgram(JSONObject obj) {
        Album program = null;
        try {
            program = new Album();
            if (obj.has("id")) {
                program.id = obj.getLong("id");
            } else {
                program.id = 0;
            }
            if (obj.has("title")) {
                program.title = obj.getString("title");
            } else {
                program.title = "";
            }
            program.label = "";
            program.subtitle = "";
            program.summary = "";
            if (obj.has("update_time")) {
                program.updateTime = obj.getString("update_time");
            } else {
                program.updateTime = "";
            }
            if (obj.has("duration")) {
                program.duration = obj.getLong("duration");
            } else {
                program.duration = 0;
            }
            if (obj.has("type")) {
                program.type = obj.getString("type");
            } else {
                program.type = "";
            }
            if (obj.has("chatgroup_id")) {
                program.chatGroupId = obj.getLong("chatgroup_id");
            } else {
                program.chatGroupId = 0;
            }
            List bitrates;
            if (obj.has("mediainfo")) {
                // Bitrates come from mediainfo.bitrates_url, and only the first entry keys the
                // item. For example, a filePath of a/b.m4a gives fileKey("a/b.m4a", "").
                bitrates = parseBitrates(obj.getJSONObject("mediainfo"));
                if (bitrates != null && bitrates.size() > 0) {
                    program.uniqueId = QingtingUrls.fileKey(((MediaBitrate) bitrates.get(0)).filePath, "");
                }
                program.bitrates = bitrates;
            } else {
                program.bitrates = null;
            }
            if (obj.has("sequence")) {
                program.sequence = obj.getLong("sequence");
            } else {
                program.sequence = 0;
            }
        } catch (JSONException e) {
            // A JSON error leaves the Album with whatever fields were set before it. The Album is
            // created first inside the block, so the method still returns a non-null object.
            e.printStackTrace();
        }
        return program;
    }

    /**
     * Returns a one-element list with the mediainfo id as a decimal string, or "0" when id is
     * absent. The list is empty only if reading the id throws.
     */
    private static List parseMediaIds(JSONObject data) {
        if (data == null) {
            return null;
        }
        List ids = new ArrayList();
        try {
            int mediaId = 0;
            if (data.has("id")) {
                mediaId = data.getInt("id");
            } else {
                mediaId = 0;
            }
            ids.add(mediaId + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Produces a map of up to six sizes. The keys 200_thumb, 400_thumb and 800_thumb are renamed
     * to thumb200, thumb400 and thumb800, and each missing size maps to an empty string.
     */
    private static Map parseThumbs(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Map thumbs = new HashMap();
        try {
            if (obj.has("small_thumb")) {
                thumbs.put("small_thumb", obj.getString("small_thumb"));
            } else {
                thumbs.put("small_thumb", "");
            }
            if (obj.has("medium_thumb")) {
                thumbs.put("medium_thumb", obj.getString("medium_thumb"));
            } else {
                thumbs.put("medium_thumb", "");
            }
            if (obj.has("large_thumb")) {
                thumbs.put("large_thumb", obj.getString("large_thumb"));
            } else {
                thumbs.put("large_thumb", "");
            }
            if (obj.has("200_thumb")) {
                thumbs.put("thumb200", obj.getString("200_thumb"));
            } else {
                thumbs.put("thumb200", "");
            }
            if (obj.has("400_thumb")) {
                thumbs.put("thumb400", obj.getString("400_thumb"));
            } else {
                thumbs.put("thumb400", "");
            }
            if (obj.has("800_thumb")) {
                thumbs.put("thumb800", obj.getString("800_thumb"));
            } else {
                thumbs.put("thumb800", "");
            }
        } catch (JSONException e) {
            // On an error, the keys added before the failing one remain, so the map can hold fewer
            // than six entries.
            e.printStackTrace();
        }
        return thumbs;
    }

    /**
     * Used by the channel list endpoint. parseLiveChannel handles its own JSON errors, so only an
     * element that is not a JSON object is dropped here.
     */
    private static List parseChannels(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List channels = new ArrayList();
        for (int i = 0; i < count; i++) {
            LiveChannel channel = new LiveChannel();
            try {
                JSONObject obj = array.getJSONObject(i);
                channel = (LiveChannel) parseLiveChannel(obj);
                channels.add(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    /**
     * Parses the values array of one category group. Each entry is marked as a leaf with isGroup
     * false and carries its sequence.
     */
    private static List parseCategories(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List categories = new ArrayList();
        for (int i = 0; i < count; i++) {
            Category category = new Category();
            try {
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("id")) {
                    category.id = obj.getLong("id");
                } else {
                    category.id = 0;
                }
                if (obj.has("name")) {
                    category.name = obj.getString("name");
                } else {
                    category.name = "";
                }
                if (obj.has("sequence")) {
                    category.sequence = obj.getLong("sequence");
                } else {
                    category.sequence = 0;
                }
                category.isGroup = false;
                categories.add(category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Flattens a two-level tree: each top-level entry is added as a group, followed by its values
     * as leaves. For example, [{id:1,values:[{id:2},{id:3}]},{id:4}] gives 1 (group), 2, 3, then 4
     * (group).
     */
    private static List parseCategoryTree(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List categories = new ArrayList();
        for (int i = 0; i < count; i++) {
            Category category = new Category();
            try {
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("id")) {
                    category.id = obj.getLong("id");
                } else {
                    category.id = 0;
                }
                if (obj.has("name")) {
                    category.name = obj.getString("name");
                } else {
                    category.name = "";
                }
                // Group entries get no sequence assigned here, while leaves read theirs in
                // parseCategories.
                category.isGroup = true;
                // The group is added before its children are parsed. If values is not an array,
                // the group itself is still kept.
                categories.add(category);
                if (obj.has("values")) {
                    List subCategories = parseCategories(obj.getJSONArray("values"));
                    if (subCategories != null) {
                        categories.addAll(subCategories);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Keeps only the entries that carry a detail object and parses each detail as a full
     * LiveChannel. Entries without detail are dropped without any record.
     */
    private static List parseSearchResults(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List channels = new ArrayList();
        for (int i = 0; i < count; i++) {
            LiveChannel channel = new LiveChannel();
            try {
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("detail")) {
                    channel = (LiveChannel) parseLiveChannel(obj.getJSONObject("detail"));
                    channels.add(channel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    /**
     * Sorts grouped search results by groupValue, matching by substring, so one groupValue can
     * feed more than one kind. If two groups match the same kind, the later group's list replaces
     * the earlier one.
     */
    private static List parseSearchGroups(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List liveChannels = null;
        List onDemandChannels = null;
        List onDemandPrograms = null;
        for (int i = 0; i < count; i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                // Groups without a doclist are skipped. A missing groupValue leaves the name
                // empty, and an empty name matches no kind.
                if (obj.has("doclist")) {
                    JSONObject docData = obj.getJSONObject("doclist");
                    String groupName = "";
                    if (obj.has("groupValue")) {
                        groupName = obj.getString("groupValue");
                    }
                    // live programs are parsed but not part of the result
                    if (groupName.contains("program_live") && docData.has("docs")) {
                        parseLivePrograms(docData.getJSONArray("docs"));
                    }
                    if (groupName.contains("channel_live") && docData.has("docs")) {
                        liveChannels = parseLiveChannels(docData.getJSONArray("docs"));
                    }
                    if (groupName.contains("channel_ondemand") && docData.has("docs")) {
                        onDemandChannels = parseOnDemandChannels(docData.getJSONArray("docs"));
                    }
                    if (groupName.contains("program_ondemand") && docData.has("docs")) {
                        onDemandPrograms = parseOnDemandPrograms(docData.getJSONArray("docs"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The merged order is fixed as live channels, then on-demand channels, then on-demand
        // programs, whatever order the groups arrived in. For example, channel_ondemand with 2
        // docs followed by channel_live with 3 gives 3 summaries, then 2 OnDemandChannel items.
        List groups = new ArrayList();
        if (liveChannels != null) {
            groups.addAll(liveChannels);
        }
        if (onDemandChannels != null) {
            groups.addAll(onDemandChannels);
        }
        if (onDemandPrograms != null) {
            groups.addAll(onDemandPrograms);
        }
        return groups;
    }

    /**
     * Maps one album object to an Album and chooses how to derive uniqueId from the item's type.
     */
    private static MediaItem parseAlbum(JSONObject object) {
        Album item = new Album();
        try {
            if (object.has("chatgroup_id")) {
                item.chatGroupId = object.getLong("chatgroup_id");
            } else {
                item.chatGroupId = 0;
            }
            if (object.has("description")) {
                item.description = object.getString("description");
            } else {
                item.description = "";
            }
            if (object.has("duration")) {
                item.duration = object.getLong("duration");
            } else {
                item.duration = 0;
            }
            if (object.has("id")) {
                item.id = object.getLong("id");
            } else {
                item.id = 0;
            }
            if (object.has("mediainfo")) {
                // Bitrates are read before type, so the uniqueId step below can use the first
                // entry.
                item.bitrates = parseBitrates(object.getJSONObject("mediainfo"));
            } else {
                item.bitrates = null;
            }
            if (object.has("sequence")) {
                item.sequence = object.getLong("sequence");
            } else {
                item.sequence = 0;
            }
            if (object.has("thumbs")) {
                item.thumb = "";
            } else {
                item.thumb = "";
            }
            if (object.has("title")) {
                item.title = object.getString("title");
            } else {
                item.title = "";
            }
            if (object.has("type")) {
                item.type = object.getString("type");
            } else {
                item.type = "";
            }
            // type was given an empty-string default above, so this equals call never runs on
            // null. A program_temp item takes its key from mediainfo.id via mediaKey. If mediainfo
            // is absent, getJSONObject throws, and source, label, subtitle, summary and updateTime
            // stay unassigned.
            if (item.type.equals("program_temp")) {
                JSONObject mediaInfo = object.getJSONObject("mediainfo");
                String uniqueId = "";
                if (mediaInfo.has("id")) {
                    uniqueId = mediaInfo.getString("id");
                }
                item.uniqueId = QingtingUrls.mediaKey(uniqueId, "");
            } else {
                // Fill unique id
                if (item.bitrates != null && item.bitrates.size() > 0) {
                    // For any other type, the key is the first bitrate's filePath passed through
                    // fileKey. With no bitrates, uniqueId stays unassigned.
                    item.uniqueId = QingtingUrls.fileKey(((MediaBitrate) item.bitrates.get(0)).filePath, "");
                }
            }

            item.source = "Qingtingfm";
            item.label = "";
            item.subtitle = "";
            item.summary = "";
            if (object.has("update_time")) {
                item.updateTime = object.getString("update_time");
            } else {
                item.updateTime = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Wraps the detail object's program_count as a one-element string list, using "" when it is
     * absent. For example, {"program_count":"12"} gives ["12"].
     */
    private static List parseProgramCount(JSONObject data) {
        if (data == null) {
            return null;
        }
        List programCount = new ArrayList();
        try {
            String count = "";
            if (data.has("program_count")) {
                count = data.getString("program_count");
            } else {
                count = "";
            }
            programCount.add(count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return programCount;
    }

    /**
     * Used by loadPrograms. Each element is converted by parseOnDemandChannel, which always
     * returns a Channel, so the cast holds.
     */
    private static List parseChannelInfos(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        if (count <= 0) {
            return null;
        }
        List channels = new ArrayList();
        for (int i = 0; i < count; i++) {
            Channel channel = new Channel();
            try {
                JSONObject obj = array.getJSONObject(i);
                channel = (Channel) parseOnDemandChannel(obj);
                channels.add(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    /**
     * Maps one channel object to a Channel. summary and subtitle mirror description, and
     * programCounts comes from the nested detail object.
     */
    private static MediaItem parseOnDemandChannel(JSONObject obj) {
        Channel channel = new Channel();
        try {
            if (obj.has("id")) {
                channel.id = obj.getLong("id");
            } else {
                channel.id = 0;
            }
            if (obj.has("title")) {
                channel.title = obj.getString("title");
            } else {
                channel.title = "";
            }
            channel.source = "Qingtingfm";
            if (obj.has("description")) {
                channel.description = obj.getString("description");
            } else {
                channel.description = "";
            }
            channel.summary = channel.subtitle = channel.description;
            if (obj.has("update_time")) {
                channel.updateTime = obj.getString("update_time");
            } else {
                channel.updateTime = "";
            }
            if (obj.has("chatgroup_id")) {
                channel.chatGroupId = obj.getLong("chatgroup_id");
            } else {
                channel.chatGroupId = 0;
            }
            if (obj.has("thumbs")) {
                channel.thumbs = parseThumbs(obj.getJSONObject("thumbs"));
            } else {
                channel.thumbs = null;
            }
            if (obj.has("category_id")) {
                channel.categoryId = obj.getLong("category_id");
            } else {
                channel.categoryId = 0;
            }
            if (obj.has("type")) {
                channel.type = obj.getString("type");
            } else {
                channel.type = "";
            }
            if (obj.has("link_id")) {
                channel.linkId = obj.getLong("link_id");
            } else {
                channel.linkId = 0;
            }
            if (obj.has("auto_play")) {
                // auto_play, record_enabled and star are kept as longs exactly as sent, with 0
                // when absent.
                channel.autoPlay = obj.getLong("auto_play");
            } else {
                channel.autoPlay = 0;
            }
            if (obj.has("record_enabled")) {
                channel.recordEnabled = obj.getLong("record_enabled");
            } else {
                channel.recordEnabled = 0;
            }
            if (obj.has("latest_program")) {
                channel.latestProgram = obj.getString("latest_program");
            } else {
                channel.latestProgram = "";
            }
            if (obj.has("star")) {
                channel.star = obj.getLong("star");
            } else {
                channel.star = 0;
            }
            if (obj.has("detail")) {
                // detail must be a JSON object. Any other type throws, which leaves programCounts
                // unassigned while the fields read earlier keep their values.
                channel.programCounts = parseProgramCount(obj.getJSONObject("detail"));
            } else {
                channel.programCounts = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channel;
    }
}
