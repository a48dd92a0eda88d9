/*
 * Builds radio.net partner_v3 GET requests through static and instance methods that share one
 * pipeline. url formats the path with Locale.US, encode escapes each argument as UTF-8, and get
 * sends the request with the Accept-Language and apikey headers through HttpClient2. get turns any
 * reply whose status is below 300 into a JSON root, parses its items with parseItems and fill, and
 * lets a Done decide what the caller receives: a plain list, a page carrying the caller's listId,
 * or a search page number. Request and parse failures both reach the callback's onError.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.content.Context;
import android.text.TextUtils;

import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.HttpClient2;
import app.net.retry.ResponseCallback;
import km.RadioDataType;
import tidal.api.TidalApi;

/**
 * The radio.net partner API. Every address is "https://" + apiHost + "/info/partner_v3/...", so the
 * host is set (FragMain reads it from the resources) before the first request; localeUrl is the
 * locale part appended to the catalog queries. Lists come back as RadioItems: non-paged ones
 * through ResultCallback.onResult(tag, total, items), paged ones through
 * onPagedResult(tag, page, listId, items), where listId is the number the caller passed.
 */
public class RadioNetApi {
    /**
     * Empty until set. Every url() call reads it at request time.
     */
    public static String apiHost = "";
    /**
     * Sent in the apikey header on every request, and also in the query of the account and
     * editors' tips calls.
     */
    public static String apiKey = "";
    public static String localeUrlFormat = "&locale=%s";
    /**
     * Appended as-is after the formatted path. Each path it follows already has a "?", so it must
     * begin with "&".
     */
    public static String localeUrl = "";

    /**
     * The answer of a request. The two spellings of each method (onResult/onSuccess,
     * onPagedResult/onPageResult, onError/onFailure) lead to the same place; override either.
     */
    public abstract static class ResultCallback {
        /**
         * By default this forwards to onSuccess. A subclass that overrides onResult never reaches
         * onSuccess unless it calls super.
         */
        public void onResult(String tag, int total, List items) {
            onSuccess(tag, total, items);
        }

        public void onSuccess(String tag, int total, List items) {
        }

        public void onPagedResult(String tag, int page, int listId, List items) {
            onPageResult(tag, page, listId, items);
        }

        public void onPageResult(String tag, int page, int listId, List items) {
        }

        /**
         * Same forwarding as onResult: override one name, or call super from onError to also reach
         * onFailure.
         */
        public void onError(Throwable error) {
            onFailure(error);
        }

        public void onFailure(Throwable error) {
        }
    }

    /** The answer of a station list request made through an instance. */
    public abstract static class RepositoryCallback extends ResultCallback {
    }

    private static String url(String path, Object... args) {
        // Locale.US keeps %d digits ASCII under any device locale. The arguments are inserted
        // verbatim, so callers encode them first.
        return "https://" + apiHost + "/info/partner_v3/" + String.format(Locale.US, path, args);
    }

