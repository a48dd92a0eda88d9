/*
 * Client for the service's browse API: it keeps a shared encrypted token and runs search, login,
 * favorite listing, adding and removing against a main host. When a request or its decoding fails
 * there, it falls back once to a backup host. Login and the favorite calls start with getToken,
 * whose value in the BralaVioTokerItem singleton fills each URL's mac parameter. Replies go
 * through decodeResponse before SettingsRepository.parseItems turns them into items. fetchLinks
 * stores each non-empty decoded body in ResponseCache, keyed by the URL that answered, and
 * getFavoritesLocal reads those entries back.
 */
package app.telretia;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.database.ResponseCache;
import com.zentalia.lpmdpkit.database.bean.LPMSResponseBodyBean;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.bralavio.BralaVioBaseItem;
import com.galsaza.model.bralavio.BralaVioDirItem;
import com.galsaza.model.bralavio.BralaVioHeader;
import com.galsaza.model.bralavio.BralaVioStationItem;
import com.galsaza.model.bralavio.BralaVioTokerItem;

import app.net.retry.ApiResponse;
import app.net.retry.HttpClient2;
import app.net.retry.ResponseCallback;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;

public abstract class BralaVioService {

    public static void search(String keyword, int paging, int pageSize, boolean isBackup, BralaVioListCallback listener) {
        try {
            String pattern = BralaVioUrls.getSearchUrl(isBackup);
            // URLEncoder with UTF-8 turns a keyword such as rock music into rock+music before it
            // fills the search slot; the current token fills mac.
            String url = String.format(pattern,
                    URLEncoder.encode(keyword, "UTF-8"), BralaVioTokerItem.getInstance().getEncryptedToken(), 1, 1000);

            HttpClient2.getInstance().getAsyncWithHeaders(null, url, new ResponseCallback() {
                @Override
                public void onSuccess(Object obj) {
                    super.onSuccess(obj);
                    if (null == obj) {
                        onError(new Exception("err"));
                        return;
                    }
                    ApiResponse response = (ApiResponse) obj;
                    String json;
                    // Decoding errors take the same path as network errors, so a bad body from the
                    // main host also triggers the backup attempt.
                    try {
                        json = decodeResponse(response.body);
                    } catch (Exception e) {
                        onError(e);
                        return;
                    }
                    List<BralaVioBaseItem> list = SettingsRepository.parseItems(json);

                    if (listener != null) {
                        listener.onSuccess(list);
                    }
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    LogUtils.log("MUZO-UI", "bralaVio search error = " + e.getMessage());
                    // A failure on the main host reissues the same search with isBackup true; a
                    // failure there ends at the listener, so at most two attempts run.
                    if (isBackup) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    } else {
                        search(keyword, paging, pageSize, true, listener);
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building the URL or starting the request; these are not
            // retried on the backup host.
            listener.onError(e);
        }
    }

    /**
     * Reactive variant that always uses the backup host with no fallback. The request runs on the
     * io scheduler, while decoding and parsing run on the computation scheduler; the Observable
     * emits the parsed item list or an error.
     */
    public static Observable searchRx(String keyword) {
        String pattern = BralaVioUrls.getSearchUrl(true);
        String url = String.format(pattern,
                com.blankj.utilcode.util.EncodeUtils.urlEncode(keyword), BralaVioTokerItem.getInstance().getEncryptedToken(), 1, 1000);

        return RxHttp.get(url).asString().subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).
                map(s -> decodeResponse(s)).map(s -> {
                    return SettingsRepository.parseItems(s);
                });
    }

    public static void getToken(boolean isBackup, BralaVioCallback listener) {
        // A non-empty cached token is reused without any request; otherwise one is fetched, main
        // host first, and stored in the shared BralaVioTokerItem before onSuccess.
        if (!TextUtils.isEmpty(BralaVioTokerItem.getInstance().getEncryptedToken())) {
            listener.onSuccess();
            return;
        }
        String url = BralaVioUrls.getTokenUrl(isBackup);
        HttpClient2.getInstance().getAsyncWithHeaders(null, url, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                if (null == obj) {
                    this.onError(new Exception("null response"));
                    return;
                }
                ApiResponse response = (ApiResponse) obj;
                String result;
                try {
                    result = decodeResponse(response.body);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onError(e);
                    return;
                }
                // The token is the decoded body with both EncryptedToken tags removed, so
                // <EncryptedToken>abc</EncryptedToken> stores abc; a body without the opening tag,
                // including an empty one, counts as a failure.
                if (result.contains("<EncryptedToken>")) {
                    BralaVioTokerItem.getInstance().setEncryptedToken(result.replace("<EncryptedToken>", "").
                            replace("</EncryptedToken>", ""));
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    this.onError(new Exception("get token failed"));
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                LogUtils.log("MUZO-UI", "bralaVio getToken error = " + e.getMessage());
                if (!isBackup) {
                    getToken(true, listener);
                } else {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        });
    }

    public static void login(boolean isBackup, BralaVioListCallback listener) {
        // The token is fetched starting from the main host; isBackup only picks the host for the
        // login request that LoginCallback sends afterwards.
        getToken(false, new LoginCallback(isBackup, listener));
    }

    public static void addFavorite(long stationId, boolean isBackup, BralaVioCallback listener) {
        // Same two steps as login: token first, then AddFavoriteCallback sends the request to the
        // host chosen by isBackup.
        getToken(false, new AddFavoriteCallback(isBackup, stationId, listener));
    }

    public static void removeFavorite(long stationId, boolean isBackup, BralaVioCallback listener) {
        // RemoveFavoriteCallback follows the same token-first pattern.
        getToken(false, new RemoveFavoriteCallback(isBackup, stationId, listener));
    }

    public static void getFavorites(BralaVioPlayListCallback callback) {
        // Lists favorites with the token as mac, trying the main and then the backup URL through
        // fetchLinks. Station items are wrapped in a play list whose header points at the main
        // favorites URL.
        getToken(false, new BralaVioCallback() {
            @Override
            public void onSuccess() {
                String patternStr = BralaVioUrls.getFavoritesUrl(false);
                // %5F is a percent-encoded underscore, so sFavName reads My__Favorites, the same
                // name the remove URL uses.
                String url = patternStr + "&sFavName=My%5F%5FFavorites&mac=" + BralaVioTokerItem.getInstance().getEncryptedToken();
                String backUrl = BralaVioUrls.getFavoritesUrl(true) + "&sFavName=My%5F%5FFavorites&mac=" + BralaVioTokerItem.getInstance().getEncryptedToken();

                fetchLinks(url, backUrl, false, new BralaVioListCallback() {
                    @Override
                    public void onSuccess(List<BralaVioBaseItem> list) {
                        LPPlayMusicList item = new LPPlayMusicList();
                        item.setAccount(BralaVioTokerItem.getInstance().getAccount());
                        BralaVioHeader header = new BralaVioHeader();
                        header.setHeadId("bralaVio My Favorites");
                        header.setHeadTitle("bralaVio My Favorites");
                        header.setMediaSource("bralaVio");
                        header.setMediaType("SONGLIST-LOCAL");
                        header.setSearchUrl(url);
                        header.setHeadType(4);

                        // The father item keeps the main and backup favorites URLs without the
                        // name or mac parameters.
                        BralaVioDirItem dirItem = new BralaVioDirItem();
                        dirItem.Title = "Favorites";
                        dirItem.UrlDir = BralaVioUrls.getFavoritesUrl(false);
                        dirItem.UrlDirBackUp = BralaVioUrls.getFavoritesUrl(true);
                        dirItem.ItemType = "Dir";
                        header.setFatherItem(dirItem);
                        item.setHeader(header);

                        // Only BralaVioStationItem entries are kept and other item kinds are
                        // dropped; a null or empty list yields an empty play list.
                        List musicList = new ArrayList<>();
                        if (null != list && !list.isEmpty()) {
                            for (BralaVioBaseItem item1 : list) {
                                if (item1 instanceof BralaVioStationItem) {
                                    BralaVioStationItem st = (BralaVioStationItem) item1;
                                    musicList.add(st.covert2PlayItem());
                                }
                            }
                        }
                        item.setList(musicList);
                        if (null != callback) {
                            callback.onSuccess(item);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callback.onError(new Exception(throwable));
                    }
                });

            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(new Exception(throwable));
            }
        });
    }

    /**
     * 获取本地收藏列表
     */
    public static LPPlayMusicList getFavoritesLocal() {
        String patternStr = BralaVioUrls.getFavoritesUrl(false);
        String url = patternStr + "&sFavName=My%5F%5FFavorites&mac=" + BralaVioTokerItem.getInstance().getEncryptedToken();
        String backUrl = BralaVioUrls.getFavoritesUrl(true) + "&sFavName=My%5F%5FFavorites&mac=" + BralaVioTokerItem.getInstance().getEncryptedToken();
        // The cache key must match what fetchLinks stored, so both URLs are rebuilt with the
        // current token; if the token has changed since the fetch, both lookups miss.
        LPMSResponseBodyBean responseBody = ResponseCache.getInstance().query(url);
        if (null == responseBody) {
            responseBody = ResponseCache.getInstance().query(backUrl);
        }
        String cachedResponse = "";
        if (null != responseBody) {
            cachedResponse = responseBody.getResult();
        }
        // Returns null when neither entry exists or the cached result is empty. Unlike
        // getFavorites, the header is a plain LPPlayHeader with no father item.
        if (!TextUtils.isEmpty(cachedResponse)) {
            List<BralaVioBaseItem> list = SettingsRepository.parseItems(cachedResponse);
            LPPlayMusicList item = new LPPlayMusicList();
            item.setAccount(BralaVioTokerItem.getInstance().getAccount());
            LPPlayHeader header = new LPPlayHeader();
            header.setHeadId("bralaVio My Favorites");
            header.setHeadTitle("bralaVio My Favorites");
            header.setMediaSource("bralaVio");
            header.setMediaType("SONGLIST-LOCAL");
            header.setSearchUrl(url);
            header.setHeadType(4);
            item.setHeader(header);

            // Same station-only filtering as getFavorites.
            List musicList = new ArrayList<>();
            if (null != list && !list.isEmpty()) {
                for (BralaVioBaseItem item1 : list) {
                    if (item1 instanceof BralaVioStationItem) {
                        BralaVioStationItem st = (BralaVioStationItem) item1;
                        musicList.add(st.covert2PlayItem());
                    }
                }
            }
            item.setList(musicList);
            return item;
        } else {
            return null;
        }
    }

    // Re-encodes the body as UTF-8, dropping 4-byte characters
    static String decodeResponse(String body) throws UnsupportedEncodingException {
        // Blank input returns an empty string, so getToken treats it as a failed token and
        // fetchLinks skips caching it.
        if (StringUtils.isBlank(body)) {
            return "";
        }
        byte[] bodyArray = body.getBytes("UTF-8");
        // Sized to the whole input, since the output can only be as long or shorter.
        ByteBuffer buff = ByteBuffer.allocate(bodyArray.length);
        // The lead byte's high bits give the sequence length: 0xxxxxxx is one byte, 110xxxxx two,
        // 1110xxxx three, and 1111xxxx is skipped as four bytes without copying. For example, a, é
        // and an emoji give bytes 61, C3 A9 and four bytes from F0; the result is 61 C3 A9, which
        // decodes to aé.
        for (int i = 0; i < bodyArray.length; ) {
            if ((bodyArray[i] & (-128)) == 0) {
                buff.put(bodyArray[i++]);
            } else if ((bodyArray[i] & 0xE0) == 0xC0) {
                buff.put(bodyArray, i, 2);
                i += 2;
            } else if ((bodyArray[i] & 0xF0) == 0xE0) {
                buff.put(bodyArray, i, 3);
                i += 3;
            } else if ((bodyArray[i] & 0xF0) == 0xF0) {
                i += 4;
            }
        }
        ((Buffer) buff).flip();
        return new String(buff.array(), 0, buff.limit(), "utf-8");
    }

    public static void fetchLinks(final String url, final String backupUrl, final boolean isBackup, BralaVioListCallback listener) {
        // Requests url, or backupUrl when isBackup is true. A failure on url retries once with
        // backupUrl; a failure on backupUrl goes to the listener.
        LogUtils.log("MUZO-UI", "bralaVio getLinks url = " + (isBackup ? backupUrl : url));
        HttpClient2.getInstance().getAsyncWithHeaders(null, isBackup ? backupUrl : url, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                if (null == obj) {
                    this.onError(new Exception("null response"));
                    return;
                }
                ApiResponse response = (ApiResponse) obj;
                String result;
                try {
                    result = decodeResponse(response.body);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onError(e);
                    return;
                }
                if (!TextUtils.isEmpty(result)) {
                    // The key is whichever URL answered, which is why getFavoritesLocal checks
                    // both.
                    ResponseCache.getInstance().insert("bralaVio", isBackup ? backupUrl : url, result);
                }
                // An empty decoded body is not cached, but it is still parsed and passed on as a
                // success.
                List<BralaVioBaseItem> list = SettingsRepository.parseItems(result);
                if (listener != null) {
                    listener.onSuccess(list);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                LogUtils.log("MUZO-UI", "bralaVio getLinks error = " + e.getMessage());
                if (isBackup) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                } else {
                    fetchLinks(url, backupUrl, true, listener);
                }
            }
        });
    }

}
