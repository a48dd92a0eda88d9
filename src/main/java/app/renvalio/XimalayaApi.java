/*
 * Wraps the Ximalaya open platform HTTP API. One call gets an access token with client
 * credentials; the others send signed GET requests for categories, tags, albums, tracks, searches,
 * live radios, provinces and announcers, and parse the JSON replies into model objects. Each GET
 * method reads the shared XmlyRequestSigner singleton for app key, device id and stored access
 * token. It passes its own query parameters to sign, as a key-sorted TreeMap or null when it has
 * none, and appends the result as sig. requestAccessToken writes the token into that singleton, so
 * it must finish before other URLs can carry it. Replies arrive asynchronously through HttpClient2
 * and are routed to the caller's callback as a list, or as a paging object plus list.
 */
package app.renvalio;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.HttpApiBase.HttpHeader;
import app.net.retry.HttpClient2;
import app.net.retry.HttpHeaders;
import app.net.retry.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 喜马拉雅开放平台 API 请求与响应解析
 */
public abstract class XimalayaApi {

    /** 从鉴权响应 JSON 中提取 {@code access_token} 字段值 */
    static String extractAccessToken(String responseJson) {
        // Package-private entry to parseAccessToken, so it returns an empty string rather than
        // throwing when the body is not JSON or has no access_token field.
        return parseAccessToken(responseJson);
    }

