/*
 * Builds signed GET URLs for the QQ FM API and fetches album shows, categories and category albums
 * asynchronously. Each request fills a parameter map, renders it with buildQueryString, appends
 * the signature QqfmUtil computes over the same map, and sends the URL with the default headers
 * through HttpClient2. Every response handler turns a null response, an unparsable body or a
 * nonzero ret into a call to its own onFailure, which logs and forwards to the ListResultCallback;
 * only ret 0 reaches onSuccess with the result's list.
 */
package app.lanbetro;

import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumListResult;
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumShowListResult;
import com.galsaza.view.pagesmsccontent.qqfm.model.CategoryListResult;

import app.net.retry.ApiResponse;
import app.net.retry.HttpClient2;
import app.net.retry.HttpHeaders;
import app.net.retry.ResponseCallback;

import logging.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class QqfmApi {
    static String tag = "qqfm";

    public static void getAlbumShowList(String albumId, int pagination_cursor, int pagination_size,
                                        ListResultCallback callback) {
        Map map = new HashMap();
        map.put("appid", "YOUR_QQFM_APP_ID");
        map.put("album_id", albumId);
        map.put("pagination_cursor", String.valueOf(pagination_cursor));
        // The cap is applied before the size goes into the map, so the sent and signed values
        // agree; for example 50 becomes 30.
        if (pagination_size > 30) {
            pagination_size = 30;
        }
        map.put("pagination_size", String.valueOf(pagination_size));
        String method = "/v1/detail/get_album_show_list";
        // Query and signature are both built from the map here, so every parameter must be added
        // before this call; generateSignature sorts keys itself, so the HashMap order of the query
        // does not affect it.
        String fullUrl = String.format("%s%s?%s&sig=%s", new Object[]{
                "http://api.fm.qq.com",
                method,
                buildQueryString(map),
                QqfmUtil.getInstance().generateSignature(method, map) });

        List headers = HttpHeaders.defaultHeaders();

        HttpClient2.getInstance().getAsyncWithHeaders(headers, fullUrl, new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                Logger2.log(tag, "getAlbumShowList --> onFailure(): " + error.getMessage());
                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onResponse(Object response) {
                if (response == null) {
                    // Sending every failure through this handler's own onFailure gives each path
                    // the same log line and null check on callback.
                    onFailure(new Exception("response == null"));
                } else {
                    // The response is cast to ApiResponse; another type would throw
                    // ClassCastException.
                    ApiResponse mAPIResponse = (ApiResponse) response;

                    String body = mAPIResponse.body;
                    Logger2.log(app.lanbetro.QqfmApi.tag, "getAlbumShowList --> onSuccess(): body " + body);

                    //解析
                    AlbumShowListResult result = GsonUtil.parseJsonToBean2(body,
                            AlbumShowListResult.class);

                    // If the body does not parse into a result, it is reported through onFailure.
                    if (result != null) {
                        // Only ret 0 counts as success; any other code is reported as a generic
                        // server error that does not carry the code.
                        if (result.getRet() == 0) {
                            if (callback != null) {
                                callback.onSuccess(result.getShow_list());
                            }
                        } else {
                            onFailure(new Exception("server return error"));
                        }
                    } else {
                        onFailure(new Exception("response parse error"));
                    }
                }
            }
        });

    }

    /**
     * Builds the same signed URL as getAlbumShowList without sending it; it does not cap
     * pagination_size, so 50 stays 50.
     */
    public static String buildAlbumShowListUrl(String albumId, int pagination_cursor, int pagination_size) {
        Map map = new HashMap();
        map.put("appid", "YOUR_QQFM_APP_ID");
        map.put("album_id", albumId);
        map.put("pagination_cursor", String.valueOf(pagination_cursor));
        map.put("pagination_size", String.valueOf(pagination_size));
        String method = "/v1/detail/get_album_show_list";
        String fullUrl = String.format("%s%s?%s&sig=%s", new Object[]{
                "http://api.fm.qq.com",
                method,
                buildQueryString(map),
                QqfmUtil.getInstance().generateSignature(method, map) });
        return fullUrl;
    }

    /**
     * Same request and response flow as getCategoryList's siblings, handing
     * result.getCategoryList() to onSuccess.
     */
    public static void getCategoryList(String categoryId, final ListResultCallback callback) {
        Map params = new HashMap();
        params.put("appid","YOUR_QQFM_APP_ID");
        params.put("category_id",categoryId);
        String method = "/v1/category/get_category_list";
        String fullUrl = String.format("%s%s?%s&sig=%s",
                new Object[]{"http://api.fm.qq.com", method,
                        buildQueryString(params), QqfmUtil.getInstance().generateSignature(method, params)});
        List headers = HttpHeaders.defaultHeaders();

        HttpClient2.getInstance().getAsyncWithHeaders(headers, fullUrl, new ResponseCallback() {
            public void onFailure(Exception error) {
                Logger2.log(app.lanbetro.QqfmApi.tag, "getCategoryList --> onFailure(): " + error.getMessage());
                if(callback != null) {
                    callback.onFailure(error);
                }

            }

            public void onResponse(Object response) {
                if(response == null) {
                    this.onFailure(new Exception("response == null"));
                } else {
                    String body = ((ApiResponse)response).body;
                    Logger2.log(app.lanbetro.QqfmApi.tag, "getCategoryList --> onSuccess(): body " + body);
                    CategoryListResult result = GsonUtil.parseJsonToBean2(body, CategoryListResult.class);
                    if(result != null) {
                        if(result.getRet() == 0) {
                            if(callback != null) {
                                List<CategoryListResult.CategoryListBean> list = result.getCategoryList();
                                callback.onSuccess(list);
                            }
                        } else {
                            this.onFailure(new Exception("server return error"));
                        }
                    } else {
                        this.onFailure(new Exception("response parse error"));
                    }

                }
            }
        });
    }

        /**
         * Cursor and size are fixed at 0 and 30, so callers cannot page through the albums with
         * this method.
         */
        public static void getAlbumList(String categoryId, final ListResultCallback callback) {
        Map params = new HashMap();
        params.put("appid","YOUR_QQFM_APP_ID");
        params.put("category_id", categoryId);
        params.put("pagination_cursor", String.valueOf(0));
        params.put("pagination_size", String.valueOf(30));

        String method = "/v1/category/get_album_list";
        String fullUrl = String.format("%s%s?%s&sig=%s", new Object[]{"http://api.fm.qq.com", method, buildQueryString(params), QqfmUtil.getInstance().generateSignature(method, params)});
        List headers = HttpHeaders.defaultHeaders();

        HttpClient2.getInstance().getAsyncWithHeaders(headers, fullUrl, new ResponseCallback() {
            public void onFailure(Exception error) {
                Logger2.log(app.lanbetro.QqfmApi.tag, "getAlbumList --> onFailure(): " + error.getMessage());
                if(callback != null) {
                    callback.onFailure(error);
                }

            }

            public void onResponse(Object response) {
                if(response == null) {
                    this.onFailure(new Exception("response == null"));
                } else {
                    String body = ((ApiResponse)response).body;
                    Logger2.log(app.lanbetro.QqfmApi.tag, "getAlbumList --> onSuccess(): body " + body);
                    AlbumListResult result = GsonUtil.parseJsonToBean2(body, AlbumListResult.class);
                    if(result != null) {
                        if(result.getRet() == 0) {
                            if(callback != null) {
                                callback.onSuccess(result.getAlbum_list());
                            }
                        } else {
                            this.onFailure(new Exception("server return error"));
                        }
                    } else {
                        this.onFailure(new Exception("response parse error"));
                    }

                }
            }
        });
    }

    /**
     * Joins key=value pairs with & in the map's iteration order, writing keys and values as they
     * are; for a HashMap {a=1, b=2} the result may be a=1&b=2 or b=2&a=1.
     */
    public static String buildQueryString(Map params) {
        StringBuilder sb = new StringBuilder();

        Entry entry;
        for(Iterator iterator = params.entrySet().iterator(); iterator.hasNext(); sb.append("&")) {
            entry = (Entry)iterator.next();
            sb.append((String)entry.getKey());
            sb.append("=");
            sb.append((String)entry.getValue());
        }

        // The loop's update appends & after every pair, so this drops the trailing one; an empty
        // map appended nothing and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
