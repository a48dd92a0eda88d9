/*
 * Singleton that loads ElmeTec catalogue data over HTTP and turns it into play lists. Each load
 * builds a cache key, sends the cached ETag with the request and parses the reply, or the cached
 * body when the reply body is empty. It then saves the parsed text back to ResponseCache and
 * reports through the given callback. loadAll runs the played, browse and videos loads at once and
 * merges them through counters guarded by the manager's lock. loadPlayed and the favorites flow
 * both end in loadChannels. init stores the context and host used for string lookups, preferences
 * and the host id.
 */
package com.zentalia.lpmscalmradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.callbacks.ListCallback;
import app.callbacks.ListLoadCallback;
import app.http2.HttpClientBase;
import app.http2.HttpResponse;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;
import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.database.ResponseCache;
import com.zentalia.lpmdpkit.database.bean.LPMSResponseBodyBean;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmscalmradio.bean.ElmeTecChannelIds;
import com.zentalia.lpmscalmradio.bean.ElmeTecChannels;
import com.zentalia.lpmscalmradio.bean.ElmeTecHeader;
import com.zentalia.lpmscalmradio.bean.ElmeTecMetaData;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;
import com.zentalia.lpmscalmradio.bean.ElmeTecUserInfo;
import com.zentalia.lpmscalmradio.bean.ElmeTecVideos;
import com.zentalia.lpmscalmradio.utils.ElmeTecApi;
import com.zentalia.lpmscalmradio.utils.ElmeTecVideoManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import strings.MusicBridge;

import lp.callback.FavoriteCallback;

public class LPMSElmeTecManager {
    /**
     * Number of loadAll branches finished in the current round; notifyIfAllLoaded delivers when it
     * reaches 3.
     */
    private int loadedCount;
    /**
     * Raised by each loadAll call; branch callbacks holding an older value are ignored, so a stale
     * load cannot touch the new round's lists or counter.
     */
    private int loadGeneration;
    /**
     * Results of the current loadAll round, each null until its branch succeeds with a non-empty
     * list.
     */
    private LPPlayMusicList playedList;
    private LPPlayMusicList browseList;

    /**
     * Set from loadVideos during loadAll and left null when that load fails or is empty.
     */
    private LPPlayMusicList videosList;


    /**
     * Returns the first element only when it is a non-null list with a non-empty inner list, so a
     * branch that produced nothing is left out of the merged result. Example: a single list
     * holding 0 items gives null.
     */
    private LPPlayMusicList pickFirstPlayList(List list) {
        return null == list || list.isEmpty() || null == list.get(0) || null == ((LPPlayMusicList) list.get(0)).getList() ||
                ((LPPlayMusicList) list.get(0)).getList().isEmpty() ? null: ((LPPlayMusicList) list.get(0));
    }

    // Delivers the collected lists once all three loads have finished, successfully or not.
    private synchronized void notifyIfAllLoaded(ListLoadCallback callback) {
        // Called once per finished branch, success or failure, so the count reaches 3 once per
        // round. The delivered order is always played, browse, videos, with null ones skipped.
        // Example: if browse fails and the others succeed, the callback gets [played, videos].
        this.loadedCount++;
        if (this.loadedCount == 3) {
            List dataList = new ArrayList();
            if (this.playedList != null) {
                dataList.add(this.playedList);
            }
            if (this.browseList != null) {
                dataList.add(this.browseList);
            }
            if (this.videosList != null) {
                dataList.add(this.videosList);
            }
            callback.onSuccess(dataList);
        }
    }

    /**
     * Volatile so a thread that reads it outside the lock in getInstance sees a fully constructed
     * manager.
     */
    private static volatile LPMSElmeTecManager instance;

    private LPMSElmeTecManager() {
    }

    public static LPMSElmeTecManager getInstance() {
        // Checked again inside the lock so two threads racing past the first check create only one
        // instance.
        if (null == instance) {
            synchronized (LPMSElmeTecManager.class) {
                if (null == instance) {
                    instance = new LPMSElmeTecManager();
                }
            }
        }
        return instance;
    }