    private static String encode(String value) {
        // null becomes an empty parameter, and spaces become "+". Every Java platform must support
        // UTF-8, so the fallback to the raw value is not expected to run.
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Built fresh for each request, so a changed apiKey or language takes effect on the next call.
     */
    private static List<HttpApiBase.HttpHeader> headers() {
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
        headers.add(new HttpApiBase.HttpHeader("apikey", apiKey));
        return headers;
    }

    /** GET with the api key; the parsed items go to done, failures to onError. */
    private static void get(String url, final ResultCallback callback, final Done done) {
        HttpClient2.getInstance().getAsyncWithHeaders(headers(), url, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Non-ApiResponse replies and statuses of 300 and up are turned into a
                    // JSONException, so they share the parse-failure path.
                    if (!(response instanceof ApiResponse) || ((ApiResponse) response).code >= 300) {
                        throw new JSONException("bad response");
                    }
                    String body = ((ApiResponse) response).body;
                    // A body starting with "[" is parsed as an array and anything else as an
                    // object. A body that is neither throws JSONException.
                    Object root = body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body);
                    done.onParsed(root, parseItems(root));
                } catch (JSONException e) {
                    // Calls this listener's own onError, which passes the failure to the caller's
                    // callback when there is one.
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                // With no callback, failures go nowhere.
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Lets each request turn the parsed root and items into its own callback call.
     */
    private interface Done {
        void onParsed(Object root, List<RadioItem> items);
    }

    private static void getList(String url, final String tag, final ResultCallback callback) {
        get(url, callback, new Done() {
            @Override
            public void onParsed(Object root, List<RadioItem> items) {
                if (callback != null) {
                    // total here is just the number of items in this reply.
                    callback.onResult(tag, items.size(), items);
                }
            }
        });
    }

    private static void getPaged(String url, final String tag, final int listId, final ResultCallback callback) {
        get(url, callback, new Done() {
            @Override
            public void onParsed(Object root, List<RadioItem> items) {
                // The page comes from the reply's pageIndex, or is 1 when the root is an array or
                // lacks that key. listId is passed back unchanged.
                int page = root instanceof JSONObject ? ((JSONObject) root).optInt("pageIndex", 1) : 1;
                if (callback != null) {
                    callback.onPagedResult(tag, page, listId, items);
                }
            }
        });
    }

    /** The items of a reply: the root array, or the first array among the known members. */
    static List<RadioItem> parseItems(Object root) {
        // Keys are tried in the listed order and the first array found wins. For example, a reply
        // with both "categories" and "data" yields the categories.
        JSONArray array = root instanceof JSONArray ? (JSONArray) root : null;
        if (array == null) {
            JSONObject object = (JSONObject) root;
            for (String key : new String[]{"playables", "categories", "values", "results", "episodes", "data"}) {
                array = object.optJSONArray(key);
                if (array != null) {
                    break;
                }
            }
        }
        List<RadioItem> items = new ArrayList<>();
        // A reply with none of the keys yields an empty list, not an error.
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            Object entry = array.opt(i);
            if (entry instanceof JSONObject) {
                items.add(parseItem((JSONObject) entry));
            } else if (entry != null) {
                RadioItem value = new RadioItem();
                value.title = entry.toString();
                value.api_systemEnglish = value.title;
                items.add(value);
            }
        }
        return items;
    }

    static RadioItem parseItem(JSONObject json) {
        RadioItem item = new RadioItem();
        fill(item, json);
        return item;
    }

    /** Copies a station, podcast, episode or category value into item. */
    static void fill(RadioItem item, JSONObject json) {
        // Each optString falls back to the item's current value, so fill can update an existing
        // item without erasing fields the reply omits.
        item.id = json.optString("id", item.id);
        // name is preferred over title, and further down logo300x300 over logo100x100, when both
        // are present.
        item.title = json.optString("name", json.optString("title", item.title));
        item.api_systemEnglish = json.optString("systemEnglish", item.api_systemEnglish);
        item.albumArtURI = json.optString("logo300x300", json.optString("logo100x100", item.albumArtURI));
        item.desc = json.optString("description", item.desc);
        item.city = json.optString("city", item.city);
        item.country = json.optString("country", item.country);
        item.family = json.optString("family", item.family);
        item.streamTitle = json.optString("nowPlaying", item.streamTitle);
        String type = json.optString("type", "");
        if (!TextUtils.isEmpty(type)) {
            // The lower-cased type is tested for the EPISODE value first and the PODCAST value
            // second. Any other non-empty type becomes STATION, and an empty type leaves dataType
            // unchanged.
            item.dataType = type.toLowerCase(Locale.US).contains(RadioDataType.EPISODE) ? RadioDataType.EPISODE
                    : type.toLowerCase(Locale.US).contains(RadioDataType.PODCAST) ? RadioDataType.PODCAST : RadioDataType.STATION;
        }
        JSONArray streams = json.optJSONArray("streams");
        // Only the first stream is used. A missing or zero bitRate keeps the old bitrate.
        if (streams != null && streams.length() > 0) {
            JSONObject stream = streams.optJSONObject(0);
            if (stream != null) {
                item.playUri = stream.optString("url", item.playUri);
                int bitRate = stream.optInt("bitRate", 0);
                item.bitrate = bitRate > 0 ? String.valueOf(bitRate) : item.bitrate;
            }
        } else {
            // With no streams array, or an empty one, the top-level url becomes the play address.
            item.playUri = json.optString("url", item.playUri);
        }
        JSONArray genres = json.optJSONArray("genres");
        if (genres != null) {
            // A present genres array replaces the old list outright.
            item.genres = new ArrayList<>();
            for (int i = 0; i < genres.length(); i++) {
                item.genres.add(genres.optString(i));
            }
        }
        if (json.has("duration")) {
            item.duration = json.optLong("duration");
            // duration is split as seconds: 185 becomes 3:05.
            item.durationstr = String.format(Locale.US, "%d:%02d", item.duration / 60, item.duration % 60);
        }
    }

    // ---- account and bookmarks ----

    /** Opens the anonymous session of the app; the account state stays with Util. */
    public static void getAccountInfo(Context context, ResultCallback callback) {
        // The key also goes in the query here, besides the header.
        getList(url("user/account?apikey=%s", apiKey), "account", callback);
    }

    /** type is a km.RadioDataType, STATION or PODCAST. */
    public static void getBookmarks(Context context, String type, ResultCallback callback) {
        // The type doubles as the tag, so the callback can tell station bookmarks from podcast
        // bookmarks.
        getList(url("user/bookmarks?type=%s", encode(type)), type, callback);
    }

    /** The callback gets the id of the bookmarked item. */
    public static void addStationBookmark(Context context, String id, TidalApi.StringCallback callback) {
        bookmark(url("user/bookmarks/add?id=%s", encode(id)), id, callback);
    }

    public static void removeStationBookmark(Context context, String id, TidalApi.StringCallback callback) {
        bookmark(url("user/bookmarks/remove?id=%s", encode(id)), id, callback);
    }

    /**
     * The reply is parsed but its items are ignored. Success hands back the id that was sent, and
     * request or parse failures reach callback.onError.
     */
    private static void bookmark(String url, final String id, final TidalApi.StringCallback callback) {
        get(url, new ResultCallback() {
            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, new Done() {
            @Override
            public void onParsed(Object root, List<RadioItem> items) {
                if (callback != null) {
                    callback.onSuccess(id);
                }
            }
        });
    }

    public static void getRecommended(Context context, String type, ResultCallback callback) {
        // Recommendations are localized through localeUrl; recents below are not.
        getList(url("user/recommendations?type=%s", encode(type)) + localeUrl, type, callback);
    }

    public void getRecents(Context context, String type, ResultCallback callback) {
        getList(url("user/recents?type=%s", encode(type)), type, callback);
    }

    /** Tells radio.net that the station starts playing. */
    public void reportStreamStart(Context context, AlbumInfo item, ResultCallback callback) {
        // A null item sends an empty id.
        getList(url("broadcast/streamstart?id=%s", encode(item == null ? "" : item.id)), "streamstart", callback);
    }

    // ---- catalog ----

    public static void getEditorsTips(ResultCallback callback) {
        getList(url("search/editorstips?apikey=%s", apiKey) + localeUrl, "editorstips", callback);
    }

    private static void getCategory(String category, ResultCallback callback) {
        // Shared by the five custom category getters below; the category name doubles as the tag.
        getList(url("menu/valuesofcategory?category=%s", encode(category)) + localeUrl, category, callback);
    }

    public static void getCustomGenres(ResultCallback callback) {
        getCategory("_genre", callback);
    }

    public static void getCustomTopics(ResultCallback callback) {
        getCategory("_topic", callback);
    }

    public static void getCustomCountries(ResultCallback callback) {
        getCategory("_country", callback);
    }

    public static void getCustomLanguages(ResultCallback callback) {
        getCategory("_language", callback);
    }

    public static void getCustomCities(ResultCallback callback) {
        getCategory("_city", callback);
    }

    /** type is the kind of the stations asked for (km.RadioDataType). */
    public static void getSimilarStations(String type, String id, ResultCallback callback) {
        // The tag is the type, not the station id.
        getList(url("broadcast/similar?id=%s&type=%s", encode(id), encode(type)) + localeUrl, type, callback);
    }

    public static void getPodcastEpisodes(String id, ResultCallback callback) {
        getList(url("podcast/episodes?id=%s", encode(id)), id, callback);
    }

    public void getTopStations(ResultCallback callback, int count) {
        // count is sent as sizeperpage, and the reply arrives as a plain list tagged
        // "topstations".
        getList(url("search/topstations?sizeperpage=%d", count) + localeUrl, "topstations", callback);
    }

    public void getLocalStations(ResultCallback callback, int count) {
        getList(url("search/localstations?sizeperpage=%d", count) + localeUrl, "localstations", callback);
    }

    /** sort is a NetConstants sort order; listId comes back with the page. */
    public void getPodcasts(String sort, String page, int listId, ResultCallback callback) {
        // page is sent as given, and sort doubles as the tag.
        getPaged(url("podcast/list?sorttype=%s&pageindex=%s", encode(sort), encode(page)) + localeUrl, sort, listId, callback);
    }

    /** The values of a category (the cities of a country when category is a country key). */
    public void getCategoryItems(String category, int listId, ResultCallback callback) {
        getPaged(url("menu/valuesofcategory?category=%s", encode(category)) + localeUrl, category, listId, callback);
    }

    public void getCities(String countryCode, String worldCode, ResultCallback callback) {
        // listId is fixed at 1 for cities, and the country code is the tag.
        getPaged(url("menu/cities?country=%s&world=%s", encode(countryCode), encode(worldCode)) + localeUrl, countryCode, 1, callback);
    }

    public void getStationsByCategory(String category, String value, String sort, String page, int listId, ResultCallback callback) {
        getPaged(url("search/stationsbycategory?category=%s&value=%s&sorttype=%s&pageindex=%s",
                encode(category), encode(value), encode(sort), encode(page)) + localeUrl, category, listId, callback);
    }

    public void getFamilyStations(String family, String type, ResultCallback callback) {
        getList(url("broadcast/family?family=%s&type=%s", encode(family), encode(type)) + localeUrl, type, callback);
    }

    public void getStationsByFamily(String family, String type, ResultCallback callback) {
        // Alias of getFamilyStations.
        getFamilyStations(family, type, callback);
    }

    /** type is "stations", "stationsbysong", "podcasts" or "playlists"; the page number comes back as total. */
    public void searchCategory(String type, final String keyword, final String page, String pageSize, String sort,
                               final ResultCallback callback) {
        get(url("search/%s?query=%s&pageindex=%s&sizeperpage=%s&sorttype=%s", type, encode(keyword), encode(page),
                encode(pageSize), encode(sort)) + localeUrl, callback, new Done() {
            @Override
            public void onParsed(Object root, List<RadioItem> items) {
                // The callback's total carries the requested page number, or 1 when page is not an
                // integer, and the keyword is the tag. Example: page "3" gives total 3 whatever
                // the item count.
                int pageNum;
                try {
                    pageNum = Integer.parseInt(page);
                } catch (NumberFormatException e) {
                    pageNum = 1;
                }
                if (callback != null) {
                    callback.onResult(keyword, pageNum, items);
                }
            }
        });
    }

    /** Fills item with its details and stream, then hands back the list it is in. */
    public void getStationDetail(final List items, final RadioItem item, String id, final ResultCallback callback) {
        get(url("broadcast/getbroadcastembedded?broadcast=%s", encode(id)) + localeUrl, callback, new Done() {
            @Override
            public void onParsed(Object root, List<RadioItem> parsed) {
                // The embedded broadcast is copied into the caller's item only when the root is an
                // object; the parsed list is ignored.
                if (item != null && root instanceof JSONObject) {
                    fill(item, (JSONObject) root);
                }
                List list = items;
                // Without a list, a one-entry list holding item is handed back, so total is 1 even
                // when item is null.
                if (list == null) {
                    list = new ArrayList();
                    list.add(item);
                }
                if (callback != null) {
                    callback.onResult(item == null ? "" : item.id, list.size(), list);
                }
            }
        });
    }

    /** Sets item.streamTitle to what the station plays now, then hands back the list it is in. */
    public void getNowPlaying(final List items, final RadioItem item, String id, final ResultCallback callback) {
        get(url("broadcast/nowplaying?broadcast=%s", encode(id)), callback, new Done() {
            @Override
            public void onParsed(Object root, List<RadioItem> parsed) {
                // The first parsed entry's title becomes the stream title. An empty reply leaves
                // it unchanged.
                if (item != null && !parsed.isEmpty()) {
                    item.streamTitle = parsed.get(0).title;
                }
                if (callback != null) {
                    // total is the size of the caller's list, or 0 when that list is null, in
                    // which case null is also what the callback receives.
                    callback.onResult(item == null ? "" : item.id, items == null ? 0 : items.size(), items);
                }
            }
        });
    }

    /**
     * Gives each RadioItem the upper-case first letter of its title as sort letters ("#" for any
     * other first character) and returns the items sorted by them, "#" last.
     */
    public static List addSortLetters(List items) {
        // Entries that are not RadioItems are left out of the result, and a null input gives an
        // empty list.
        List<RadioItem> sorted = new ArrayList<>();
        if (items == null) {
            return sorted;
        }
        for (Object entry : items) {
            if (entry instanceof RadioItem) {
                RadioItem item = (RadioItem) entry;
                // Example: "bbc" gives "B", while "1Live", an accented first letter or an empty
                // title gives "#".
                String first = TextUtils.isEmpty(item.title) ? "#" : item.title.substring(0, 1).toUpperCase(Locale.US);
                item.setSortLetters(first.matches("[A-Z]") ? first : "#");
                sorted.add(item);
            }
        }
        // Collections.sort is stable, so items sharing a letter keep their input order.
        Collections.sort(sorted, (a, b) -> {
            boolean aHash = "#".equals(a.getSortLetters());
            boolean bHash = "#".equals(b.getSortLetters());
            if (aHash != bHash) {
                return aHash ? 1 : -1;
            }
            return a.getSortLetters().compareTo(b.getSortLetters());
        });
        return sorted;
    }
}
