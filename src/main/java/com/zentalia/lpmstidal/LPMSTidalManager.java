/*
 * Singleton facade over the Tidal web API. It turns JSON responses into LPPlayMusicList objects
 * for the player and sends playlist and favorite edits. Reads go through fetchData, which looks up
 * a per-user response cache keyed by user id plus URL, sends the cached ETag as If-None-Match, and
 * on 2xx or 304 saves and delivers the body. Writes go through postRequest and deleteRequest.
 * Those three helpers first obtain an access token from TidalSession and then run a blocking
 * OkHttp call inside a TaskExecutor task. Paged loaders call themselves again from inside their
 * callbacks, and detail screens start several requests that each report to one shared result
 * holder through setResultByType with a section number. initialize must run first, because the
 * context, session provider and auth manager are set only there.
 */
package com.zentalia.lpmstidal;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.database.ResponseCache;
import com.zentalia.lpmdpkit.database.bean.LPMSResponseBodyBean;
import com.zentalia.lpmdpkit.utils.AuthLauncher;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmdpkit.utils.TaskExecutor;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmstidal.bean.TidalAlbumDetailResult;
import com.zentalia.lpmstidal.bean.TidalArtistBio;
import com.zentalia.lpmstidal.bean.TidalArtistDetailResult;
import com.zentalia.lpmstidal.bean.TidalFavoriteResult;
import com.zentalia.lpmstidal.bean.TidalMultipleData;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidal.bean.TidalPlayList;
import com.zentalia.lpmstidal.bean.TidalSearchResult;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import session.AudioSettings;
import session.TidalSession;

import strings.MusicBridge;

import app.tidal.TidalCancelableCallback;
import app.tidal.TidalFavoriteCallback;
import app.tidal.TidalListCallback;
import app.tidal.TidalMusicListCallback;
import app.tidal.TidalPairCallback;
import app.tidal.TidalStringCallback;

import app.tidal2.HttpClientProvider;
import app.tidal2.SortOrderPrefs;
import app.tidal2.TidalUrls;

public class LPMSTidalManager {
    /**
     * Set only by initialize. getString returns empty, getPreferences returns null and
     * resolveString falls back to the resource name while this is still null.
     */
    private Context context;
    /**
     * Set by initialize; getProviderId returns an empty string while it is null.
     */
    private MusicBridge sessionProvider;
    /**
     * Created and registered with AuthLauncher in initialize; authorize hands its callback to this
     * object, so authorize needs initialize to have run.
     */
    private AudioSettings authManager;
    /**
     * Written by setFree from outside and logged each time isFree reads it.
     */
    private boolean free;
    /**
     * When true, buildPlayMusicList drops track items whose streaming is not allowed.
     */
    private boolean offlineOnly;
    private boolean playable;
    /**
     * Defaults to false, so isStreamingAvailable stays false until setStreamingEnabled(true) is
     * called.
     */
    private boolean streamingEnabled;
    private boolean explicitAllowed;
    private boolean subscribed;
    /**
     * Raw list whose elements are cast to String in hasHiRes. Null or empty makes getQualityName
     * return the bare number and makes hasHiRes false.
     */
    private List audioQualities;
    /**
     * Raw list of audio mode names read by hasAtmos. Each element must be a String or the cast in
     * the loop throws.
     */
    private List audioModes;
    private boolean supportsTidal221;
    private boolean supportsTidal23;
    private boolean supportsServiceVersion12;
    private boolean oldFirmware;
    private boolean loggedIn;

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile LPMSTidalManager instance = null;

    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private LPMSTidalManager() {
    }