    /**
     * 客户端凭据鉴权
     * 使用 client_credentials grant 向喜马拉雅开放平台获取 access_token，成功后保存供其他请求的 access_token 参数使用。
     */
    public static void requestAccessToken(final XmlyListCallback callback) {
        // The template contains no format specifiers, so String.format returns the token endpoint
        // exactly as written. The app key and secret reach the server only through the form fields
        // built below, not through the URL.
        String url = String.format(
                "https://api.ximalaya.com/oauth2/access_token",
                XmlyRequestSigner.getInstance().getAppKey(),
                XmlyRequestSigner.getInstance().getAppSecret());

        // HttpHeader is reused here as a plain name/value pair. These three entries become the
        // form-encoded POST body: client id, client secret and the client_credentials grant type.
        List<HttpHeader> postParams = new ArrayList<>();
        postParams.add(new HttpApiBase.HttpHeader("client_id", XmlyRequestSigner.getInstance().getAppKey()));
        postParams.add(new HttpApiBase.HttpHeader("client_secret", XmlyRequestSigner.getInstance().getAppSecret()));
        postParams.add(new HttpApiBase.HttpHeader("grant_type", "client_credentials"));

        // Only the shared default headers are sent with the token request; the credentials are not
        // added as headers.
        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        // The POST runs asynchronously, so this method returns at once. The outcome reaches the
        // caller only through the ResponseCallback below, which decides whether the token is
        // stored.
        HttpClient2.getInstance().postFormWithHeadersCallback(
                url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        // Transport failures and every failure raised inside onSuccess below pass
                        // through this method. A null caller callback turns a failure into a
                        // silent no-op.
                        if (callback != null) {
                            callback.onFailure(ex);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // A null result is treated like a transport error and sent through
                        // onFailure with a generic message, so the caller sees a single failure
                        // path.
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        ApiResponse resp = (ApiResponse) result;
                        // extractAccessToken yields an empty string for malformed JSON or a
                        // missing field, so the blank check below covers parse errors, missing
                        // tokens and an empty token value alike.
                        String accessToken = extractAccessToken(resp.body);
                        if (StringUtils.isBlank(accessToken)) {
                            onFailure(new Exception("requese faild"));
                            return;
                        }
                        // Stores the token in the signer singleton. Every URL builder in this
                        // class reads signer.accessToken when it formats its query string, so only
                        // requests built after this assignment carry the new token.
                        XmlyRequestSigner.getInstance().accessToken = accessToken;
                        // No payload is passed; a success call only means the token is now stored
                        // in the signer.
                        callback.onSuccess(null);
                    }
                },
                headers,
                postParams);
    }

    /**
     * 解析鉴权 JSON，提取 access_token
     *
     * @return access_token 字符串，解析失败或字段缺失时返回空串
     */
    private static String parseAccessToken(String json) {
        // Starts empty so that every failure path, whether a parse error or a missing field,
        // returns "" rather than null.
        String token = "";
        try {
            JSONObject obj = new JSONObject(json);
            // The has check keeps a reply without the field from throwing. Such a reply leaves
            // token empty, and requestAccessToken then reports a failure.
            if (obj.has("access_token")) {
                token = obj.getString("access_token");
            }
        } catch (JSONException e) {
            // The parse error is only printed. The empty token still returned is what the caller's
            // blank check turns into onFailure.
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Fetches the top-level category list. The endpoint takes no parameters of its own, so sign
     * receives null and only the common fields plus sig go into the URL.
     */
    public static void getCategories(final XmlyListCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        String sig = signer.sign(null);
        // The common query fields appear in the same order in every builder of this class: app
        // key, device id, client OS type, pack id and the token currently stored in the signer.
        // The signature comes last.
        String url = String.format(
                "https://api.ximalaya.com/categories/list?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&sig=%s",
                signer.getAppKey(), signer.deviceId, 2, "com.galsaza", signer.accessToken, sig);

        // Default headers are taken fresh for each request, as in every other method here.
        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        // The GET is asynchronous. The anonymous callback parses the body and delivers a List of
        // XmlyNewCategoriesListItem through XmlyListCallback.onSuccess.
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // A null result is routed to onFailure just as in requestAccessToken,
                        // giving the caller a single failure path.
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            // This endpoint returns a bare JSON array, not an object. A body that
                            // is an object or an error document throws JSONException here and ends
                            // in onFailure.
                            JSONArray arr = new JSONArray(resp.body);
                            List<XmlyNewCategoriesListItem> list = parseCategoryList(arr);
                            callback.onSuccess(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Fetches the tags of one category. category_id and a fixed type of 0 are both signed and
     * placed in the URL, so the signed values and the sent values match.
     */
    public static void getTags(int categoryId, final XmlyListCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        // A TreeMap keeps its keys in ascending order, so sign always sees the parameters sorted
        // by name whatever order they are put in.
        Map<String, String> params = new TreeMap<>();
        params.put("category_id", "" + categoryId);
        // Type is fixed at 0 and passed as a decimal string. The URL below formats the same
        // literal 0 with %d, keeping the signed and sent values equal.
        params.put("type", "" + 0);
        // Only the endpoint-specific pair is signed here; the common fields (app key, device id
        // and so on) are not in the map.
        String sig = signer.sign(params);
        String url = String.format(
                "https://api.ximalaya.com/tags/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&category_id=%d&type=%d&sig=%s",
                signer.getAppKey(), 2, signer.deviceId, "com.galsaza", signer.accessToken, categoryId, 0, sig);

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            JSONArray arr = new JSONArray(resp.body);
                            List<XmlyNewTagListItem> list = parseTagList(arr);
                            callback.onSuccess(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }


    /**
     * Lists one page of albums for a category and tag. calcDimension, page and pageSize are
     * forwarded unchanged both to the signature map and to the query string, and the result is
     * delivered as a paging object plus a list of XmlyNewAlbumListHotItem.
     */
    public static void listAlbumsByTag(int categoryId, String tagName, int calcDimension, int page, int pageSize, final XmlyAlbumCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        Map<String, String> params = new TreeMap<>();
        params.put("category_id", "" + categoryId);
        params.put("tag_name", tagName);
        params.put("calc_dimension", "" + calcDimension);
        params.put("page", "" + page);
        params.put("count", "" + pageSize);

        // Both start as empty strings so they have a value even if the try block below exits
        // through its catch before assigning them.
        String sig = "";
        String url = "";
        try {
            // The raw tagName is signed. The URL below carries its UTF-8 percent-encoded form: for
            // example "a b" is signed as "a b" and sent as "a+b", because URLEncoder encodes
            // spaces as plus signs.
            sig = signer.sign(params);
            url = String.format(
                    "https://api.ximalaya.com/albums/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&category_id=%d&tag_name=%s&calc_dimension=%d&page=%d&count=%d&sig=%s",
                    signer.getAppKey(), 2, signer.deviceId, "com.galsaza", signer.accessToken, categoryId, URLEncoder.encode(tagName, "UTF-8"), calcDimension, page, pageSize, sig);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            // Paged list endpoints answer with an object whose metadata fields sit
                            // beside the array of items, so the body is parsed as a JSONObject
                            // here.
                            JSONObject obj = new JSONObject(resp.body);
                            XmlyNewAlbumListItem pg = new XmlyNewAlbumListItem();
                            // Each paging field is copied only when present; absent ones keep
                            // whatever value a new XmlyNewAlbumListItem starts with. A present but
                            // non-numeric value throws and ends in onFailure.
                            if (obj.has("category_id"))  pg.category_id  = obj.getInt("category_id");
                            if (obj.has("total_page"))   pg.total_page   = obj.getInt("total_page");
                            if (obj.has("total_count"))  pg.total_count  = obj.getInt("total_count");
                            if (obj.has("current_page")) pg.current_page = obj.getInt("current_page");
                            if (obj.has("tag_name"))     pg.tag_name     = obj.getString("tag_name");
                            // The albums array is required. A reply without it, such as an error
                            // object, is reported as a failure even if the paging fields above
                            // were read.
                            if (obj.has("albums")) {
                                JSONArray arr = obj.getJSONArray("albums");
                                List<XmlyNewAlbumListHotItem> items = parseAlbumList(arr);
                                callback.onSuccess(pg, items);
                            } else {
                                onFailure(new Exception("requese faild"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Fetches one page of tracks in an album. The signed URL comes from buildAlbumBrowseUrl, so
     * the signature and the token are read when this method runs, not when the reply arrives.
     */
    public static void getAlbumTracks(int albumId, String order, int page, int pageSize, final XmlyAlbumListener listener) {
        String url = buildAlbumBrowseUrl(albumId, order, page, pageSize);

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (listener != null) listener.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            // The reply is an object holding paging fields plus a tracks array.
                            // tag_name is not read here, unlike the album listing.
                            JSONObject obj = new JSONObject(resp.body);
                            XmlyNewAlbumListItem pg = new XmlyNewAlbumListItem();
                            if (obj.has("category_id")) pg.category_id = obj.getInt("category_id");
                            if (obj.has("total_page"))  pg.total_page  = obj.getInt("total_page");
                            if (obj.has("total_count")) pg.total_count = obj.getInt("total_count");
                            if (obj.has("current_page")) pg.current_page = obj.getInt("current_page");

                            // A reply without tracks is reported through onFailure even if paging
                            // data was present. An empty tracks array instead yields an empty list
                            // and a success call.
                            if (obj.has("tracks")) {
                                JSONArray arr = obj.getJSONArray("tracks");
                                List<XmlyNewAlbumListDetailItem> tracks = parseTrackList(arr);
                                listener.onSuccess(pg, tracks);
                            } else {
                                onFailure(new Exception("requese faild"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Turns a seconds string into mm:ss. For "125.7": parseDurationMillis gives 125700, total is
     * 125, minutes 2, seconds 5, and the result is "02:05". Unparsable input becomes "00:00".
     * Minutes are not capped, so 6000 seconds gives "100:00".
     */
    public static String formatDuration(String durationSeconds) {
        // Going through milliseconds and back truncates any fraction of a second rather than
        // rounding it: 59.9 seconds shows as "00:59".
        int ms = parseDurationMillis(durationSeconds);
        int total = ms / 1000;
        int minutes = total / 60;
        // This is total modulo 60, so seconds always lies in 0..59 for non-negative input.
        int seconds = total - minutes * 60;
        StringBuilder sb = new StringBuilder();
        // Values up to 9 get a leading zero so both fields are at least two digits wide. Negative
        // input is not padded correctly, since -5 also passes the <= 9 test and becomes "0-5".
        sb.append((minutes <= 9) ? ("0" + minutes) : ("" + minutes)).append(":");
        sb.append((seconds <= 9) ? ("0" + seconds) : ("" + seconds));
        return sb.toString();
    }

    /**
     * Converts a decimal seconds string to whole milliseconds: "1.5" gives 1500, and any input
     * that cannot be parsed gives 0.
     */
    public static int parseDurationMillis(String durationSeconds) {
        int ms;
        try {
            // The float product is narrowed by a cast. Java clamps out-of-range values, so
            // anything above about 2147483 seconds becomes Integer.MAX_VALUE instead of wrapping
            // around.
            ms = (int) (Float.parseFloat(durationSeconds) * 1000);
        } catch (Exception e) {
            ms = 0;
        }
        return ms;
    }

    /**
     * Searches albums by keyword within a category. The keyword is signed raw and sent
     * URL-encoded, as with tagName in listAlbumsByTag, and results come back as a paging object
     * plus album items.
     */
    public static void searchAlbums(String keyword, int categoryId, int page, int pageSize, final XmlyAlbumCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        Map<String, String> params = new TreeMap<>();
        params.put("q", keyword);
        params.put("category_id", "" + categoryId);
        params.put("page", "" + page);
        params.put("count", "" + pageSize);

        String sig = "";
        // Unlike listAlbumsByTag, the URL starts as null here rather than empty; it is assigned
        // only if the encoding step inside the try completes.
        String url = null;
        try {
            sig = signer.sign(params);
            // The URL parameter order differs from the sorted order used for signing. Only the map
            // contents feed the signature, so the query-string order does not affect it.
            url = String.format(
                    "https://api.ximalaya.com/search/albums?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&category_id=%d&page=%d&count=%d&sig=%s",
                    signer.getAppKey(), signer.deviceId, 2, "com.galsaza", signer.accessToken, java.net.URLEncoder.encode(keyword, "UTF-8"), categoryId, page, pageSize, sig);
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            JSONObject obj = new JSONObject(resp.body);
                            XmlyNewAlbumListItem pg = new XmlyNewAlbumListItem();
                            // Search replies are not read for category_id, so that paging field
                            // stays at its constructed value.
                            if (obj.has("total_page"))  pg.total_page  = obj.getInt("total_page");
                            if (obj.has("total_count")) pg.total_count = obj.getInt("total_count");
                            if (obj.has("current_page")) pg.current_page = obj.getInt("current_page");
                            if (obj.has("albums")) {
                                JSONArray arr = obj.getJSONArray("albums");
                                List<XmlyNewAlbumListHotItem> items = parseAlbumList(arr);
                                callback.onSuccess(pg, items);
                            } else {
                                onFailure(new Exception("requese faild"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Same request shape as searchAlbums, but it calls the track search path. The reply's tracks
     * array is parsed with parseTrackList and delivered through the same XmlyAlbumCallback.
     */
    public static void searchTracks(String keyword, int categoryId, int page, int pageSize, final XmlyAlbumCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        Map<String, String> params = new TreeMap<>();
        params.put("q", keyword);
        params.put("category_id", "" + categoryId);
        params.put("page", "" + page);
        params.put("count", "" + pageSize);

        String sig = "";
        String url = null;
        try {
            sig = signer.sign(params);
            url = String.format(
                    "https://api.ximalaya.com/search/tracks?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&category_id=%d&page=%d&count=%d&sig=%s",
                    signer.getAppKey(), signer.deviceId, 2, "com.galsaza", signer.accessToken, java.net.URLEncoder.encode(keyword, "UTF-8"), categoryId, page, pageSize, sig);
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            JSONObject obj = new JSONObject(resp.body);
                            XmlyNewAlbumListItem pg = new XmlyNewAlbumListItem();
                            if (obj.has("total_page"))  pg.total_page  = obj.getInt("total_page");
                            if (obj.has("total_count")) pg.total_count = obj.getInt("total_count");
                            if (obj.has("current_page")) pg.current_page = obj.getInt("current_page");
                            // A reply without tracks is a failure. An empty array instead passes
                            // an empty list to onSuccess.
                            if (obj.has("tracks")) {
                                JSONArray arr = obj.getJSONArray("tracks");
                                List<XmlyNewAlbumListDetailItem> items = parseTrackList(arr);
                                callback.onSuccess(pg, items);
                            } else {
                                onFailure(new Exception("requese faild"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Searches live radio stations. It takes no category, so the signed map holds only q, page and
     * count, and the URL omits category_id as well.
     */
    public static void searchRadios(String keyword, int page, int pageSize, final XmlyAlbumCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        Map<String, String> params = new TreeMap<>();
        params.put("q", keyword);
        params.put("page", "" + page);
        params.put("count", "" + pageSize);

        String sig = "";
        String url = null;
        try {
            sig = signer.sign(params);
            url = String.format(
                    "https://api.ximalaya.com/search/radios?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&page=%d&count=%d&sig=%s",
                    signer.getAppKey(), signer.deviceId, 2, "com.galsaza", signer.accessToken, java.net.URLEncoder.encode(keyword, "UTF-8"), page, pageSize, sig);
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            JSONObject obj = new JSONObject(resp.body);
                            XmlyNewAlbumListItem pg = new XmlyNewAlbumListItem();
                            if (obj.has("total_page"))  pg.total_page  = obj.getInt("total_page");
                            if (obj.has("total_count")) pg.total_count = obj.getInt("total_count");
                            if (obj.has("current_page")) pg.current_page = obj.getInt("current_page");
                            // Radio search replies put their items under radios. They are parsed
                            // with parseRadioList, the same parser getRadios uses.
                            if (obj.has("radios")) {
                                JSONArray arr = obj.getJSONArray("radios");
                                List<XmlyNewZhiboStationItemInfo> items = parseRadioList(arr);
                                callback.onSuccess(pg, items);
                            } else {
                                onFailure(new Exception("requese faild"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Converts each category object in the array into an XmlyNewCategoriesListItem, copying only
     * the keys present. A null or empty array yields an empty list, never null.
     */
    private static List<XmlyNewCategoriesListItem> parseCategoryList(JSONArray arr) {
        List<XmlyNewCategoriesListItem> result = new ArrayList<>();
        // An early return for a null or empty array. The loop would also produce an empty list for
        // length 0; the null check is what matters here.
        if (arr == null || arr.length() == 0) return result;
        for (int i = 0; i < arr.length(); i++) {
            XmlyNewCategoriesListItem item = new XmlyNewCategoriesListItem();
            // Each element has its own try, so one malformed element is dropped while the rest are
            // still parsed. Fields assigned before the exception are lost with it, because add is
            // never reached.
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("id")) item.id = obj.getInt("id");
                if (obj.has("kind")) item.kind = obj.getString("kind");
                if (obj.has("category_name")) item.category_name = obj.getString("category_name");
                if (obj.has("cover_url_small")) item.cover_url_small = obj.getString("cover_url_small");
                if (obj.has("cover_url_middle")) item.cover_url_middle = obj.getString("cover_url_middle");
                if (obj.has("cover_url_large")) item.cover_url_large = obj.getString("cover_url_large");
                if (obj.has("order_num")) item.order_num = obj.getInt("order_num");
                // Only elements parsed without an exception are added, so the result can be
                // shorter than the input array.
                result.add(item);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }

    /**
     * Same per-element pattern as parseCategoryList. Tag items carry a kind, a name and three
     * cover URLs, and have no id or order field.
     */
    private static List<XmlyNewTagListItem> parseTagList(JSONArray arr) {
        List<XmlyNewTagListItem> result = new ArrayList<>();
        if (arr == null || arr.length() == 0) return result;
        for (int i = 0; i < arr.length(); i++) {
            XmlyNewTagListItem item = new XmlyNewTagListItem();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("kind")) item.kind = obj.getString("kind");
                if (obj.has("tag_name")) item.tag_name = obj.getString("tag_name");
                if (obj.has("cover_url_small")) item.cover_url_small = obj.getString("cover_url_small");
                if (obj.has("cover_url_middle")) item.cover_url_middle = obj.getString("cover_url_middle");
                if (obj.has("cover_url_large")) item.cover_url_large = obj.getString("cover_url_large");
                result.add(item);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }

    /**
     * Converts track objects into XmlyNewAlbumListDetailItem, including play URLs for several bit
     * rates and formats. Both album browsing and track search share this parser.
     */
    private static List<XmlyNewAlbumListDetailItem> parseTrackList(JSONArray arr) {
        List<XmlyNewAlbumListDetailItem> result = new ArrayList<>();
        if (arr == null || arr.length() == 0) return result;
        for (int i = 0; i < arr.length(); i++) {
            XmlyNewAlbumListDetailItem item = new XmlyNewAlbumListDetailItem();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("id")) item.id = obj.getInt("id");
                if (obj.has("kind")) item.kind = obj.getString("kind");
                if (obj.has("category_id")) item.category_id = obj.getInt("category_id");
                if (obj.has("track_title")) item.track_title = obj.getString("track_title");
                if (obj.has("track_tags")) item.track_tags = obj.getString("track_tags");
                if (obj.has("track_intro")) item.track_intro = obj.getString("track_intro");
                if (obj.has("play_count")) item.play_count = obj.getInt("play_count");
                if (obj.has("favorite_count")) item.favorite_count = obj.getInt("favorite_count");
                if (obj.has("cover_url_small")) item.cover_url_small = obj.getString("cover_url_small");
                if (obj.has("cover_url_middle")) item.cover_url_middle = obj.getString("cover_url_middle");
                if (obj.has("cover_url_large")) item.cover_url_large = obj.getString("cover_url_large");
                // The nested announcer object is flattened into three announcer fields on the
                // track item. If announcer is present but not an object, getJSONObject throws and
                // the whole track is dropped.
                if (obj.has("announcer")) {
                    JSONObject ann = obj.getJSONObject("announcer");
                    if (ann.has("id")) item.announcer_id = ann.getInt("id");
                    if (ann.has("kind")) item.announcer_kind = ann.getString("kind");
                    if (ann.has("nickname")) item.announcer_nickname = ann.getString("nickname");
                }
                // Track timestamps are read as longs, whereas parseProvinceList reads its
                // updated_at and created_at as strings.
                if (obj.has("updated_at")) item.updated_at = obj.getLong("updated_at");
                if (obj.has("created_at")) item.created_at = obj.getLong("created_at");
                if (obj.has("duration")) item.duration = obj.getInt("duration");
                if (obj.has("comment_count")) item.comment_count = obj.getInt("comment_count");
                if (obj.has("play_url_32")) item.play_url_32 = obj.getString("play_url_32");
                if (obj.has("play_url_64")) item.play_url_64 = obj.getString("play_url_64");
                if (obj.has("play_url_64_m4a")) item.play_url_64_m4a = obj.getString("play_url_64_m4a");
                if (obj.has("play_url_24_m4a")) item.play_url_24_m4a = obj.getString("play_url_24_m4a");
                if (obj.has("order_num")) item.order_num = obj.getInt("order_num");
                result.add(item);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }

    /**
     * Converts album objects into XmlyNewAlbumListHotItem for the tag listing, album search and
     * by-announcer endpoints. A missing large cover is filled from the announcer's avatar.
     */
    private static List<XmlyNewAlbumListHotItem> parseAlbumList(JSONArray arr) {
        List<XmlyNewAlbumListHotItem> result = new ArrayList<>();
        if (arr == null || arr.length() == 0) return result;
        for (int i = 0; i < arr.length(); i++) {
            XmlyNewAlbumListHotItem item = new XmlyNewAlbumListHotItem();
            try {
                JSONObject obj = arr.getJSONObject(i);
                // The JSON id is stored in albumId, not in a field named id.
                if (obj.has("id"))                  item.albumId           = obj.getInt("id");
                if (obj.has("kind"))                item.kind               = obj.getString("kind");
                if (obj.has("category_id"))         item.category_id        = obj.getInt("category_id");
                if (obj.has("album_title"))         item.album_title        = obj.getString("album_title");
                if (obj.has("album_tags"))          item.album_tags         = obj.getString("album_tags");
                if (obj.has("album_intro"))         item.album_intro        = obj.getString("album_intro");
                if (obj.has("play_count"))          item.play_count         = obj.getInt("play_count");
                if (obj.has("favorite_count"))      item.favorite_count     = obj.getInt("favorite_count");
                if (obj.has("include_track_count")) item.include_track_count = obj.getInt("include_track_count");
                if (obj.has("is_finished"))         item.is_finished        = obj.getInt("is_finished");
                if (obj.has("updated_at"))          item.updated_at         = obj.getLong("updated_at");
                if (obj.has("created_at"))          item.created_at         = obj.getLong("created_at");
                if (obj.has("cover_url_small"))     item.cover_url_small    = obj.getString("cover_url_small");
                if (obj.has("cover_url_middle"))    item.cover_url_middle   = obj.getString("cover_url_middle");
                if (obj.has("cover_url_large"))     item.cover_url_large    = obj.getString("cover_url_large");
                // fallback: 专辑封面为空时用主播头像补充
                if (StringUtils.isBlank(item.cover_url_large) && obj.has("announcer")) {
                    // Runs only when cover_url_large is still blank after the copies above. An
                    // announcer value that is not an object throws here and the album is dropped;
                    // an announcer without avatar_url leaves the cover blank.
                    JSONObject ann = obj.getJSONObject("announcer");
                    if (ann.has("avatar_url")) item.cover_url_large = ann.getString("avatar_url");
                }
                // Reached only if every access above succeeded, including the optional announcer
                // fallback.
                result.add(item);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }

    /**
     * Lists one page of live radio stations for a radio type and province code. The URL is built
     * and signed by buildLiveRadiosUrl, and stations are delivered as XmlyNewZhiboStationItemInfo
     * through the listener.
     */
    public static void getRadios(int type, int provinceCode, int page, int pageSize, final XmlyAlbumListener listener) {
        String url = buildLiveRadiosUrl(type, provinceCode, page, pageSize);

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (listener != null) listener.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            JSONObject obj = new JSONObject(resp.body);
                            XmlyNewAlbumListItem pg = new XmlyNewAlbumListItem();
                            if (obj.has("total_page"))  pg.total_page  = obj.getInt("total_page");
                            if (obj.has("total_count")) pg.total_count = obj.getInt("total_count");
                            if (obj.has("current_page")) pg.current_page = obj.getInt("current_page");

                            // The radios array is required, as in searchRadios. A reply without it
                            // goes to onFailure even when paging fields were read.
                            if (obj.has("radios")) {
                                JSONArray arr = obj.getJSONArray("radios");
                                List<XmlyNewZhiboStationItemInfo> stations = parseRadioList(arr);
                                listener.onSuccess(pg, stations);
                            } else {
                                onFailure(new Exception("requese faild"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Fetches the province list used with live radios. There are no endpoint parameters, so sign
     * gets null, as in getCategories.
     */
    public static void getProvinces(final XmlyListCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        String sig = signer.sign(null);
        String url = String.format(
                "https://api.ximalaya.com/live/provinces?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&sig=%s",
                signer.getAppKey(), 2, signer.deviceId, "com.galsaza", signer.accessToken, sig);

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            // Like categories, provinces come back as a bare JSON array, and a
                            // non-array body fails with JSONException.
                            JSONArray arr = new JSONArray(resp.body);
                            List<XmlyNewZhiboItemInfo> list = parseProvinceList(arr);
                            callback.onSuccess(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Formats epoch milliseconds as a date and time fixed to UTC+8, whatever the device time zone.
     * For example, 0 gives "1970-01-01 08:00:00".
     */
    public static String formatTimestamp(long timestamp) {
        // 时间戳格式化为 yyyy-MM-dd HH:mm:ss
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // An explicit zone makes the output independent of the device default; without this call
        // the same timestamp would print differently in other zones.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
        format.setTimeZone(timeZone);
        // java.sql.Date keeps the full millisecond value it is given, and SimpleDateFormat formats
        // that value, so the hours, minutes and seconds are still printed.
        return format.format(new Date(timestamp));
    }

    /**
     * Shared by getRadios. It signs radio_type, province_code, page and count and returns the
     * complete query URL, with the token currently held in the signer embedded.
     */
    public static String buildLiveRadiosUrl(int type, int provinceCode, int page, int pageSize) {
        // 构建直播电台请求 URL（含签名）
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        Map<String, String> params = new TreeMap<>();
        params.put("radio_type", "" + type);
        params.put("province_code", "" + provinceCode);
        params.put("page", "" + page);
        params.put("count", "" + pageSize);
        // Signing happens on every build, so a URL built earlier carries the signature and token
        // of that moment.
        String sig = signer.sign(params);
        return String.format(
                "https://api.ximalaya.com/live/radios?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&radio_type=%d&province_code=%d&page=%d&count=%d&sig=%s",
                signer.getAppKey(), 2, signer.deviceId, "com.galsaza", signer.accessToken,
                type, provinceCode, page, pageSize, sig);
    }

    /**
     * Shared by getAlbumTracks. It signs album_id, sort, page and count and returns the full
     * browse URL.
     */
    public static String buildAlbumBrowseUrl(int albumId, String order, int page, int pageSize) {
        // 构建专辑浏览请求 URL（含签名）
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        Map<String, String> params = new TreeMap<>();
        params.put("album_id", "" + albumId);
        // The order string goes into the signed map under the key sort. The URL below inserts it
        // as given, without URL encoding.
        params.put("sort", order);
        params.put("page", "" + page);
        params.put("count", "" + pageSize);
        String sig = signer.sign(params);
        // Sort comes after count in the query string but is sorted between page and album_id in
        // the map. Only the map order reaches sign.
        return String.format(
                "https://api.ximalaya.com/albums/browse?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&album_id=%d&page=%d&count=%d&sort=%s&sig=%s",
                signer.getAppKey(), 2, signer.deviceId, "com.galsaza", signer.accessToken,
                albumId, page, pageSize, order, sig);
    }

    /**
     * Builds only the announcer-specific signing map; the caller adds the common fields to the URL
     * itself. The TreeMap keeps the keys sorted for sign.
     */
    public static Map<String, String> buildAnnouncerParams(int vcategoryId, int page, int pageSize, int calcDimension) {
        // 构建主播列表签名参数
        Map<String, String> params = new TreeMap<>();
        params.put("vcategory_id", "" + vcategoryId);
        params.put("calc_dimension", "" + calcDimension);
        params.put("page", "" + page);
        params.put("count", "" + pageSize);
        return params;
    }

    /**
     * Lists one page of announcers in a vcategory. Parameters come from buildAnnouncerParams, and
     * the reply is delivered as a paging object plus XmlyNewZhuboAnnouncersItemInfo items.
     */
    public static void getAnnouncers(int vcategoryId, int page, int pageSize, int calcDimension, final XmlyAlbumCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        // Using the shared builder keeps the signed key set identical to the four query parameters
        // appended below.
        Map<String, String> params = buildAnnouncerParams(vcategoryId, page, pageSize, calcDimension);
        String sig = signer.sign(params);
        // calc_dimension sits between page and count in the URL, so the format arguments follow
        // that order: vcategoryId, page, calcDimension, pageSize.
        String url = String.format(
                "https://api.ximalaya.com/announcers/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&vcategory_id=%d&page=%d&calc_dimension=%d&count=%d&sig=%s",
                signer.getAppKey(), 2, signer.deviceId, "com.galsaza", signer.accessToken,
                vcategoryId, page, calcDimension, pageSize, sig);

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            JSONObject obj = new JSONObject(resp.body);
                            XmlyNewAlbumListItem pg = new XmlyNewAlbumListItem();
                            if (obj.has("total_page"))    pg.total_page    = obj.getInt("total_page");
                            if (obj.has("total_count"))   pg.total_count   = obj.getInt("total_count");
                            if (obj.has("current_page"))  pg.current_page  = obj.getInt("current_page");
                            // The reply's vcategory_id is stored in the paging object's
                            // category_id field, because XmlyNewAlbumListItem is reused for this
                            // endpoint.
                            if (obj.has("vcategory_id"))  pg.category_id   = obj.getInt("vcategory_id");
                            if (obj.has("announcers")) {
                                JSONArray arr = obj.getJSONArray("announcers");
                                List<XmlyNewZhuboAnnouncersItemInfo> list = parseAnnouncerList(arr);
                                callback.onSuccess(pg, list);
                            } else {
                                onFailure(new Exception("requese faild"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Lists the albums published by one announcer, identified by aid. It uses parseAlbumList, so
     * the avatar fallback for missing covers applies here too.
     */
    public static void getAlbumsByAnnouncer(int aid, int page, int pageSize, final XmlyAlbumCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        Map<String, String> params = new TreeMap<>();
        params.put("aid", "" + aid);
        params.put("page", "" + page);
        params.put("count", "" + pageSize);
        String sig = signer.sign(params);
        String url = String.format(
                "https://api.ximalaya.com/albums/by_announcer?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&aid=%d&page=%d&count=%d&sig=%s",
                signer.getAppKey(), 2, signer.deviceId, "com.galsaza", signer.accessToken,
                aid, page, pageSize, sig);

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            JSONObject obj = new JSONObject(resp.body);
                            XmlyNewAlbumListItem pg = new XmlyNewAlbumListItem();
                            if (obj.has("total_page"))   pg.total_page   = obj.getInt("total_page");
                            if (obj.has("total_count"))  pg.total_count  = obj.getInt("total_count");
                            if (obj.has("current_page")) pg.current_page = obj.getInt("current_page");
                            if (obj.has("albums")) {
                                JSONArray arr = obj.getJSONArray("albums");
                                List<XmlyNewAlbumListHotItem> items = parseAlbumList(arr);
                                callback.onSuccess(pg, items);
                            } else {
                                onFailure(new Exception("requese faild"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Fetches announcer categories. Like the other parameterless calls, it signs null and expects
     * a bare JSON array in reply.
     */
    public static void getAnnouncerCategories(final XmlyListCallback callback) {
        XmlyRequestSigner signer = XmlyRequestSigner.getInstance();
        String sig = signer.sign(null);
        String url = String.format(
                "https://api.ximalaya.com/announcers/categories?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&sig=%s",
                signer.getAppKey(), 2, signer.deviceId, "com.galsaza", signer.accessToken, sig);

        List<HttpHeader> headers = HttpHeaders.getDefaultHeaders();
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        if (callback != null) callback.onFailure(ex);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) { onFailure(new Exception("err")); return; }
                        ApiResponse resp = (ApiResponse) result;
                        try {
                            JSONArray arr = new JSONArray(resp.body);
                            List<XmlyNewZhuboItemInfo> list = parseAnnouncerCategoryList(arr);
                            callback.onSuccess(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("requese faild"));
                        }
                    }
                });
    }

    /**
     * Converts province objects into XmlyNewZhiboItemInfo. province_code is the value getRadios
     * and buildLiveRadiosUrl take as their provinceCode argument.
     */
    private static List<XmlyNewZhiboItemInfo> parseProvinceList(JSONArray arr) {
        List<XmlyNewZhiboItemInfo> result = new ArrayList<>();
        if (arr == null || arr.length() == 0) return result;
        for (int i = 0; i < arr.length(); i++) {
            XmlyNewZhiboItemInfo item = new XmlyNewZhiboItemInfo();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("id")) item.id = obj.getInt("id");
                if (obj.has("kind")) item.kind = obj.getString("kind");
                if (obj.has("province_code")) item.province_code = obj.getInt("province_code");
                if (obj.has("province_name")) item.province_name = obj.getString("province_name");
                // Here the timestamps are read with getString, not getLong as in the track, album
                // and radio parsers.
                if (obj.has("updated_at")) item.updated_at = obj.getString("updated_at");
                if (obj.has("created_at")) item.created_at = obj.getString("created_at");
                result.add(item);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }

    /**
     * Converts station objects into XmlyNewZhiboStationItemInfo, keeping both AAC and TS stream
     * URLs at the 24 and 64 rates. getRadios and searchRadios both use it.
     */
    private static List<XmlyNewZhiboStationItemInfo> parseRadioList(JSONArray arr) {
        List<XmlyNewZhiboStationItemInfo> result = new ArrayList<>();
        if (arr == null || arr.length() == 0) return result;
        for (int i = 0; i < arr.length(); i++) {
            XmlyNewZhiboStationItemInfo item = new XmlyNewZhiboStationItemInfo();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("id")) item.id = obj.getInt("id");
                if (obj.has("kind")) item.kind = obj.getString("kind");
                if (obj.has("program_name")) item.program_name = obj.getString("program_name");
                if (obj.has("radio_name")) item.radio_name = obj.getString("radio_name");
                if (obj.has("radio_desc")) item.radio_desc = obj.getString("radio_desc");
                if (obj.has("schedule_id")) item.schedule_id = obj.getInt("schedule_id");
                if (obj.has("rate24_aac_url")) item.rate24_aac_url = obj.getString("rate24_aac_url");
                if (obj.has("rate64_aac_url")) item.rate64_aac_url = obj.getString("rate64_aac_url");
                if (obj.has("rate24_ts_url")) item.rate24_ts_url = obj.getString("rate24_ts_url");
                if (obj.has("rate64_ts_url")) item.rate64_ts_url = obj.getString("rate64_ts_url");
                if (obj.has("radio_play_count")) item.radio_play_count = obj.getInt("radio_play_count");
                if (obj.has("cover_url_small")) item.cover_url_small = obj.getString("cover_url_small");
                if (obj.has("cover_url_large")) item.cover_url_large = obj.getString("cover_url_large");
                if (obj.has("updated_at")) item.updated_at = obj.getLong("updated_at");
                if (obj.has("created_at")) item.created_at = obj.getLong("created_at");
                result.add(item);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }

    /**
     * Converts announcer objects into XmlyNewZhuboAnnouncersItemInfo for getAnnouncers. It reads
     * profile text, avatar, follower and release counts, and the verification flag.
     */
    private static List<XmlyNewZhuboAnnouncersItemInfo> parseAnnouncerList(JSONArray arr) {
        List<XmlyNewZhuboAnnouncersItemInfo> result = new ArrayList<>();
        if (arr == null || arr.length() == 0) return result;
        for (int i = 0; i < arr.length(); i++) {
            XmlyNewZhuboAnnouncersItemInfo item = new XmlyNewZhuboAnnouncersItemInfo();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("id")) item.id = obj.getInt("id");
                if (obj.has("kind")) item.kind = obj.getString("kind");
                if (obj.has("vcategory_id")) item.vcategory_id = obj.getInt("vcategory_id");
                if (obj.has("nickname")) item.nickname = obj.getString("nickname");
                if (obj.has("vdesc")) item.vdesc = obj.getString("vdesc");
                if (obj.has("vsignature")) item.vsignature = obj.getString("vsignature");
                if (obj.has("avatar_url")) item.avatar_url = obj.getString("avatar_url");
                if (obj.has("announcer_position")) item.announcer_position = obj.getString("announcer_position");
                if (obj.has("follower_count")) item.follower_count = obj.getInt("follower_count");
                if (obj.has("following_count")) item.following_count = obj.getInt("following_count");
                if (obj.has("released_album_count")) item.released_album_count = obj.getInt("released_album_count");
                if (obj.has("released_track_count")) item.released_track_count = obj.getInt("released_track_count");
                // is_verified is read with getBoolean. A value the library cannot read as a
                // boolean throws, and that announcer is dropped from the list.
                if (obj.has("is_verified")) item.is_verified = obj.getBoolean("is_verified");
                result.add(item);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }

    /**
     * Converts announcer category objects into XmlyNewZhuboItemInfo. The id copied here is the
     * value getAnnouncers expects as vcategoryId.
     */
    private static List<XmlyNewZhuboItemInfo> parseAnnouncerCategoryList(JSONArray arr) {
        List<XmlyNewZhuboItemInfo> result = new ArrayList<>();
        if (arr == null || arr.length() == 0) return result;
        for (int i = 0; i < arr.length(); i++) {
            XmlyNewZhuboItemInfo item = new XmlyNewZhuboItemInfo();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("id")) item.id = obj.getInt("id");
                if (obj.has("kind")) item.kind = obj.getString("kind");
                if (obj.has("vcategory_name")) item.vcategory_name = obj.getString("vcategory_name");
                if (obj.has("order_num")) item.order_num = obj.getInt("order_num");
                result.add(item);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }
}