    final String getStringByName(Context context, String name) {
        try {
            // A null argument falls back to the context stored by init.
            Context localContext = null != context ? context : this.context;
            // getIdentifier returns 0 for an unknown name, which makes getString throw. So a
            // missing resource yields the name itself, as does any other exception, such as both
            // contexts being null.
            int identifier = localContext.getResources().getIdentifier(name, "string", localContext.getPackageName());
            return localContext.getString(identifier);
        } catch (Exception exception) {
            return name;
        }
    }

    private String buildCacheKey(String url) {
        // Prefixes the account's user id, so each user's responses for the same url are cached
        // under separate keys.
        return this.getAccount().getUserId() + url;
    }

    public void loadVideos(Context context, ListLoadCallback callback) {
        String key = ElmeTecApi.getInstance().getBackgroundVideosUrl();
        final String cacheKey = this.buildCacheKey(key);

        // Both stay empty when nothing is cached under this key; the cached body is the fallback
        // for an empty reply body below.
        String result = "";
        String etag = "";
        LPMSResponseBodyBean cached = ResponseCache.getInstance().get(cacheKey);
        if (null != cached) {
            etag = cached.getETag();
            result = cached.getResult();
        }

        final String finalResult = result;
        ElmeTecApi.getInstance().fetchIfChanged(key, etag, new HttpClientBase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                if (null == response) {
                    this.onFailure2(new Exception("getVideosData null response"));
                } else {
                    HttpResponse httpResponse = (HttpResponse) response;
                    String bodyText = httpResponse.bodyText;
                    Headers headers = httpResponse.headers;
                    // Headers.get returns null when the reply has no ETag header, so null can be
                    // saved with the cache entry.
                    String eTag = null != headers ? headers.get("ETag") : "";
                    // An empty body is replaced by the cached text, so an empty reply still
                    // produces the videos last cached under this key.
                    if (TextUtils.isEmpty(bodyText)) {
                        bodyText = finalResult;
                    }

                    ElmeTecVideos videos = JsonUtils.fromJson(bodyText, ElmeTecVideos.class);
                    if (null != videos) {
                        // Saved only after a successful parse, so unparseable text never replaces
                        // a cache entry.
                        ResponseCache.getInstance().save("ElmeTec", cacheKey, eTag, bodyText);
                        if (callback != null) {
                            List dataList = new ArrayList();
                            // Titled from the ElmeTec_Videos string resource, or that literal name
                            // when no such resource exists.
                            dataList.add(videos.getLPPlayMusicList(getStringByName(context, "ElmeTec_Videos")));
                            callback.onSuccess(dataList);
                        }

                    } else {
                        // A parse failure is reported with the status code and raw body in its
                        // message.
                        this.onFailure2(new Exception("error code = " + httpResponse.statusCode + " " + httpResponse.bodyText));
                    }
                }
            }

            @Override
            public void onFailure2(Exception exception) {
                exception.printStackTrace();
                LogUtils.print("LPMSElmeTec", "getVideosData error = " + exception.getMessage());
                callback.onError(exception);
            }
        });
    }

    /**
     * Set by init; the fallback for string lookups and the source for getPreferences.
     */
    Context context;
    /**
     * Only its emptiness is read, by getQualityParam; the contents are never used.
     */
    private List qualityLevels;
    /**
     * Read by getHostId, which returns an empty string while this is null.
     */
    MusicBridge host;
    /**
     * When true, getQualityParam maps the quality index to a bitrate string instead of sending the
     * bare index.
     */
    private boolean customQuality;

    public void init(Context context, MusicBridge host) {
        this.context = context;
        this.host = host;
        // The video manager is initialised with the same context before the first load starts.
        ElmeTecVideoManager.getInstance().init(this.context);
        // Warms the shared channel cache so later loadChannels calls have a fallback body.
        this.loadChannels((ElmeTecPlayItem) null, false, (ListLoadCallback) null);
    }

    public boolean isCustomQuality() {
        return this.customQuality;
    }

    public void removeFavorite(String channelId, ListCallback callback) {
        // Plain fetch with no ETag or cache. Any non-null response counts as success, and the
        // callback then receives null.
        ElmeTecApi.getInstance().fetch(ElmeTecApi.getInstance().getRemoveFavoriteUrl(channelId), new HttpClientBase.ResultCallback() {

            @Override
            public void onFailure2(Exception exception) {
                exception.printStackTrace();
                LogUtils.print("LPMSElmeTec", "removeFavorites error = " + exception.getMessage());
                if (callback != null) {
                    callback.onError(exception);
                }

            }

            @Override
            public void onSuccess(Object response) {
                // A null response is turned into a failure so the caller still gets an answer.
                if (null == response) {
                    onFailure2(new Exception("getFavorites null response"));
                } else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }

                }
            }

        });
    }

    public void setQuality(int quality) {
        // Quality is stored in AudioSettings rather than in this manager; getQuality reads it
        // back.
        AudioSettings.setQuality(quality);
    }

    public void setQualityLevels(List levels) {
        this.qualityLevels = levels;
    }

    public void setCustomQuality(boolean customQuality) {
        this.customQuality = customQuality;
    }

    public void addFavorite(String channelId, ListCallback callback) {
        // Same flow as removeFavorite against the add url: success passes null, and failure
        // forwards the exception.
        ElmeTecApi.getInstance().fetch(ElmeTecApi.getInstance().getAddFavoriteUrl(channelId), new HttpClientBase.ResultCallback() {
            @Override
            public void onFailure2(Exception exception) {
                exception.printStackTrace();
                LogUtils.print("LPMSElmeTec", "addFavorites error = " + exception.getMessage());
                if (callback != null) {
                    callback.onError(exception);
                }

            }

            @Override
            public void onSuccess(Object response) {
                if (null == response) {
                    onFailure2(new Exception("getFavorites null response"));
                } else if (callback != null) {
                    callback.onSuccess(null);
                }

            }
        });
    }

    public LPAccount getAccount() {
        // A new account object is built on every call from the stored user info. The user name
        // serves as token, user id and user name.
        LPAccount account = new LPAccount();
        account.setSource("ElmeTec");
        LPMSBaseUserInfo userInfo = AudioSettings.getUserInfo();
        // Without stored user info, only the source is set.
        if (null != userInfo) {
            account.setToken(userInfo.getUserName());
            account.setUserId(userInfo.getUserName());
            account.setUserName(userInfo.getUserName());
            account.setUserPassword(userInfo.getPassword());
        }
        return account;
    }


    /**
     * Loads the browse catalogue, cached per user, and delivers a one-element list holding the
     * browse play list.
     */
    public void loadBrowse(Context context, ListLoadCallback callback) {
        String key = ElmeTecApi.getInstance().getMetadataUrl();
        final String cacheKey = this.buildCacheKey(key);

        String result = "";
        String etag = "";
        LPMSResponseBodyBean cached = ResponseCache.getInstance().get(cacheKey);
        if (null != cached) {
            etag = cached.getETag();
            result = cached.getResult();
        }

        final String finalResult = result;
        ElmeTecApi.getInstance().fetchIfChanged(key, etag, new HttpClientBase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                if (null == response) {
                    this.onFailure2(new Exception("getBrowseData null response"));
                } else {
                    HttpResponse httpResponse = (HttpResponse) response;
                    String bodyText = httpResponse.bodyText;
                    Headers headers = httpResponse.headers;
                    String etag = null != headers ? headers.get("ETag") : "";
                    // Same fallback as loadVideos: an empty body reuses the cached browse text.
                    if (TextUtils.isEmpty(bodyText)) {
                        bodyText = finalResult;
                    }

                    ElmeTecMetaData metaData = JsonUtils.fromJson(bodyText, ElmeTecMetaData.class);
                    if (null != metaData) {
                        ResponseCache.getInstance().save("ElmeTec", cacheKey, etag, bodyText);
                        LPPlayMusicList musicList = metaData.getLPPlayMusicList(getStringByName(context, "ElmeTec_Browse"));
                        // Only when stored user info exists and isFree returns false is a
                        // favorites entry inserted at position 0. It carries the favorite flag and
                        // title but no channel ids.
                        ElmeTecUserInfo userInfo = AudioSettings.getUserInfo();
                        if (null != userInfo && !userInfo.isFree()) {
                            ElmeTecPlayItem favoriteItem = new ElmeTecPlayItem();
                            favoriteItem.setTrackName(getStringByName(context, "ElmeTec_Favorites"));
                            favoriteItem.setFavoriteItem(true);
                            if (musicList != null && musicList.getList() != null) {
                                musicList.getList().add(0, favoriteItem);
                            }
                        }

                        List dataList = new ArrayList();
                        // A null musicList is still added to the list, and pickFirstPlayList in
                        // loadAll turns it into no result.
                        dataList.add(musicList);
                        if (null != callback) {
                            callback.onSuccess(dataList);
                        }


                    } else {
                        this.onFailure2(new Exception("error code = " + httpResponse.statusCode + " " + httpResponse.bodyText));
                    }
                }
            }

            @Override
            public void onFailure2(Exception exception) {
                exception.printStackTrace();
                LogUtils.print("LPMSElmeTec", "getBrowseData error = " + exception.getMessage());
                if (callback != null) {
                    callback.onError(exception);
                }

            }
        });
    }

    /**
     * Unlike the other loads, the cache key here is the bare url, so the channel catalogue is
     * cached once and shared by all users. The item and tryReloadWhenEmpty are passed straight to
     * ElmeTecChannels. With a null callback the call only refreshes the cache.
     */
    public void loadChannels(ElmeTecPlayItem item, boolean tryReloadWhenEmpty, ListLoadCallback callback) {
        String key = ElmeTecApi.getInstance().getChannelsUrl();
        String result = "";
        String etag = "";
        LPMSResponseBodyBean cached = ResponseCache.getInstance().get(key);
        if (null != cached) {
            etag = cached.getETag();
            result = cached.getResult();
        }


        final String finalResult = result;
        ElmeTecApi.getInstance().fetchIfChanged(key, etag, new HttpClientBase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                if (null == response) {
                    this.onFailure2(new Exception("getChannels null response"));
                } else {
                    HttpResponse httpResponse = (HttpResponse) response;
                    String bodyText = httpResponse.bodyText;
                    Headers headers = httpResponse.headers;
                    String etag = null != headers ? headers.get("ETag") : "";
                    // An empty body reuses the cached catalogue, which the preload in init may
                    // already have stored.
                    if (TextUtils.isEmpty(bodyText)) {
                        bodyText = finalResult;
                    }

                    ElmeTecChannels channels = JsonUtils.fromJson(bodyText, ElmeTecChannels.class);
                    if (null != channels) {
                        ResponseCache.getInstance().save("ElmeTec", key, etag, bodyText);
                        if (null != callback) {
                            // The item, with whatever channel ids its caller set, is handed to the
                            // parsed catalogue together with the reload flag to build the lists
                            // passed to the callback.
                            List musicList = channels.getLPPlayMusicList(item, tryReloadWhenEmpty);
                            callback.onSuccess(musicList);
                        }
                    } else {
                        this.onFailure2(new Exception("error code = " + httpResponse.statusCode + " " + httpResponse.bodyText));
                    }
                }
            }

            @Override
            public void onFailure2(Exception exception) {
                exception.printStackTrace();
                LogUtils.print("LPMSElmeTec", "getChannels error = " + exception.getMessage());
                if (callback != null) {
                    callback.onError(exception);
                }

            }
        });
    }

    public Context getContext() {
        return context;
    }

    public int getQuality() {
        // A negative stored index is clamped to 0. Example: -1 returns 0, and 2 returns 2.
        int rateIndex = AudioSettings.getQuality();
        LogUtils.print("LPMSElmeTec", "getCurrentQuality = " + rateIndex);
        return rateIndex < 0 ? 0 : rateIndex;
    }

    public String getHostId() {
        return null != this.host ? this.host.getCurrentUuid() : "";
    }

    /**
     * Chains three callbacks. fetchFavoriteIds hands the ids to FavoritesCallback, which loads the
     * channels, and ChannelsCallback then fills this result as type 4.
     */
    public void loadFavorites(FavoriteCallback callback) {
        LPMSFavoriteResult result = new LPMSFavoriteResult("ElmeTec");
        // Total is set to 1 before loading; the chain fills only the type 4 entry.
        result.setTotal(1);
        this.fetchFavoriteIds(new FavoritesCallback(this, result, callback));
    }

    public void fetchFavoriteIds(ListCallback callback) {
        String key = ElmeTecApi.getInstance().getFavoritesListUrl();
        final String cacheKey = this.buildCacheKey(key);

        String result = "";
        String etag = "";

        LPMSResponseBodyBean cached = ResponseCache.getInstance().get(cacheKey);
        if (null != cached) {
            etag = cached.getETag();
            result = cached.getResult();
        }

        final String finalResult = result;
        ElmeTecApi.getInstance().fetchIfChanged(key, etag, new HttpClientBase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                if (null == response) {
                    this.onFailure2(new Exception("getFavorites null response"));
                } else {
                    HttpResponse httpResponse = (HttpResponse) response;
                    // The id list may arrive with quoted entries; strip the quotes before parsing.
                    if (!TextUtils.isEmpty(httpResponse.bodyText)) {
                        // Example: ["12","7"] becomes [12,7], which parses as two Integer ids.
                        httpResponse.bodyText = httpResponse.bodyText.replace("\"", "");
                    }

                    // The stripped text is what gets saved, so the cached fallback needs no
                    // stripping later.
                    String bodyText = httpResponse.bodyText;
                    Headers headers = httpResponse.headers;
                    String etag = null != headers ? headers.get("ETag") : "";
                    if (TextUtils.isEmpty(bodyText)) {
                        bodyText = finalResult;
                    }

                    // Parsed as a list of Integer ids. An empty list counts as failure, so it is
                    // neither cached nor passed on.
                    List idList = (List) JsonUtils.fromJsonType(bodyText, new TypeToken<List<Integer>>() {
                    });
                    if (null != idList && !idList.isEmpty()) {
                        ResponseCache.getInstance().save("ElmeTec", cacheKey, etag, bodyText);
                        if (null != callback) {
                            callback.onSuccess(idList);
                        }

                    } else {
                        this.onFailure2(new Exception(" error code = " + httpResponse.statusCode + " " + httpResponse.bodyText));
                    }
                }
            }

            @Override
            public void onFailure2(Exception exception) {
                exception.printStackTrace();
                LogUtils.print("LPMSElmeTec", "getFavorites error = " + exception.getMessage());
                if (callback != null) {
                    callback.onError(exception);
                }

            }
        });
    }

    /**
     * Starts the played, browse and videos loads together and answers once, through
     * callback.onSuccess, when all three have finished. onError is never called on it; failed or
     * empty branches are just left out.
     */
    public synchronized void loadAll(Context context, ListLoadCallback callback) {
        // Reset under the lock before the loads start, so the new round counts from 0 with no
        // leftover lists.
        this.loadedCount = 0;
        this.playedList = null;
        this.browseList = null;
        this.videosList = null;
        // Each branch captures this value and acts only if no later loadAll has started meanwhile.
        // Example: a round 5 browse reply that arrives after round 6 began is dropped.
        final int generation = ++this.loadGeneration;

        this.loadPlayed(context, new ListLoadCallback() {
            @Override
            public void onError(Exception exception) {
                // A failure still counts toward the three answers so the round can finish.
                exception.printStackTrace();
                synchronized (LPMSElmeTecManager.this) {
                    if (generation == loadGeneration) {
                        notifyIfAllLoaded(callback);
                    }
                }
            }

            @Override
            public void onSuccess(List playList) {
                synchronized (LPMSElmeTecManager.this) {
                    if (generation == loadGeneration) {
                        // Stored before counting so notifyIfAllLoaded sees it if this is the last
                        // branch.
                        playedList = LPMSElmeTecManager.this.pickFirstPlayList(playList);
                        notifyIfAllLoaded(callback);
                    }
                }
            }
        });

        this.loadBrowse(context, new ListLoadCallback() {
            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                synchronized (LPMSElmeTecManager.this) {
                    if (generation == loadGeneration) {
                        notifyIfAllLoaded(callback);
                    }
                }
            }

            @Override
            public void onSuccess(List playList) {
                synchronized (LPMSElmeTecManager.this) {
                    if (generation == loadGeneration) {
                        browseList = LPMSElmeTecManager.this.pickFirstPlayList(playList);
                        notifyIfAllLoaded(callback);
                    }
                }
            }
        });

        this.loadVideos(context, new ListLoadCallback() {
            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                synchronized (LPMSElmeTecManager.this) {
                    if (generation == loadGeneration) {
                        notifyIfAllLoaded(callback);
                    }
                }
            }

            @Override
            public void onSuccess(List playList) {
                synchronized (LPMSElmeTecManager.this) {
                    if (generation == loadGeneration) {
                        videosList = LPMSElmeTecManager.this.pickFirstPlayList(playList);
                        notifyIfAllLoaded(callback);
                    }
                }
            }
        });

    }

    /**
     * Wraps one item in a single-entry list with a ElmeTec header and the current account. The
     * item must be non-null.
     */
    public LPPlayMusicList toPlayMusicList(ElmeTecPlayItem item) {
        LPPlayMusicList musicList = new LPPlayMusicList();
        LPPlayHeader header = new ElmeTecHeader();
        header.setHeadTitle(item.getTrackName());
        header.setSearchUrl("wiimu_search://" + item.getTrackId());
        // The quality string is read here, so later quality changes do not update this header.
        header.setQuality(this.getQualityParam());
        header.setMediaSource("ElmeTec");
        header.setHeadId(item.getTrackId());
        header.setImageUrl(item.getTrackImage());
        header.setMediaType("RADIO-NETWORK");
        header.setHeadType(4);
        // Each list gets a freshly built account from the stored user info.
        musicList.setAccount(this.getAccount());
        List list = new ArrayList();
        list.add(item);
        musicList.setHeader(header);
        musicList.setList(list);
        return musicList;
    }

    /**
     * Fetches the per-user last played channel ids, then passes them to loadChannels with
     * tryReloadWhenEmpty set. The callback therefore receives the channel load's lists or error
     * rather than the ids.
     */
    public void loadPlayed(Context context, ListLoadCallback callback) {
        String key = ElmeTecApi.getInstance().getLastChannelsUrl();
        final String cacheKey = this.buildCacheKey(key);

        String result = "";
        String etag = "";
        LPMSResponseBodyBean cached = ResponseCache.getInstance().get(cacheKey);
        if (null != cached) {
            etag = cached.getETag();
            result = cached.getResult();
        }

        final String finalResult = result;
        ElmeTecApi.getInstance().fetchIfChanged(key, etag, new HttpClientBase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                if (null == response) {
                    this.onFailure2(new Exception("getPlayedData null response"));
                } else {
                    HttpResponse httpResponse = (HttpResponse) response;
                    String bodyText = httpResponse.bodyText;
                    Headers headers = httpResponse.headers;
                    String etag = null != headers ? headers.get("ETag") : "";
                    if (TextUtils.isEmpty(bodyText)) {
                        bodyText = finalResult;
                    }

                    ElmeTecChannelIds ids = JsonUtils.fromJson(bodyText, ElmeTecChannelIds.class);
                    if (null != ids) {
                        ResponseCache.getInstance().save("ElmeTec", cacheKey, etag, bodyText);
                        ElmeTecPlayItem item = new ElmeTecPlayItem();
                        item.setTrackName(getStringByName(context, "ElmeTec_You_last_played_channels"));
                        item.setChannels(ids.getChannels());
                        // The ids response is cached first; a later failure in the channel load
                        // reaches callback through loadChannels' own error path.
                        LPMSElmeTecManager.this.loadChannels(item, true, callback);
                    } else {
                        this.onFailure2(new Exception("error = " + httpResponse.bodyText));
                    }
                }
            }

            @Override
            public void onFailure2(Exception exception) {
                exception.printStackTrace();
                if (callback != null) {
                    callback.onError(exception);
                }

            }
        });
    }

    public MusicBridge getHost() {
        return host;
    }

    /**
     * Without custom quality, the index is sent as is. With custom quality and non-empty levels, 1
     * maps to 128, 2 to 192, 3 to 320, and any other index, 0 included, to 64. Example: custom on
     * with quality 3 gives "320"; custom on but no levels gives "3".
     */
    public String getQualityParam() {
        int quality = this.getQuality();
        if (!this.customQuality) {
            return String.valueOf(quality);
        } else if (null != this.qualityLevels && !this.qualityLevels.isEmpty()) {
            if (quality == 1) {
                return "128";
            } else if (quality == 2) {
                return "192";
            } else {
                return quality == 3 ? "320" : "64";
            }
        } else {
            return String.valueOf(quality);
        }
    }

    /**
     * Opens the private Calm_Radio_Data preferences through the context stored by init.
     */
    public SharedPreferences getPreferences() {
        // Returns null before init.
        return this.context != null ? this.context.getSharedPreferences("Calm_Radio_Data", Context.MODE_PRIVATE) : null;
    }
}