    /**
     * 加载全部歌单的全部歌曲
     *
     * @param oldTidalPlayItem 传入的歌单代表的itemData
     * @param postData         传入了就是添加或者删除，不传就是加载
     * @param accumulatedList  加载的歌单  第一次加载传入null
     * @param totalListSize    已经加载的个数  第一次加载传入0
     */
    private void loadPlaylistPages(TidalPlayItem oldTidalPlayItem, String postData, LPPlayMusicList accumulatedList, int totalListSize, TidalListCallback tidalListCallback) {
        // Stop test: once the header's total track count is at most the offset reached, the
        // accumulated list is delivered as a one-element list. On the first call accumulatedList
        // is null, so this lookup throws and the catch lets execution fall through to fetch the
        // first page. A non-numeric total falls through the same way.
        try {
            if (Integer.parseInt(accumulatedList.getHeader().getTotalTracks()) <= totalListSize) {
                if (tidalListCallback != null) {
                    tidalListCallback.onSuccess(Collections.singletonList(accumulatedList));
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // totalListSize is the next-page offset reported by the previous page, not the number of
        // items held. A non-empty postData marks an add or remove, which makes buildPageUrl use
        // the user's own playlists only.
        final String url = buildPageUrl(oldTidalPlayItem, totalListSize, !TextUtils.isEmpty(postData));
        // buildPageUrl returns an empty string for a null item. Whatever was collected is still
        // delivered as success, and only a first call with nothing collected reports an error.
        if (TextUtils.isEmpty(url)) {
            if (tidalListCallback != null) {
                if (accumulatedList != null) {
                    tidalListCallback.onSuccess(Collections.singletonList(accumulatedList));
                } else {
                    tidalListCallback.onError(new Exception("null url"));
                }
            }
            return;
        }
        fetchData(url, new TidalPairCallback() {
            @Override
            public void onResult(String result, String eTagResult) {
                // The parent item's layout type is passed along so the page's items take the
                // layout of the screen that opened them.
                TidalPlayList tidalPlayList = JsonUtils.fromJson(result, TidalPlayList.class);
                if (tidalPlayList != null) {
                    final LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(oldTidalPlayItem, oldTidalPlayItem.getLayoutType(), url);
                    if (musicList != null) {
                        // The offset stays 0 when the header is not a TidalPlayHeader, because no
                        // next-page offset can be read.
                        int offset = 0;
                        TidalPlayHeader tidalPlayHeader = null;
                        if (musicList.getHeader() instanceof TidalPlayHeader) {
                            tidalPlayHeader = (TidalPlayHeader) musicList.getHeader();
                            offset = tidalPlayHeader.getNextPageOffset();
                        }
                        // The first page becomes the accumulator that is finally delivered, so
                        // postData is attached to its header and not to later pages. Example: the
                        // server reports next offsets 50, 100, 150 and a total of 120. Three
                        // fetches happen, and the check 120 <= 150 ends the walk.
                        if (accumulatedList == null) {
                            if (tidalPlayHeader != null) {
                                tidalPlayHeader.setAddToPlaylistTrackIds(postData);
                            }
                            //如果第一次从网络加载歌单的话，只能加载50首
                            loadPlaylistPages(oldTidalPlayItem, postData, musicList, offset, tidalListCallback);
                            return;
                        }
                        // Later pages are appended into the first page's list. An empty page falls
                        // through to onError below, which ends the walk but still delivers what
                        // was collected.
                        if (musicList.getList() != null && !musicList.getList().isEmpty() && accumulatedList.getList() != null) {
                            accumulatedList.getList().addAll(musicList.getList());
                            loadPlaylistPages(oldTidalPlayItem, postData, accumulatedList, offset, tidalListCallback);
                            return;
                        }
                    }
                }
                // Reached on unparseable JSON, a null conversion or an empty page. Calling this
                // callback's own onError turns that into success with the partial list when one
                // exists.
                onError(new Exception("request error = " + result));
            }

            @Override
            public void onError(Exception exception) {
                if (tidalListCallback != null) {
                    if (accumulatedList != null) {
                        tidalListCallback.onSuccess(Collections.singletonList(accumulatedList));
                    } else {
                        tidalListCallback.onError(exception);
                    }
                }
            }
        });

    }

    /**
     * Maps myMusicType to a paged URL of 50 items from totalListSize. Type 1 (playlists) uses a
     * stored filter index: 1 gives own playlists only, 0 gives own plus favorited, and any other
     * value gives the base URL with the stored playlist sort order. Types 2, 3 and 5 read the
     * albums, artists or tracks sort-order key, and any other type passes an empty key to
     * getSortOrderName. A null item yields an empty string.
     */
    private String buildPageUrl(TidalPlayItem t, int totalListSize, boolean isModify) {
        String sort = "";
        if (t != null) {
            if (t.getMyMusicType() == 1) {
                //如果是添加或者删除歌曲到歌单 那么就只要我的歌单
                int filterIndex = isModify ? 1 : SortOrderPrefs.getSortIndex("tidal_my_music_playlist_filter");
                if (filterIndex == 1) {
                    sort = TidalUrls.myPlaylistsUrl(totalListSize, 50);
                } else if (filterIndex == 0) {
                    sort = TidalUrls.myPlaylistsAndFavoritesUrl(totalListSize, 50);
                } else {
                    sort = SortOrderPrefs.getSortOrderName("tidal_my_music_playlist_order");
                    sort = TidalUrls.appendSortParams(t.getBaseUrl(), sort, totalListSize, 50);
                }
            } else {
                if (t.getMyMusicType() == 2) {
                    sort = "tidal_my_music_albums_order";
                } else if (t.getMyMusicType() == 3) {
                    sort = "tidal_my_music_artists_order";
                } else if (t.getMyMusicType() == 5) {
                    sort = "tidal_my_music_tracks_order";
                }
                sort = TidalUrls.appendSortParams(t.getBaseUrl(), SortOrderPrefs.getSortOrderName(sort), totalListSize, 50);
            }
        }
        return sort;
    }

    /**
     * Looks up a string resource by name through getIdentifier. It uses contextOverride when
     * given, else the stored context. An unknown name gives id 0, and getString(0) throws, as does
     * a null context. In every failing case the name itself is returned, so a title shows its key
     * text instead of crashing.
     */
    private String resolveString(Context contextOverride, String name) {
        try {
            Context ctx = contextOverride != null ? contextOverride : this.context;
            return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * 加载全部歌单的全部歌曲 数据库加载
     * 添加类加载
     * 数据库如果缓存过歌单，直接返回给前端
     */
    private void loadCachedPlaylist(TidalPlayItem tidalPlayItem, String postData, TidalListCallback tidalListCallback) {
        // Starts the cache-only page walk at offset 0 with no accumulated list; no network request
        // is made on this path.
        loadCachedPages(tidalPlayItem, postData, null, 0, tidalListCallback);
    }

    /**
     * Form-encoded POST for edits. It obtains a token, optionally adds the session id header and
     * an If-None-Match header, and runs the call synchronously inside a TaskExecutor task. On 2xx
     * it reports the body and the response ETag. Any other status or an exception goes to onError
     * with the body and the code or the message. Unlike fetchData, it neither reads nor writes the
     * response cache.
     */
    private void postRequest(String url, String postData, String ifNoneMatch, boolean addTidalSessionId, TidalPairCallback tidalPairCallback) {
        LogUtils.debug("LPMSTidal", "post url = " + url);
        TidalSession.getAccessToken(new TidalStringCallback() {
            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                LogUtils.error("LPMSTidal", "post  error = " + exception.getMessage());
                if (tidalPairCallback != null) {
                    tidalPairCallback.onError(exception);
                }
            }

            @Override
            public void onSuccess(String token) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String result = "";
                        // An empty token aborts before any request is built.
                        if (TextUtils.isEmpty(token)) {
                            if (tidalPairCallback != null) {
                                tidalPairCallback.onError(new Exception("token is null..."));
                            }
                            return;
                        }
                        try {
                            String sessionId = "";
                            // When the session id header is required but the session id is empty,
                            // the request is abandoned with an exception that has an empty
                            // message.
                            if (addTidalSessionId) {
                                sessionId = TidalSession.getSessionId(TidalSession.getUserInfo());
                                //sessionId不能为空
                                if (TextUtils.isEmpty(sessionId)) {
                                    if (tidalPairCallback != null) {
                                        tidalPairCallback.onError(new Exception(""));
                                    }
                                    return;
                                }
                            }
                            Request.Builder builder = new Request.Builder().url(url).addHeader("Authorization", "Bearer " + token);
                            if (addTidalSessionId)
                                builder.addHeader("X-Tidal-SessionId", sessionId);

                            // The header is added only for a non-empty value; createPlaylist and
                            // addToFavorites pass an empty string, so their posts are
                            // unconditional.
                            if (!TextUtils.isEmpty(ifNoneMatch)) {
                                builder.addHeader("If-None-Match", ifNoneMatch);
                            }
                            // postData is sent as given, so callers must URL-encode their values
                            // first, as every caller in this class does.
                            final Request request = builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), postData)).build();
                            OkHttpClient client = HttpClientProvider.getInstance().getClient();
                            // newBuilder().build() makes a client with the same configuration as
                            // the shared one.
                            client = client.newBuilder().build();
                            Response response = client.newCall(request).execute();
                            ResponseBody body = response.body();
                            if (body != null) {
                                // string() reads the whole body into memory, and the body is
                                // closed right after so the connection can be released.
                                result = body.string();
                                body.close();
                            }
                            LogUtils.debug("LPMSTidal", "post = " + result);
                            // The ETag of a successful edit is handed back so the caller can send
                            // it as If-None-Match on its next edit of the same playlist.
                            if (response.isSuccessful()) {
                                String eTagResult;
                                Headers headers;
                                if (tidalPairCallback != null) {
                                    headers = response.headers();
                                    eTagResult = headers.get("ETag");
                                    tidalPairCallback.onResult(result, eTagResult);
                                }
                                return; // 成功
                            }
                            // Example: a 412 reply with body "x" gives the message "x error code =
                            // 412".
                            result += " error code = " + response.code();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception text is appended to whatever body was read before the
                            // failure.
                            result += e.getMessage();
                        }
                        if (tidalPairCallback != null) {
                            tidalPairCallback.onError(new Exception(result));
                        }
                    }
                });


            }
        });
    }

    /**
     * Same flow as postRequest, but as a DELETE without a body. It is used to remove favorites,
     * single playlist items and whole playlists, and it also skips the response cache.
     */
    private void deleteRequest(String url, String ifNoneMatch, boolean addTidalSessionId, TidalPairCallback tidalPairCallback) {
        LogUtils.debug("LPMSTidal", "delete url = " + url);
        TidalSession.getAccessToken(new TidalStringCallback() {
            @Override
            public void onError(Exception exception) {
                LogUtils.error("LPMSTidal", "delete  error = " + exception.getMessage());
                exception.printStackTrace();
                if (tidalPairCallback != null) {
                    tidalPairCallback.onError(exception);
                }
            }

            @Override
            public void onSuccess(String token) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String result = "";
                        if (TextUtils.isEmpty(token)) {
                            if (tidalPairCallback != null) {
                                tidalPairCallback.onError(new Exception("token is null..."));
                            }
                            return;
                        }
                        try {
                            String sessionId = "";
                            if (addTidalSessionId) {
                                sessionId = TidalSession.getSessionId(TidalSession.getUserInfo());
                                // Logs only whether the session id is empty and masks its value.
                                Log.e("LPMSTidal", "session id = " + (TextUtils.isEmpty(sessionId) ? "empty" : "***"));
                                //sessionId不能为空
                                if (TextUtils.isEmpty(sessionId)) {
                                    if (tidalPairCallback != null) {
                                        tidalPairCallback.onError(new Exception(""));
                                    }
                                    return;
                                }
                            }
                            Request.Builder builder = new Request.Builder().url(url).delete().addHeader("Authorization", "Bearer " + token);
                            if (addTidalSessionId)
                                builder.addHeader("X-Tidal-SessionId", sessionId);

                            if (!TextUtils.isEmpty(ifNoneMatch)) {
                                builder.addHeader("If-None-Match", ifNoneMatch);
                            }
                            final Request request = builder.build();
                            OkHttpClient client = HttpClientProvider.getInstance().getClient();
                            client = client.newBuilder().build();
                            Response response = client.newCall(request).execute();
                            ResponseBody body = response.body();
                            if (body != null) {
                                result = body.string();
                                body.close();
                            }
                            LogUtils.debug("LPMSTidal", "delete = " + result);
                            if (response.isSuccessful()) {
                                String eTagResult;
                                Headers headers;
                                if (tidalPairCallback != null) {
                                    headers = response.headers();
                                    eTagResult = headers.get("ETag");
                                    tidalPairCallback.onResult(result, eTagResult);
                                }
                                return; // 成功
                            }
                            result += " error code = " + response.code();
                        } catch (Exception e) {
                            e.printStackTrace();
                            result += e.getMessage();
                        }
                        if (tidalPairCallback != null) {
                            tidalPairCallback.onError(new Exception(result));
                        }
                    }
                });


            }
        });
    }

    /**
     * Pages through an album's tracks 50 at a time, using the number of tracks already held as the
     * offset. It calls itself from the fetch callback until the list size reaches the header's
     * total. Like the playlist loader, a failure after the first page still delivers the collected
     * tracks as success.
     */
    private void loadRemainingTracks(TidalPlayItem oldTidalPlayItem, LPPlayMusicList accumulatedList, TidalListCallback tidalListCallback) {
        int totalListSize = 0;
        try {
            // Example with a total of 75. The first call has a null list, so the size lookup
            // throws and the offset stays 0. Page one returns 50, and 75 > 50 leads to a fetch at
            // offset 50. That page returns 25 more, and 75 <= 75 delivers the list.
            totalListSize = accumulatedList.getList().size();
            if (Integer.parseInt(accumulatedList.getHeader().getTotalTracks()) <= accumulatedList.getList().size()) {
                if (tidalListCallback != null) {
                    tidalListCallback.onSuccess(Collections.singletonList(accumulatedList));
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The item's track id is used here as the album id.
        final String url = TidalUrls.albumTracksUrl(oldTidalPlayItem.getTrackId(), totalListSize, 50);
        fetchData(url, new TidalPairCallback() {
            @Override
            public void onResult(String result, String eTagResult) {
                TidalPlayList tidalPlayList = JsonUtils.fromJson(result, TidalPlayList.class);
                if (tidalPlayList != null) {
                    // Album track pages are converted with the fixed intact layout, not the parent
                    // item's layout.
                    final LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(oldTidalPlayItem, "intact", url);
                    if (musicList.getList() != null && !musicList.getList().isEmpty()) {
                        if (accumulatedList == null) {
                            //如果第一次从网络加载列表的话，只能加载50首
                            loadRemainingTracks(oldTidalPlayItem, musicList, tidalListCallback);
                            return;
                        }
                        if (accumulatedList.getList() != null) {
                            accumulatedList.getList().addAll(musicList.getList());
                            loadRemainingTracks(oldTidalPlayItem, accumulatedList, tidalListCallback);
                            return;
                        }
                    }
                }
                // An unparseable or empty page ends the walk; the onError below turns that into
                // success when tracks were already collected.
                onError(new Exception(" error = " + result));
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                if (tidalListCallback != null) {
                    if (accumulatedList != null) {
                        tidalListCallback.onSuccess(Collections.singletonList(accumulatedList));
                    } else {
                        tidalListCallback.onError(exception);
                    }
                }
            }
        });
    }


    /**
     * Double-checked locking: the unsynchronized read avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two threads from both constructing one.
     */
    public static LPMSTidalManager getInstance() {
        if (instance == null) {
            synchronized (LPMSTidalManager.class) {
                if (instance == null) {
                    instance = new LPMSTidalManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cache-only twin of loadPlaylistPages, with the same stop test and offset handling. Each page
     * comes from ResponseCache, and recursion here is synchronous. A missing or unparseable cached
     * page ends the walk. When no first page was cached, the callback is not called at all.
     */
    private void loadCachedPages(TidalPlayItem oldTidalPlayItem, String postData, LPPlayMusicList accumulatedList, int totalListSize, TidalListCallback tidalListCallback) {
        try {
            if (Integer.parseInt(accumulatedList.getHeader().getTotalTracks()) <= totalListSize) {
                if (tidalListCallback != null) {
                    tidalListCallback.onSuccess(Collections.singletonList(accumulatedList));
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = buildPageUrl(oldTidalPlayItem, totalListSize, !TextUtils.isEmpty(postData));
        // The key is user id plus page URL, the same key fetchData saves under. Only pages fetched
        // earlier at the same offset, filter and sort order are found.
        final LPMSResponseBodyBean lpmsResponseBodyBean = ResponseCache.getInstance().query(getAccount().getUserId() + url);
        if (lpmsResponseBodyBean != null) {
            TidalPlayList tidalPlayList = JsonUtils.fromJson(lpmsResponseBodyBean.getResult(), TidalPlayList.class);
            if (tidalPlayList != null) {
                final LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(oldTidalPlayItem, oldTidalPlayItem.getLayoutType(), url);
                if (musicList != null) {
                    int offset = 0;
                    TidalPlayHeader tidalPlayHeader = null;
                    if (musicList.getHeader() instanceof TidalPlayHeader) {
                        tidalPlayHeader = (TidalPlayHeader) musicList.getHeader();
                        offset = tidalPlayHeader.getNextPageOffset();
                    }
                    if (accumulatedList == null) {
                        if (tidalPlayHeader != null) {
                            tidalPlayHeader.setAddToPlaylistTrackIds(postData);
                        }
                        loadCachedPages(oldTidalPlayItem, postData, musicList, offset, tidalListCallback);
                        return;
                    }
                    if (musicList.getList() != null && !musicList.getList().isEmpty() && accumulatedList.getList() != null) {
                        accumulatedList.getList().addAll(musicList.getList());
                        loadCachedPages(oldTidalPlayItem, postData, accumulatedList, offset, tidalListCallback);
                        return;
                    }
                }
            }
        }
        // Only a non-null accumulated list is delivered; unlike the network loader, there is no
        // error for an empty cache.
        if (tidalListCallback != null) {
            if (accumulatedList != null) {
                tidalListCallback.onSuccess(Collections.singletonList(accumulatedList));
            }
        }
    }


    /**
     * Builds a play request that carries the parent container instead of its tracks. The list
     * holds only the header's father item, while a cloned header carries the selected track,
     * optionally the following track, the current quality name and the selected track's URL as its
     * search URL. Without a father item, an empty list with no header is returned.
     */
    public LPPlayMusicList buildFastPlayList(TidalPlayHeader oldTidalPlayHeader, TidalPlayItem selectTidalPlayItem, TidalPlayItem nextTidalPlayItem) {
        LPPlayMusicList musicList = new LPPlayMusicList();
        //新生成的TidalPlayHeader 没有父Item的信息
        if (oldTidalPlayHeader.getFatherPlayItem() == null) {
            return musicList;
        }

        TidalPlayHeader tidalPlayHeader = oldTidalPlayHeader.clone();
        List<TidalPlayItem> list = new ArrayList<>();
        if (selectTidalPlayItem != null) {
            list.add(selectTidalPlayItem);
            // The list index is the selected item's position, so playback starts at that track
            // inside the parent.
            musicList.setIndex(selectTidalPlayItem.getPosition());
            tidalPlayHeader.setSearchUrl(selectTidalPlayItem.getTrackUrl());
        }
        // The next item is added only when its item type is 5, the type search uses for track
        // results.
        if (nextTidalPlayItem != null && nextTidalPlayItem.getItemType() == 5) {
            list.add(nextTidalPlayItem);
        }
        tidalPlayHeader.setFastPlayItems(list);
        tidalPlayHeader.setQuality(getQualityName());

        musicList.setHeader(tidalPlayHeader);
        musicList.setAccount(getAccount());
        List<LPPlayItem> sourceTidalPlayItems = new ArrayList<>();
        sourceTidalPlayItems.add(oldTidalPlayHeader.getFatherPlayItem());
        musicList.setList(sourceTidalPlayItems);
        return musicList;
    }

    public MusicBridge getSessionProvider() {
        return sessionProvider;
    }

    /**
     * Maps getCurrentQuality to a name: 1 is HIGH, 2 is LOSSLESS, 3 is HI_RES and any other value
     * is LOW. Example: with no quality list set, a stored quality of 3 is capped to 2 by
     * getCurrentQuality and returned as the text "2".
     */
    public String getQualityName() {
        int quality = getCurrentQuality();
        if (audioQualities == null || audioQualities.isEmpty()) {
            return String.valueOf(quality);
        }
        if (quality == 1) {
            return "HIGH";
        } else if (quality == 2) {
            return "LOSSLESS";
        } else if (quality == 3) {
            return "HI_RES";
        } else {
            return "LOW";
        }
    }

    /**
     * Returns null before initialize.
     */
    public SharedPreferences getPreferences() {
        return context != null ? context.getSharedPreferences("Tidal_Data", Context.MODE_PRIVATE) : null;
    }

    public String getString(int resId) {
        // Returns an empty string instead of throwing when initialize has not run yet.
        return context != null ? context.getString(resId) : "";
    }

    public String getFormattedText(String trackName, String arg) {
        // arg is passed before trackName to ToastUtils2.getText.
        return ToastUtils2.getText(arg, trackName, context);
    }

    /**
     * Sets up the manager with a context and a session provider.
     * You must call this once before calling any other method.
     *
     * @param context A context.
     */
    public void initialize(Context context, MusicBridge sessionProvider) {
        // Calling initialize again replaces the context and provider and registers a new
        // AudioSettings with AuthLauncher.
        this.context = context;
        this.sessionProvider = sessionProvider;
        authManager = new AudioSettings();
        // Registration comes before any authorize call, so the login flow has an object to deliver
        // its result to.
        AuthLauncher.register(authManager);
    }


    public boolean isStreamingAvailable() {
        // All three conditions must hold, so a server URL ending in alexa.php disables streaming
        // even when the flag is set.
        return streamingEnabled && AuthLauncher.isAvailable(context) && !TidalSession.getServerUrl().endsWith("alexa.php");
    }

    public boolean hasAtmos() {
        // Null or empty means no Atmos. Matching is case-insensitive, so "atmos" also counts.
        if (audioModes == null || audioModes.isEmpty()) return false;
        for (String audioMode : (List<String>) audioModes) {
            if ("ATMOS".equalsIgnoreCase(audioMode))
                return true;
        }
        return false;
    }

    public boolean hasHiRes() {
        // Null or empty means no hi-res; this result also decides the default quality in
        // setAudioQualities and the cap in getCurrentQuality.
        if (audioQualities == null || audioQualities.isEmpty()) return false;

        for (String quality : (List<String>) audioQualities) {
            if ("HI_RES".equalsIgnoreCase(quality))
                return true;
        }
        return false;
    }

    public boolean isFree() {
        LogUtils.info("LPMSTidal", "isFree = " + free);
        return free;
    }

    public boolean isOfflineOnly() {
        return offlineOnly;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isExplicitAllowed() {
        return explicitAllowed;
    }

    public boolean isRestricted() {
        return false;
    }

    /**
     * Stores the callback on the AudioSettings registered in initialize, then opens the login URL
     * through AuthLauncher.
     */
    public void authorize(Activity activity, TidalCancelableCallback cancelableCallback) {
        authManager.setCallback(cancelableCallback);
        AuthLauncher.launch(activity, TidalUrls.loginUrl());
    }

    /**
     * Fetches one search page and builds a single LPPlayMusicList. type is matched
     * case-insensitively against top, artists, albums, playlists and tracks. An unmatched type or
     * unparseable JSON still calls onSuccess, with an empty list.
     */
    public void search(final String query, final String type, final int offset, final int limit, final TidalListCallback callback) {
        final String url = TidalUrls.searchUrl(query, type, offset, limit);
        fetchData(url, new TidalPairCallback() {
            @Override
            public void onResult(String result, String eTagResult) {
                TidalSearchResult searchResult = JsonUtils.fromJson(result, TidalSearchResult.class);
                LPPlayMusicList musicList = null;
                if (searchResult != null) {
                    TidalPlayItem nextTidalPlayItem = new TidalPlayItem();
                    // Top hits are a mixed list, so the header and items are built by hand here
                    // instead of by getLPPlayMusicList.
                    if ("top".equalsIgnoreCase(type)) {
                        nextTidalPlayItem.setTrackName("Top");
                        nextTidalPlayItem.setTrackId("TIDAL SEARCH Top");
                        nextTidalPlayItem.setLayoutType("intact");
                        nextTidalPlayItem.setItemType(0);
                        nextTidalPlayItem.setTrackUrl(url);
                        nextTidalPlayItem.setPath("Top");
                        musicList = new LPPlayMusicList();
                        TidalPlayHeader header = new TidalPlayHeader();
                        header.setMediaSource("Tidal");
                        header.setMediaType("SONGLIST-NETWORK");
                        header.setPerPage(limit);
                        header.setHeadLessTitle("headLessTitle");
                        header.setHeadId(nextTidalPlayItem.getTrackId());
                        header.setHeadTitle(nextTidalPlayItem.getTrackName());
                        // The total is set to "0" for top hits.
                        header.setTotalTracks("0");
                        //为了刷新头部url包含选择的栏目为新的向下加载的url
                        header.setSearchUrl(url);
                        header.setLayoutType("intact");
                        header.setHeadType(nextTidalPlayItem.getItemType());
                        header.setPath("Top");
                        header.setFatherPlayItem(nextTidalPlayItem);
                        musicList.setAccount(LPMSTidalManager.getInstance().getAccount());

                        List<LPPlayItem> sourceMusicList = new ArrayList<>();
                        if (searchResult.topHits != null && !searchResult.topHits.isEmpty()) {
                            for (TidalPlayList tidalPlayList : searchResult.topHits) {
                                if (tidalPlayList != null && tidalPlayList.getValue() != null) {
                                    // Each hit is converted with position 0 and the search URL,
                                    // and hits with no value are skipped.
                                    sourceMusicList.add(tidalPlayList.getValue().getTidalPlayItem(0, url));
                                }
                            }
                        }
                        musicList.setHeader(header);
                        musicList.setList(sourceMusicList);
                    } else if ("artists".equalsIgnoreCase(type)) {
                        nextTidalPlayItem.setTrackName("Artists");
                        nextTidalPlayItem.setTrackId("TIDAL SEARCH Artists");
                        nextTidalPlayItem.setLayoutType("intact");
                        nextTidalPlayItem.setItemType(0);
                        nextTidalPlayItem.setTrackUrl(url);
                        nextTidalPlayItem.setPath("Artists");
                        musicList = searchResult.artists.getLPPlayMusicList(nextTidalPlayItem, "intact", url);
                    } else if ("albums".equalsIgnoreCase(type)) {
                        nextTidalPlayItem.setTrackName("Albums");
                        nextTidalPlayItem.setTrackId("TIDAL SEARCH Albums");
                        nextTidalPlayItem.setLayoutType("intact");
                        nextTidalPlayItem.setItemType(0);
                        nextTidalPlayItem.setTrackUrl(url);
                        nextTidalPlayItem.setPath("Albums");
                        musicList = searchResult.albums.getLPPlayMusicList(nextTidalPlayItem, "intact", url);
                    } else if ("playlists".equalsIgnoreCase(type)) {
                        nextTidalPlayItem.setTrackName("Playlists");
                        nextTidalPlayItem.setTrackId("TIDAL SEARCH Playlists");
                        nextTidalPlayItem.setLayoutType("intact");
                        nextTidalPlayItem.setItemType(0);
                        nextTidalPlayItem.setTrackUrl(url);
                        nextTidalPlayItem.setPath("Playlists");
                        musicList = searchResult.playlists.getLPPlayMusicList(nextTidalPlayItem, "intact", url);
                    } else if ("tracks".equalsIgnoreCase(type)) {
                        String trackUrl = url;
                        try {
                            //防止url路径包含中文等特殊字符
                            trackUrl = TidalUrls.searchUrl(URLEncoder.encode(query, "utf-8"), type, offset, limit);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        nextTidalPlayItem.setTrackName("TIDAL SEARCH");
                        nextTidalPlayItem.setTrackId("TIDAL SEARCH Tracks");
                        nextTidalPlayItem.setLayoutType("intact");
                        // Item type 5 marks track results, the type buildFastPlayList accepts as a
                        // next track.
                        nextTidalPlayItem.setItemType(5);
                        nextTidalPlayItem.setTrackUrl(trackUrl);
                        nextTidalPlayItem.setPath("Tracks");
                        musicList = searchResult.tracks.getLPPlayMusicList(nextTidalPlayItem, "intact", trackUrl);
                    }
                }
                // Flags the list as a search result on its header.
                if (musicList != null && musicList.getHeader() != null)
                    musicList.getHeader().setSearchType(true);
                List<LPPlayMusicList> lpPlayMusicLists = new ArrayList<>();
                if (musicList != null) {
                    lpPlayMusicLists.add(musicList);
                }
                if (callback != null) {
                    callback.onSuccess(lpPlayMusicLists);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                LogUtils.error("LPMSTidal", "search error = " + e.getMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void setAudioModes(List audioModes) {
        this.audioModes = audioModes;
    }

    public void setStreamQuality(int streamQuality) {
        // The quality lives in TidalSession, so getCurrentQuality and getQualityName read back
        // what is stored here.
        TidalSession.setQuality(streamQuality);
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setOfflineOnly(boolean offlineOnly) {
        this.offlineOnly = offlineOnly;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setStreamingEnabled(boolean streamingEnabled) {
        this.streamingEnabled = streamingEnabled;
    }

    /**
     * The field is assigned before hasHiRes runs, because hasHiRes reads it.
     */
    public void setAudioQualities(List audioQualities) {
        this.audioQualities = audioQualities;
        // -1 means no quality was chosen yet. The default is then 3 when HI_RES is listed and 2
        // otherwise; a quality chosen earlier is kept.
        if (TidalSession.getQuality() == -1) {
            if (hasHiRes())
                TidalSession.setQuality(3);
            else
                TidalSession.setQuality(2);
        }
    }

    public void setExplicitAllowed(boolean explicitAllowed) {
        this.explicitAllowed = explicitAllowed;
    }

    /**
     * POSTs the track ids to a playlist with the session id header. The caller's ETag is sent as
     * If-None-Match, for example the one returned by a previous edit.
     */
    public void addItemToPlaylist(String playlistId, final String tracks, final String ifNoneMatch, final TidalPairCallback exceptionTidalPairCallback) {
        String url = TidalUrls.playlistItemsUrl(playlistId);
        if (TextUtils.isEmpty(url)) {
            if (exceptionTidalPairCallback != null) {
                exceptionTidalPairCallback.onError(new Exception("get favorites url error"));
            }
            return;
        }
        try {
            //防止url路径包含中文等特殊字符
            String data = "itemIds=" + URLEncoder.encode(tracks, "utf-8") + "&toIndex=0";
            postRequest(url, data, ifNoneMatch, true, exceptionTidalPairCallback);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("LPMSTidal", "addItemToPlaylists  error = " + e.getMessage());
            if (exceptionTidalPairCallback != null) {
                exceptionTidalPairCallback.onError(e);
            }
        }

    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setSupportsTidal221(boolean supportsTidal221) {
        this.supportsTidal221 = supportsTidal221;
    }

    public void setSupportsTidal23(boolean supportsTidal23) {
        this.supportsTidal23 = supportsTidal23;
    }

    public void setSupportsServiceVersion12(boolean supportsServiceVersion12) {
        this.supportsServiceVersion12 = supportsServiceVersion12;
    }

    public void setOldFirmware(boolean oldFirmware) {
        this.oldFirmware = oldFirmware;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** The OAuth code encrypted with the speaker's uuid, the reverse of TidalUserInfo.decrypt. */
    public String encryptAuthCode(String authCode, String uuid) {
        return ToastUtils2.buildCredential(uuid, authCode, context);
    }

    /**
     * Turns a response body into a list. An object with items goes to TidalPlayList. Otherwise the
     * body is read as a bare array of ItemsBean, and a header is built from the parent item.
     * Returns null when neither shape parses or the array is empty.
     */
    public LPPlayMusicList buildPlayMusicList(TidalPlayItem tidalPlayItem, String url, String result) {
        TidalPlayList tidalPlayList = JsonUtils.fromJson(result, TidalPlayList.class);
        if (tidalPlayList != null && tidalPlayList.getItems() != null) {
            return tidalPlayList.getLPPlayMusicList(tidalPlayItem, tidalPlayItem.getLayoutType(), url);
        }
        List<TidalPlayList.ItemsBean> list = JsonUtils.fromJsonType(result, new TypeToken<List<TidalPlayList.ItemsBean>>() {
        });
        if (list != null && !list.isEmpty()) {
            LPPlayMusicList musicList = new LPPlayMusicList();
            TidalPlayHeader header = new TidalPlayHeader();
            header.setMediaSource("Tidal");
            header.setMediaType("SONGLIST-NETWORK");
            header.setHeadId(tidalPlayItem.getTrackId());
            header.setHeadTitle(tidalPlayItem.getTrackName());
            header.setSearchUrl(url);
            header.setLayoutType(tidalPlayItem.getLayoutType());
            header.setHeadType(tidalPlayItem.getItemType());
            musicList.setHeader(header);
            musicList.setAccount(getAccount());
            List<LPPlayItem> tidalPlayItems = new ArrayList<>();
            int pos = 0;
            for (int i = 0; i < list.size(); i++) {
                TidalPlayList.ItemsBean itemsBean = list.get(i);
                if (itemsBean != null) {
                    // Item wrappers are unwrapped to their inner item, and a video is retyped as
                    // Music Video first. Elements without an item are unwrapped to their playlist
                    // when they have one; null elements are skipped.
                    if (itemsBean.getItem() != null) {
                        if ("video".equals(itemsBean.getType())) {
                            itemsBean.getItem().setType("Music Video");
                        }
                        itemsBean = itemsBean.getItem();
                    } else {
                        if (itemsBean.getPlaylist() != null) {
                            itemsBean = itemsBean.getPlaylist();
                        }
                    }
                    //Offline Mode (only show available items to a user).
                    if (itemsBean.isTrackItem() && !itemsBean.isAllowStreaming() && isOfflineOnly()) {
                        continue;
                    }
                    TidalPlayItem tidalPlayItem1 = itemsBean.getTidalPlayItem(pos, url);
                    // pos counts only kept items while realPos keeps the array index. Example:
                    // with four elements where element 1 is dropped, the kept items get pos 0, 1,
                    // 2 and realPos 0, 2, 3.
                    tidalPlayItem1.setRealPos(i);//转化为tidalPlayItem后丢失位置
                    // Children of moods get a path ending in /playlists and no playlists flag; all
                    // other children get the parent path as a prefix.
                    if ("moods".equalsIgnoreCase(tidalPlayItem.getPath())) {
                        tidalPlayItem1.setPath(tidalPlayItem.getPath() + "/" + tidalPlayItem1.getPath() + "/playlists");
                        tidalPlayItem1.setHasPlaylists(false);
                    } else {
                        tidalPlayItem1.setPath(tidalPlayItem.getPath() + "/" + tidalPlayItem1.getPath());
                    }
                    // Children of genres use the Reveal layout with all four section flags
                    // cleared.
                    if ("genres".equalsIgnoreCase(tidalPlayItem.getPath())) {
                        tidalPlayItem1.setLayoutType("Reveal");
                        tidalPlayItem1.setHasPlaylists(false);
                        tidalPlayItem1.setHasTracks(false);
                        tidalPlayItem1.setHasArtists(false);
                        tidalPlayItem1.setHasAlbums(false);
                    }
                    tidalPlayItems.add(tidalPlayItem1);
                    pos++;
                }
            }
            musicList.setList(tidalPlayItems);
            return musicList;
        }
        return null;
    }

    /**
     * Category numbers map to search types: 1 is PLAYLISTS, 2 is ALBUMS, 3 is ARTISTS and 5 is
     * TRACKS. Any other number fails at once with "error type". Only the section that matches the
     * category and is present is converted; otherwise onMusicList receives null.
     */
    public void searchByCategory(final String query, final int category, final int offset, final int limit, final TidalMusicListCallback callback) {
        final String type = (category == 1) ? "PLAYLISTS" : ((category == 2) ? "ALBUMS" : ((category == 3) ? "ARTISTS" : ((category == 5) ? "TRACKS" : null)));
        if (type == null) {
            callback.onError(new Exception("error type"));
            return;
        }
        final String url = TidalUrls.searchUrl(query, type, offset, limit);
        fetchData(url, new TidalPairCallback() {
            @Override
            public void onResult(String result, String eTagResult) {
                TidalSearchResult searchResult = JsonUtils.fromJson(result, TidalSearchResult.class);
                LPPlayMusicList response = null;
                if (searchResult != null) {
                    TidalPlayItem nextTidalPlayItem = new TidalPlayItem();
                    if (category == 5 && searchResult.tracks != null) {
                        String trackUrl = url;
                        try {
                            // As in search, only the track list's URL uses the URL-encoded query,
                            // and it falls back to the fetch URL if encoding fails.
                            trackUrl = TidalUrls.searchUrl(URLEncoder.encode(query, "utf-8"), "TRACKS", offset, limit);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        nextTidalPlayItem.setTrackName("TIDAL SEARCH");
                        nextTidalPlayItem.setTrackId("TIDAL SEARCH Tracks");
                        nextTidalPlayItem.setLayoutType("intact");
                        nextTidalPlayItem.setItemType(5);
                        nextTidalPlayItem.setTrackUrl(trackUrl);
                        nextTidalPlayItem.setPath("Tracks");
                        response = searchResult.tracks.getLPPlayMusicList(nextTidalPlayItem, "intact", trackUrl);
                    }
                    if (category == 2 && searchResult.albums != null) {
                        nextTidalPlayItem.setTrackName("Albums");
                        nextTidalPlayItem.setTrackId("TIDAL SEARCH Albums");
                        nextTidalPlayItem.setLayoutType("intact");
                        nextTidalPlayItem.setItemType(0);
                        nextTidalPlayItem.setTrackUrl(url);
                        nextTidalPlayItem.setPath("Albums");
                        response = searchResult.albums.getLPPlayMusicList(nextTidalPlayItem, "intact", url);
                    }
                    if (category == 3 && searchResult.artists != null) {
                        nextTidalPlayItem.setTrackName("Artists");
                        nextTidalPlayItem.setTrackId("TIDAL SEARCH Artists");
                        nextTidalPlayItem.setLayoutType("intact");
                        nextTidalPlayItem.setItemType(0);
                        nextTidalPlayItem.setTrackUrl(url);
                        nextTidalPlayItem.setPath("Artists");
                        response = searchResult.artists.getLPPlayMusicList(nextTidalPlayItem, "intact", url);
                    }
                    if (category == 1 && searchResult.playlists != null) {
                        nextTidalPlayItem.setTrackName("Playlists");
                        nextTidalPlayItem.setTrackId("TIDAL SEARCH Playlists");
                        nextTidalPlayItem.setLayoutType("intact");
                        nextTidalPlayItem.setItemType(0);
                        nextTidalPlayItem.setTrackUrl(url);
                        nextTidalPlayItem.setPath("Playlists");
                        response = searchResult.playlists.getLPPlayMusicList(nextTidalPlayItem, "intact", url);
                    }
                }
                // Marks the header as a search result when a list was built.
                if (response != null && response.getHeader() != null)
                    response.getHeader().setSearchType(true);
                if (callback != null) {
                    callback.onMusicList(response);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 创建空歌单
     *
     * @param playlistTitle
     */
    public void createPlaylist(String playlistTitle, TidalPairCallback responseTidalPairCallback) {
        // Creates a playlist without the session id header or an ETag. The body starts with an
        // ampersand; for example, the title "My Mix" becomes "&title=My+Mix".
        String url = TidalUrls.userPlaylistsUrl();
        if (TextUtils.isEmpty(url)) {
            if (responseTidalPairCallback != null) {
                responseTidalPairCallback.onError(new Exception("get favorites url error"));
            }
            return;
        }
        try {
            //防止url路径包含中文等特殊字符
            final String data = "&title=" + URLEncoder.encode(playlistTitle, "utf-8");
            postRequest(url, data, "", false, responseTidalPairCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (responseTidalPairCallback != null) {
                responseTidalPairCallback.onError(e);
            }
        }


    }

    public void removeFavorite(String type, String id, TidalPairCallback exceptionTidalPairCallback) {
        // Unconditional DELETE without the session id header, for a favorite of the given type and
        // id.
        String url = TidalUrls.userFavoritesUrl(type, id);
        if (TextUtils.isEmpty(url)) {
            if (exceptionTidalPairCallback != null) {
                exceptionTidalPairCallback.onError(new Exception("get deleteFavorites url error"));
            }
            return;
        }
        deleteRequest(url, "", false, exceptionTidalPairCallback);
    }


    /**
     * 删除歌单中的歌曲
     *
     * @param playlistId
     * @param index
     * @param ifNoneMatch
     * @param exceptionTidalPairCallback
     */
    public void removeFavoriteWithEtag(String playlistId, int index, String ifNoneMatch, TidalPairCallback exceptionTidalPairCallback) {
        // Removes the playlist entry at index. It needs the session id, and it sends the
        // playlist's last ETag as If-None-Match.
        String url = TidalUrls.playlistItemUrl(playlistId, index);
        if (TextUtils.isEmpty(url)) {
            if (exceptionTidalPairCallback != null) {
                exceptionTidalPairCallback.onError(new Exception("get deleteFavorites url error"));
            }
            return;
        }
        deleteRequest(url, ifNoneMatch, true, exceptionTidalPairCallback);
    }

    public void deletePlaylist(String uuid, TidalPairCallback exceptionTidalPairCallback) {
        // Deletes the whole playlist by uuid with the session id header and no ETag.
        String url = TidalUrls.playlistUrl(uuid);
        if (TextUtils.isEmpty(url)) {
            if (exceptionTidalPairCallback != null) {
                exceptionTidalPairCallback.onError(new Exception("get favorites url error"));
            }
            return;
        }

        deleteRequest(url, "", true, exceptionTidalPairCallback);
    }

    /**
     * POSTs one id to the favorite ids URL without the session id header.
     */
    public void addToFavorites(String type, String id, TidalPairCallback exceptionTidalPairCallback) {
        String url = TidalUrls.favoriteIdsUrl();
        if (TextUtils.isEmpty(url)) {
            if (exceptionTidalPairCallback != null) {
                exceptionTidalPairCallback.onError(new Exception("get favorites url error"));
            }
            return;
        }
        try {
            // The field name comes from type: tracks gives trackIds, albums gives albumIds,
            // artists gives artistIds and playlists gives uuids. Example: ("albums", "42") becomes
            // "&albumIds=42". An unknown type leaves the name out and gives "&=42".
            StringBuilder sb = new StringBuilder();
            sb.append("&");
            if ("tracks".equalsIgnoreCase(type))
                sb.append("trackIds");
            else if ("albums".equalsIgnoreCase(type))
                sb.append("albumIds");
            else if ("artists".equalsIgnoreCase(type))
                sb.append("artistIds");
            else if ("playlists".equalsIgnoreCase(type))
                sb.append("uuids");
            //防止url路径包含中文等特殊字符
            String postData = sb.append("=").append(URLEncoder.encode(id, "utf-8")).toString();
            postRequest(url, postData, "", false, exceptionTidalPairCallback);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("LPMSTidal", "favorites error = " + e.getMessage());
            if (exceptionTidalPairCallback != null) {
                exceptionTidalPairCallback.onError(e);
            }
        }

    }

    /**
     * Builds a new LPAccount on each call from TidalSession's user info; with no user info, only
     * the source is set. The user id set here prefixes every response cache key, so cached pages
     * are kept per user.
     */
    public LPAccount getAccount() {
        LPAccount account = new LPAccount();
        account.setSource("Tidal");
        TidalUserInfo userInfo = TidalSession.getUserInfo();
        if (userInfo != null) {
            account.setToken(userInfo.getAccessToken());
            account.setRefreshToken(userInfo.getRefreshToken());
            account.setExpiredIn(userInfo.getExpires());
            account.setUserName(userInfo.getUserName());
            account.setUserId(String.valueOf(userInfo.getUserId()));
        }
        return account;
    }


    /**
     * Starts three independent requests that all report into one TidalAlbumDetailResult. Type 1 is
     * the album's full track list, type 2 is up to 4 other albums by the same artist and type 3 is
     * up to 4 similar albums. Each failure path still calls setResultByType with null for its
     * type.
     */
    public void loadAlbumDetails(final TidalPlayItem tidalPlayItem, final Context context, final TidalListCallback tidalListCallback) {
        final TidalAlbumDetailResult result = new TidalAlbumDetailResult();
        // Passing null starts the album track walk at offset 0.
        loadRemainingTracks(tidalPlayItem, null, new TidalListCallback() {
            @Override
            public void onError(Exception exception) {
                result.setResultByType(1, null, tidalListCallback);
            }

            @Override
            public void onSuccess(List musicLists) {
                if (musicLists != null && !musicLists.isEmpty()) {
                    // The track walk delivers a one-element list, and its single LPPlayMusicList
                    // is passed on.
                    result.setResultByType(1, (LPPlayMusicList) musicLists.get(0), tidalListCallback);
                } else {
                    onError(new Exception("null result"));
                }
            }
        });

        final String path = "artists/" + tidalPlayItem.getArtistId() + "/albums";
        String baseUrl = TidalUrls.appendPaging("https://api.tidal.com/v1/" + path, 0, 4);
        fetchData(baseUrl, new TidalPairCallback() {
            @Override
            public void onResult(String result2, String eTagResult) {
                TidalPlayList tidalPlayList = JsonUtils.fromJson(result2, TidalPlayList.class);
                if (tidalPlayList != null) {
                    // The section is built under the artist item, with a localized title and a
                    // 4-item URL for loading more.
                    LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(tidalPlayItem.getArtistItem(), "Gallery", resolveString(context, "new_tidal_Other_Albums"),
                            path, TidalUrls.artistAlbumsUrl(tidalPlayItem.getArtistId(), 0, 4));
                    result.setResultByType(2, musicList, tidalListCallback);
                } else {
                    onError(new Exception("getAllAlbumsByArtists error = " + result2));
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                result.setResultByType(2, null, tidalListCallback);
            }
        });
        final String similarPath = "albums/" + tidalPlayItem.getTrackId() + "/similar";
        baseUrl = TidalUrls.appendPaging("https://api.tidal.com/v1/" + similarPath, 0, 4);
        fetchData(baseUrl, new TidalPairCallback() {
            @Override
            public void onResult(String result2, String eTagResult) {
                TidalPlayList tidalPlayList = JsonUtils.fromJson(result2, TidalPlayList.class);
                if (tidalPlayList != null) {
                    // The title joins two localized strings with a space; resolveString falls back
                    // to the key names if they are missing.
                    LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(tidalPlayItem, "Gallery",
                            resolveString(context, "new_tidal_SIMILAR") + " " + resolveString(context, "new_tidal_Albums"),
                            similarPath, TidalUrls.albumSimilarUrl(tidalPlayItem.getTrackId(), 0, 4));
                    result.setResultByType(3, musicList, tidalListCallback);
                } else {
                    onError(new Exception("getAllAlbumsByArtists error = " + result2));
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                result.setResultByType(3, null, tidalListCallback);
            }
        });
    }

    /**
     * Starts five independent requests that report into one TidalArtistDetailResult, each under a
     * section number. 5 is up to 50 top tracks, 2 is up to 4 albums, 8 is up to 4 EPs and singles,
     * 0 is the biography and 3 is up to 4 related artists. The item's track id is used as the
     * artist id.
     */
    public void loadArtistDetails(final TidalPlayItem tidalPlayItem, final Context context, final TidalListCallback tidalListCallback) {

        final TidalArtistDetailResult result = new TidalArtistDetailResult();
        //TopTracks
        final String topTracksPath = "artists/" + tidalPlayItem.getTrackId() + "/toptracks";
        String baseUrl = TidalUrls.appendPaging("https://api.tidal.com/v1/" + topTracksPath, 0, 50);
        fetchData(baseUrl, new TidalPairCallback() {
            @Override
            public void onResult(String result2, String eTagResult) {
                TidalPlayList tidalPlayList = JsonUtils.fromJson(result2, TidalPlayList.class);
                if (tidalPlayList != null) {
                    LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(tidalPlayItem, "intact", resolveString(context, "new_tidal_Tracks"),
                            topTracksPath, TidalUrls.appendPaging("https://api.tidal.com/v1/" + topTracksPath, 0, 50));
                    // The top tracks header URL repeats the 50-item paging so loading more
                    // continues from the same list.
                    result.setResultByType(5, musicList, tidalListCallback);
                } else {
                    onError(new Exception(" error = " + result2));
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                result.setResultByType(5, null, tidalListCallback);
            }
        });

        //Albums
        final String albumsPath = "artists/" + tidalPlayItem.getTrackId() + "/albums";
        baseUrl = TidalUrls.appendPaging("https://api.tidal.com/v1/" + albumsPath, 0, 4);
        fetchData(baseUrl, new TidalPairCallback() {
            @Override
            public void onResult(String result2, String eTagResult) {
                TidalPlayList tidalPlayList = JsonUtils.fromJson(result2, TidalPlayList.class);
                if (tidalPlayList != null) {
                    LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(tidalPlayItem, "Gallery", resolveString(context, "new_tidal_Albums"),
                            albumsPath, TidalUrls.artistAlbumsUrl(tidalPlayItem.getTrackId(), 0, 4));
                    result.setResultByType(2, musicList, tidalListCallback);
                } else {
                    onError(new Exception("getAllAlbumsByArtists error = " + result2));
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                result.setResultByType(2, null, tidalListCallback);
            }
        });

        //Singles
        final String singlesPath = "artists/" + tidalPlayItem.getTrackId() + "/albums?filter=EPSANDSINGLES";
        // The filter query parameter is already part of the path, and paging is appended after it.
        baseUrl = TidalUrls.appendPaging("https://api.tidal.com/v1/" + singlesPath, 0, 4);
        fetchData(baseUrl, new TidalPairCallback() {
            @Override
            public void onResult(String result2, String eTagResult) {
                TidalPlayList tidalPlayList = JsonUtils.fromJson(result2, TidalPlayList.class);
                if (tidalPlayList != null) {
                    LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(tidalPlayItem, "Gallery", resolveString(context, "new_tidal_Singles"),
                            singlesPath, TidalUrls.artistEpsAndSinglesUrl(tidalPlayItem.getTrackId(), 0, 4));
                    result.setResultByType(8, musicList, tidalListCallback);
                } else {
                    onError(new Exception("getArtistSingles error = " + result2));
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                result.setResultByType(8, null, tidalListCallback);
            }
        });

        //BIOGRAPHY
        baseUrl = TidalUrls.artistBioUrl(tidalPlayItem.getTrackId());
        fetchData(baseUrl, new TidalPairCallback() {
            @Override
            public void onResult(String result2, String eTagResult) {
                TidalArtistBio artistBio = JsonUtils.fromJson(result2, TidalArtistBio.class);
                // A biography becomes a list with only a header that carries the artist name, a
                // localized title and the text.
                if (artistBio != null && !TextUtils.isEmpty(artistBio.getText())) {
                    LPPlayMusicList musicList = new LPPlayMusicList();
                    TidalPlayHeader tidalPlayHeader = new TidalPlayHeader();
                    tidalPlayHeader.setHeadTitle(tidalPlayItem.getTrackName());
                    tidalPlayHeader.setHeadLessTitle(resolveString(context, "new_tidal_Biography"));
                    tidalPlayHeader.setArtistBio(artistBio.getText());
                    musicList.setHeader(tidalPlayHeader);
                    result.setResultByType(0, musicList, tidalListCallback);
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                result.setResultByType(0, null, tidalListCallback);
            }
        });
        //Similar Artists
        final String relatedPath = "artists/" + tidalPlayItem.getTrackId() + "/related";
        baseUrl = TidalUrls.appendPaging("https://api.tidal.com/v1/" + relatedPath, 0, 4);
        fetchData(baseUrl, new TidalPairCallback() {
            @Override
            public void onResult(String result2, String eTagResult) {
                TidalPlayList tidalPlayList = JsonUtils.fromJson(result2, TidalPlayList.class);
                if (tidalPlayList != null) {
                    LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(tidalPlayItem, "Gallery", resolveString(context, "new_tidal_SIMILAR"),
                            relatedPath, TidalUrls.artistRelatedUrl(tidalPlayItem.getTrackId(), 0, 4));
                    result.setResultByType(3, musicList, tidalListCallback);
                } else {
                    onError(new Exception("getSimilarArtists error = " + result2));
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                result.setResultByType(3, null, tidalListCallback);
            }
        });


    }

    public Context getContext() {
        return context;
    }

    /**
     * A negative stored quality, such as the unset -1, counts as 3. A quality of 3 or more is
     * capped at 2 unless HI_RES is listed. Example: -1 with no hi-res support becomes 3 and then
     * 2.
     */
    public int getCurrentQuality() {
        int quality = TidalSession.getQuality();
        LogUtils.debug("LPMSTidal", "getCurrentQuality = " + quality);
        if (quality < 0) {
            quality = 3;
        }
        if (quality >= 3 && !hasHiRes())
            return 2;
        else
            return quality;
    }

    public String getProviderId() {
        // Empty when initialize has not supplied a session provider.
        return sessionProvider != null ? sessionProvider.getCurrentUuid() : "";
    }


    /**
     * Cached conditional GET. It reads the cached body and ETag for user id plus URL right away
     * and returns that cached body, or an empty string when nothing is cached. The network request
     * then runs with the cached ETag as If-None-Match. On 2xx or 304, the fresh body is saved with
     * the new ETag and delivered; when the body is empty, as with a 304, the cached body is used.
     */
    public String fetchData(String url, TidalPairCallback tidalPairCallback) {
        LogUtils.debug("LPMSTidal", "getData url = " + url);
        String result = "";
        String eTagResult = "";
        //先加载数据库
        final String finalUrl = url;
        // The user id prefix keeps cached pages of different accounts apart; loadCachedPages
        // builds the same key.
        final String cacheKey = getAccount().getUserId() + finalUrl;
        final LPMSResponseBodyBean dataBean = ResponseCache.getInstance().query(cacheKey);
        if (dataBean != null) {
            eTagResult = dataBean.getETag();
            result = dataBean.getResult();
        }
        final String finalResult = result;
        final String finalETagResult = eTagResult;
        TidalSession.getAccessToken(new TidalStringCallback() {
            @Override
            public void onError(Exception exception) {
                LogUtils.error("LPMSTidal", "getData error = " + exception.getMessage());
                if (tidalPairCallback != null) {
                    tidalPairCallback.onError(new Exception("get favorites url error"));
                }
            }

            @Override
            public void onSuccess(final String token) {
                TaskExecutor.getInstance().execute(() -> {
                    if (TextUtils.isEmpty(token)) {
                        if (tidalPairCallback != null) {
                            tidalPairCallback.onError(new Exception("token is null..."));
                        }
                        return;
                    }

                    String result = "";
                    String eTagResult = "";
                    try {
                        // When nothing is cached, If-None-Match carries an empty value, so the
                        // server returns a full response.
                        final Request request = new Request.Builder().url(finalUrl).get().addHeader("Authorization", "Bearer " + token).addHeader("If-None-Match", finalETagResult).build();
                        OkHttpClient client = HttpClientProvider.getInstance().getClient();
                        client = client.newBuilder().build();
                        Response response = client.newCall(request).execute();
                        ResponseBody body = response.body();
                        if (body != null) {
                            result = body.string();
                            body.close();
                        }
                        Log.e("LPMSTidal", "code = " + response.code() + "\nresult = " + result);
                        // 304 counts as success, because the cached body is then reused below.
                        if (response.isSuccessful() || response.code() == 304) {
                            eTagResult = response.headers().get("ETag");
                            Log.e("LPMSTidal", "eTagResult = " + eTagResult);
                            if (TextUtils.isEmpty(result)) {
                                result = finalResult;
                            }
                            //加入数据库
                            ResponseCache.getInstance().save("Tidal", cacheKey, eTagResult, result);
                            if (tidalPairCallback != null) {
                                tidalPairCallback.onResult(result, eTagResult);
                            }
                            return; // 成功
                        }
                        result = "error code = " + response.code() + " result = " + result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        result += e.getMessage();
                    }
                    onError(new Exception(result));
                });

            }
        });
        // This is the cached body captured before the token request, not the network result.
        return result;
    }

    /**
     * For each requested type, builds a favorites URL sorted by DATE, and reports twice. The
     * cached body that fetchData returns at once is parsed and passed to result, and the later
     * network response goes to resultMemory. Type 1 is playlists with the combined
     * own-and-favorited URL, 2 is albums in Gallery layout, 3 is artists and 5 is tracks. Any
     * other value uses the favorite playlists path with DATE sorting.
     */
    public void loadFavoriteTypes(final int index, final int limit, Context context, TidalFavoriteCallback tidalFavoriteCallback, int... types) {
        // Both holders are sized by the number of requested types, one for cached data and one for
        // network data.
        final TidalFavoriteResult resultMemory = new TidalFavoriteResult(types.length);
        TidalFavoriteResult result = new TidalFavoriteResult(types.length);
        for (final int type : types) {
            String layout = "intact";
            String path = TidalUrls.userFavoritesPath("playlists");
            String playPath = resolveString(context, "new_tidal_Playlists");
            if (type == 2) {
                layout = "Gallery";
                path = TidalUrls.userFavoritesPath("albums");
                playPath = resolveString(context, "new_tidal_Albums");
            } else if (type == 5) {
                path = TidalUrls.userFavoritesPath("tracks");
                playPath = resolveString(context, "new_tidal_Tracks");
            } else if (type == 3) {
                path = TidalUrls.userFavoritesPath("artists");
                playPath = resolveString(context, "new_tidal_Artists");
            }
            String url = TidalUrls.appendSortParams("https://api.tidal.com/v1/" + path, "DATE", index, limit);
            if (type == 1) {
                url = TidalUrls.myPlaylistsAndFavoritesUrl(index, limit);
            }
            final TidalPlayItem tidalPlayItem = new TidalPlayItem();
            tidalPlayItem.setTrackName(playPath);
            tidalPlayItem.setPath(path);
            tidalPlayItem.setLayoutType(layout);
            tidalPlayItem.setMyMusicType(type);
            final String itemLayout = layout;
            final String requestUrl = url;
            final TidalPairCallback tidalPairCallback = new TidalPairCallback() {
                @Override
                public void onResult(String result, String eTagResult) {
                    TidalPlayList tidalPlayList = JsonUtils.fromJson(result, TidalPlayList.class);
                    if (tidalPlayList != null) {
                        LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(tidalPlayItem, itemLayout, requestUrl);
                        resultMemory.setResultByType(type, musicList, tidalFavoriteCallback);
                    } else {
                        onError(new Exception("error = " + result));
                    }
                }

                @Override
                public void onError(Exception exception) {
                    // A failed type is reported to the network holder as null, and the callback's
                    // onError is also called once for each failure.
                    resultMemory.setResultByType(type, null, tidalFavoriteCallback);
                    if (tidalFavoriteCallback != null) {
                        tidalFavoriteCallback.onError(exception);
                    }
                }
            };
            // When the cache is empty or does not parse to a list, nothing is reported to the
            // cached-data holder for this type.
            TidalPlayList tidalPlayList = JsonUtils.fromJson(fetchData(url, tidalPairCallback), TidalPlayList.class);
            if (tidalPlayList != null) {
                LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(tidalPlayItem, itemLayout, requestUrl);
                result.setResultByType(type, musicList, tidalFavoriteCallback);
            }
        }

    }

    /**
     * 先从数据库缓存加载歌单，再从网络加载
     */
    public void loadPlaylistTracks(TidalPlayItem tidalPlayItem, String postData, TidalListCallback tidalListCallback) {
        // Runs two walks for one request: cached pages in a TaskExecutor task and network pages
        // through loadPlaylistPages. The callback can receive onSuccess from each. The network
        // walk saves each page through fetchData, so later cache walks find it.
        TaskExecutor.getInstance().execute(() -> loadCachedPlaylist(tidalPlayItem, postData, tidalListCallback));
        loadPlaylistPages(tidalPlayItem, postData, null, 0, tidalListCallback);
    }

    public void fetchSessionInfo(TidalPairCallback tidalPairCallback) {
        // Delegates to TidalSession.
        TidalSession.fetchSessionInfo(tidalPairCallback);
    }

    /**
     * Fetches the item's base URL with paging 0, 0 to read which sections exist, then requests
     * each flagged section under the parent path. Playlists and albums take 4 items and artists
     * and tracks take 50. Each section reports to a TidalMultipleData sized to the number of
     * sections, under index 1, 3, 2 or 5.
     */
    public void loadMultipleData(TidalPlayItem tidalPlayItem, final Context context, final TidalListCallback tidalListCallback) {
        fetchData(TidalUrls.appendPaging(tidalPlayItem.getBaseUrl(), 0, 0), new TidalPairCallback() {
            @Override
            public void onResult(String result, String eTagResult) {
                List<TidalPlayList.ItemsBean> list = JsonUtils.fromJsonType(result, new TypeToken<List<TidalPlayList.ItemsBean>>() {
                });
                // The response may be an array or a single object; a single object is wrapped in a
                // one-element list so both shapes follow the same path.
                if (list == null) {
                    TidalPlayList.ItemsBean itemsBean = JsonUtils.fromJson(result, TidalPlayList.ItemsBean.class);
                    if (itemsBean != null) {
                        list = new ArrayList<>();
                        list.add(itemsBean);
                    }
                }
                List<String> paths = new ArrayList<>();
                if (list != null && !list.isEmpty()) {
                    // Section flags are read from the first element only, and no flags at all ends
                    // in onError.
                    if (list.get(0).isHasPlaylists()) paths.add("playlists");
                    if (list.get(0).isHasArtists()) paths.add("artists");
                    if (list.get(0).isHasAlbums()) paths.add("albums");
                    if (list.get(0).isHasTracks()) paths.add("tracks");
                    if (paths.isEmpty()) {
                        onError(new Exception("no sections"));
                        return;
                    }
                    String path = tidalPlayItem.getPath();
                    // The element's path is appended only when the parent path does not already
                    // contain it. Example: parent "genres" and element "pop" give "genres/pop",
                    // and the albums section then uses "genres/pop/albums".
                    if (!path.contains(list.get(0).getPath())) {
                        path = path + "/" + list.get(0).getPath();
                    }
                    final TidalMultipleData multipleData = new TidalMultipleData(paths.size());
                    for (final String pathItem : paths) {
                        int perPage = 50;
                        if ("playlists".equalsIgnoreCase(pathItem) || "albums".equalsIgnoreCase(pathItem)) {
                            perPage = 4;
                        }
                        final String finalPath = path + "/" + pathItem;
                        final String url = TidalUrls.appendPaging("https://api.tidal.com/v1/" + finalPath, 0, perPage);
                        final String layoutType;
                        int index = 0;
                        String playPath = "";

                        if ("playlists".equalsIgnoreCase(pathItem)) {
                            playPath = resolveString(context, "new_tidal_PLAYLISTS");
                            index = 1;
                        } else if ("artists".equalsIgnoreCase(pathItem)) {
                            playPath = resolveString(context, "new_tidal_ARTISTS");
                            index = 3;
                        } else if ("albums".equalsIgnoreCase(pathItem)) {
                            playPath = resolveString(context, "new_tidal_ALBUMS");
                            index = 2;
                        } else if ("tracks".equalsIgnoreCase(pathItem)) {
                            playPath = resolveString(context, "new_tidal_TRACKS");
                            index = 5;
                        }
                        // Track sections use the intact layout and every other section uses
                        // Gallery.
                        layoutType = "tracks".equals(pathItem) ? "intact" : "Gallery";
                        final String finalPlayPath = playPath;
                        final int finalIndex = index;
                        fetchData(url, new TidalPairCallback() {
                            @Override
                            public void onResult(String result, String eTagResult) {
                                TidalPlayList tidalPlayList = JsonUtils.fromJson(result, TidalPlayList.class);
                                if (tidalPlayList != null) {
                                    LPPlayMusicList musicList = tidalPlayList.getLPPlayMusicList(tidalPlayItem, layoutType, finalPlayPath, finalPath, url);
                                    multipleData.setResultByType(finalIndex, musicList, tidalListCallback);

                                } else {
                                    onError(new Exception("getSimilarArtists error = " + result));
                                }
                            }

                            @Override
                            public void onError(Exception exception) {
                                exception.printStackTrace();
                                // A failed section is still reported as null under its index.
                                multipleData.setResultByType(finalIndex, null, tidalListCallback);
                            }
                        });
                    }
                } else {
                    onError(new Exception("TidalHeader is null"));
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                LogUtils.error("LPMSTidal", "getMultipleData  error = " + exception.getMessage());
                if (tidalListCallback != null) {
                    tidalListCallback.onError(exception);
                }
            }
        });


    }

}
