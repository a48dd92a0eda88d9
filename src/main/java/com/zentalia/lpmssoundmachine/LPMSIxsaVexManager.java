/*
 * Singleton that serves the IxsaVex menu, its play lists and the user's My Stations over signed
 * requests through IxsaVexApi. init must supply a Context and a MusicBridge before preferences,
 * string lookups or the user token work. Every request goes through requestData, whose callback
 * caches successful bodies per user and path, retries once after a fresh login on HTTP 401, and
 * turns everything else into an error. My Stations is read from that cache right away and
 * refreshed from the network through a callback, and fetchFavoritesResult reports both copies.
 */
package com.zentalia.lpmssoundmachine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.database.ResponseCache;
import com.zentalia.lpmdpkit.database.bean.LPMSResponseBodyBean;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmssoundmachine.bean.IxsaVexHeader;
import com.zentalia.lpmssoundmachine.bean.IxsaVexMyStation;
import com.zentalia.lpmssoundmachine.bean.IxsaVexPlayItem;
import com.zentalia.lpmssoundmachine.bean.IxsaVexPlayList;
import com.zentalia.lpmssoundmachine.bean.IxsaVexUserInfo;

import java.util.ArrayList;
import java.util.List;

import strings.MusicBridge;

import lp.callback.FavoriteCallback;
import lp.callback.StringCallback;

import app.http2.HttpClientBase;
import app.http2.HttpResponse;

import y7.DataCallback;
import y7.PlayListCallback;

import security.sign.IxsaVexApi;

public class LPMSIxsaVexManager {

    /**
     * Five entries kept index-aligned with menuPaths: 0 genres, 1 stations, 2 my stations, 3
     * mixes, 4 schedules; initMenu overwrites them with localized strings.
     */
    private String[] menuTitles = new String[]{
            "Genres",
            "Stations",
            "My Stations",
            "Mixes",
            "Schedules"
    };

    /**
     * Stations, mixes and schedules get a page number appended in getPlayList; index 2 is also the
     * cache key suffix and the header id for My Stations.
     */
    private String[] menuPaths = {
            "/genres",
            "/playlists/list/",
            "/playlists/mine",
            "/mixes/list/",
            "/schedules/list/"
    };

    private LPMSIxsaVexManager() {
    }

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile LPMSIxsaVexManager instance;

    /**
     * Menu items carry only a path and a title; getPlayList later decides from the path how to
     * load each one.
     */
    private LPPlayMusicList buildMenu(String headTitle) {
        LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
        LPPlayHeader header = new IxsaVexHeader();
        header.setMediaSource("IxsaVex");
        header.setMediaType("SONGLIST-NETWORK");
        header.setHeadTitle(headTitle);
        lpPlayMusicList.setHeader(header);
        lpPlayMusicList.setAccount(getInstance().getAccount());
        List<LPPlayItem> ixsaVexPlayItems = new ArrayList<>();
        for (int i = 0; i < menuTitles.length; i++) {
            IxsaVexPlayItem ixsaVexPlayItem = new IxsaVexPlayItem();
            ixsaVexPlayItem.setPath(menuPaths[i]);
            ixsaVexPlayItem.setTrackName(menuTitles[i]);
            ixsaVexPlayItems.add(ixsaVexPlayItem);
        }
        lpPlayMusicList.setList(ixsaVexPlayItems);
        return lpPlayMusicList;
    }

    /**
     * Signs the path and sends the signed URL; the callback keeps the unsigned path for cache keys
     * and retries. Passing isLogin as true rules out the 401 login retry.
     */
    final void requestData(String path, boolean isLogin, DataCallback dataCallback) {
        String signedUrl = IxsaVexApi.getInstance().getSignedUrl(path);
        IxsaVexApi.getInstance().requestUrl(signedUrl, new GetDataCallback(path, dataCallback, signedUrl, isLogin));
    }

    /**
     * One instance per request; isLogin marks a request that is already the retry after a login.
     */
    class GetDataCallback extends HttpClientBase.ResultCallback {
        private String path;
        private DataCallback dataCallback;
        private String signedUrl;
        private boolean isLogin;

        GetDataCallback(String path, DataCallback dataCallback, String signedUrl, boolean isLogin) {
            this.path = path;
            this.dataCallback = dataCallback;
            this.signedUrl = signedUrl;
            this.isLogin = isLogin;
        }

        /**
         * Reports every failure path of this callback, including non-success responses and a
         * failed retry login.
         */
        @Override
        public void onFailure2(Exception e) {
            e.printStackTrace();
            LogUtils.log("LPMSIxsaVex", "getData error = " + e.getMessage());
            if (dataCallback != null) {
                dataCallback.onError(e);
            }

        }

        @Override
        public void onSuccess(Object ooo) {
            String string = "null response";
            // Anything that is not an HttpResponse reaches onFailure2 with the message null
            // response.
            if (ooo instanceof HttpResponse) {
                HttpResponse response = (HttpResponse) ooo;
                if (response.isSuccessful() && !TextUtils.isEmpty(response.bodyText)) {
                    // The key is user id plus unsigned path, the same key loadWithCache reads; for
                    // example user 42 and /playlists/mine give 42/playlists/mine.
                    ResponseCache.getInstance().saveResponse("IxsaVex", getAccount().getUserId() + path, response.bodyText);
                    if (dataCallback != null) {
                        dataCallback.onResult(response.bodyText, signedUrl);
                    }
                    return;
                }
                // 401 时重新登录一次后重试
                if (response.statusCode == 401 && !isLogin) {
                    // Only the first 401 triggers a login; the repeated request runs with isLogin
                    // true, so a second 401 falls through to the error below.
                    LogUtils.log("LPMSIxsaVex", "getData error : code = " + response.statusCode + " result = " + response.bodyText);
                    IxsaVexAccountStore.retryLogin(new LoginRetryCallback());
                    return;
                }
                string = "code = " + response.statusCode + " result = " + response.bodyText;
            }
            onFailure2(new Exception(string));
        }

        /**
         * Inner to the request callback so a successful login reissues the same path with the same
         * result callback.
         */
        class LoginRetryCallback implements StringCallback {
            @Override
            public void onSuccess(String result) {
                requestData(path, true, dataCallback);
            }

            @Override
            public void onFailure(Exception e) {
                onFailure2(e);
            }

            @Override
            public void onProgress(String string) {
                // A progress report from the login is treated as not logged in and ends the
                // request with an error.
                onFailure(new Exception("not login"));
            }
        }
    }

    public static LPMSIxsaVexManager getInstance() {
        if (instance == null) {
            synchronized (LPMSIxsaVexManager.class) {
                if (instance == null) {
                    instance = new LPMSIxsaVexManager();
                }
            }
        }
        return instance;
    }

    private Context context;
    private MusicBridge tokenHolder;

    public void init(Context context, MusicBridge tokenHolder) {
        this.context = context;
        this.tokenHolder = tokenHolder;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Built fresh on each call from the stored user info; with no user info only the source is
     * set.
     */
    public LPAccount getAccount() {
        LPAccount account = new LPAccount();
        account.setSource("IxsaVex");
        IxsaVexUserInfo userInfo = IxsaVexAccountStore.getUserInfo();
        if (userInfo != null) {
            account.setToken(userInfo.getAccessToken());
            account.setUserName(userInfo.getUserName());
            account.setUserPassword(userInfo.getPassword());
            account.setUserId(userInfo.getUserId());
        }
        return account;
    }

    /**
     * Returns an empty string until init has supplied a MusicBridge.
     */
    public String getUserToken() {
        if (tokenHolder != null) {
            return tokenHolder.getCurrentUuid();
        } else {
            return "";
        }
    }

    /**
     * Chooses the request path and paging from the item's path. For example, /playlists/list/ with
     * page 2 requests /playlists/list/2; /mixes/list/ with page 1 requests /mixes/list/1 and marks
     * mix-or-schedule; a path containing /playlists/genre/ is paged but sent unchanged; /genres is
     * requested as is, while the parser gets /playlists/genre/ as its base path. A null item
     * returns without calling back.
     */
    public void getPlayList(IxsaVexPlayItem ixsaVexPlayItem, final int page, final PlayListCallback playListCallback) {
        if (ixsaVexPlayItem == null) {
            return;
        }
        boolean isMixOrSchedule = false;
        if (menuPaths[3].equalsIgnoreCase(ixsaVexPlayItem.getPath()) ||
                menuPaths[4].equalsIgnoreCase(ixsaVexPlayItem.getPath())) {
            isMixOrSchedule = true;
        }
        String path = ixsaVexPlayItem.getPath();
        boolean isHasPage = false;
        if (menuPaths[1].equalsIgnoreCase(ixsaVexPlayItem.getPath()) || isMixOrSchedule) {
            path = ixsaVexPlayItem.getPath() + page;
            isHasPage = true;
        } else if (ixsaVexPlayItem.getPath().contains("/playlists/genre/")) {
            isHasPage = true;
        }
        // My Stations skips the generic parser; the cached copy returned by loadWithCache is
        // discarded here, so only the network result reaches the callback.
        if (menuPaths[2].equalsIgnoreCase(ixsaVexPlayItem.getPath())) {//我的电台
            loadWithCache(path, playListCallback);
            return;
        }
        String realPath = path;
        if (menuPaths[0].equalsIgnoreCase(ixsaVexPlayItem.getPath())) {
            realPath = "/playlists/genre/";
        }
        final String finalPath = realPath;
        final boolean finalIsHasPage = isHasPage;
        final boolean finalIsMixOrSchedule = isMixOrSchedule;
        // Locals are copied to finals for the anonymous callback; the parser gets the original
        // item, the base path, the signed URL and both flags.
        requestData(path, false, new DataCallback() {
            @Override
            public void onResult(String result, String signedUrl) {
                IxsaVexPlayList ixsaVexPlayList = JsonUtils.fromJson(result, IxsaVexPlayList.class);
                if (ixsaVexPlayList != null) {
                    LPPlayMusicList lpPlayMusicList = ixsaVexPlayList.getLPPlayMusicList(ixsaVexPlayItem, finalPath, signedUrl, finalIsHasPage, finalIsMixOrSchedule);
                    if (playListCallback != null) {
                        playListCallback.onLoaded(lpPlayMusicList);
                    }
                } else {
                    // An unparseable body is routed through this callback's own onError so the
                    // caller sees a single error path.
                    onError(new Exception("error result = " + result));
                }
            }

            @Override
            public void onError(Exception e) {
                if (playListCallback != null) {
                    playListCallback.onError(e);
                }
            }
        });
    }

    /**
     * Returns the cached body for this user and path at once, or an empty string if none, while
     * also starting a network request; its parsed result or error arrives through the callback,
     * and a successful response refreshes the same cache entry.
     */
    private String loadWithCache(String path, final PlayListCallback playListCallback) {
        //先请求缓存
        String key = getAccount().getUserId() + path;
        LPMSResponseBodyBean responseBean = ResponseCache.getInstance().getResponseBean(key);
        String cacheJson = responseBean != null ? responseBean.getResult() : "";
        requestData(path, false, new DataCallback() {
            @Override
            public void onResult(String result, String signedUrl) {
                // A body that parses to no stations, including an empty array, is reported as an
                // error.
                LPPlayMusicList soundVelteFenMusicLists = parseMyStations(signedUrl, result);
                if (soundVelteFenMusicLists != null) {
                    if (playListCallback != null) {
                        playListCallback.onLoaded(soundVelteFenMusicLists);
                    }
                } else {
                    onError(new Exception("error result = " + result));
                }
            }

            @Override
            public void onError(Exception e) {
                if (playListCallback != null) {
                    playListCallback.onError(e);
                }
            }
        });
        return cacheJson;
    }

    /**
     * Looks the key up as a string resource in the given context's package, falling back to the
     * stored context when null; if the name is unknown, getString on identifier 0 throws and the
     * key itself is returned.
     */
    private String getStringResource(Context context, String key) {
        try {
            if (context == null) {
                context = this.context;
            }
            int identifier = context.getResources().getIdentifier(key, "string", context.getPackageName());
            return context.getString(identifier);
        } catch (Exception e) {
            return key;
        }
    }

    /**
     * Rewrites the shared titles on every call, so later menus and My Stations headers use the
     * localized names; the callback receives the menu synchronously.
     */
    public void initMenu(Context context, String headerTitle, PlayListCallback playListCallback) {
        menuTitles[0] = getStringResource(context, "IxsaVex_Genres");
        menuTitles[1] = getStringResource(context, "IxsaVex_Stations");
        menuTitles[2] = getStringResource(context, "IxsaVex_My_Stations");
        menuTitles[3] = getStringResource(context, "IxsaVex_Mixes");
        menuTitles[4] = getStringResource(context, "IxsaVex_Schedules");
        if (playListCallback != null) {
            playListCallback.onLoaded(buildMenu(headerTitle));
        }
    }

    /**
     * Returns the list parsed from cache immediately, or null when nothing usable is cached; the
     * fresh list comes through the callback. The signed URL is computed here for the cached copy's
     * header.
     */
    public LPPlayMusicList getMyStations(final PlayListCallback playListCallback) {
        String path = menuPaths[2];
        String signedUrl = IxsaVexApi.getInstance().getSignedUrl(path);
        String cacheJson = loadWithCache(path, playListCallback);
        return parseMyStations(signedUrl, cacheJson);
    }

    /**
     * Expects a JSON array of stations; a null or empty parse result yields null.
     */
    private LPPlayMusicList parseMyStations(String signedUrl, String cacheJson) {
        List<IxsaVexMyStation> playList = JsonUtils.fromJsonType(cacheJson, new TypeToken<List<IxsaVexMyStation>>() {
        });
        if (playList != null && !playList.isEmpty()) {
            LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
            LPPlayHeader lpPlayHeader = new IxsaVexHeader();
            lpPlayHeader.setMediaSource("IxsaVex");
            lpPlayHeader.setMediaType("IxsaVex");
            lpPlayHeader.setHeadId(menuPaths[2]);
            lpPlayHeader.setHeadType(4);
            // The total is the parsed list's size, counted before null entries are skipped below.
            lpPlayHeader.setTotalTracks(String.valueOf(playList.size()));
            lpPlayHeader.setHeadTitle(menuTitles[2]);
            lpPlayHeader.setSearchUrl(signedUrl);
            lpPlayMusicList.setHeader(lpPlayHeader);
            lpPlayMusicList.setAccount(getInstance().getAccount());
            List<LPPlayItem> ixsaVexPlayItems = new ArrayList<>();
            for (int i = 0; i < playList.size(); i++) {
                IxsaVexMyStation myStation = playList.get(i);
                if (myStation != null) {
                    IxsaVexPlayItem ixsaVexPlayItem = new IxsaVexPlayItem();
                    ixsaVexPlayItem.setTrackName(myStation.getName());
                    ixsaVexPlayItem.setTrackId(myStation.getId());
                    // Each station becomes a playable item of type 4 whose path points back to My
                    // Stations.
                    ixsaVexPlayItem.setPlayItem(true);
                    ixsaVexPlayItem.setPath(menuPaths[2]);
                    ixsaVexPlayItem.setItemType(4);
                    ixsaVexPlayItem.setTrackArtist(myStation.getFeatured_artists());
                    ixsaVexPlayItem.setArtistId(myStation.getOwner_id());
                    ixsaVexPlayItem.setCreateTime(myStation.getDate());
                    ixsaVexPlayItem.setDescription(myStation.getDescription());
                    ixsaVexPlayItem.setFavorite(myStation.isFavorite());
                    ixsaVexPlayItems.add(ixsaVexPlayItem);
                }
            }
            lpPlayMusicList.setList(ixsaVexPlayItems);
            return lpPlayMusicList;
        }
        return null;
    }

    public boolean isMyStations(IxsaVexPlayItem ixsaVexPlayItem) {
        return ixsaVexPlayItem != null && "/playlists/mine".equals(ixsaVexPlayItem.getPath());
    }

    /**
     * Gives the header My Stations as its father item. Only IxsaVexHeader headers are
     * changed.
     */
    private void attachFatherItem(LPPlayMusicList lpPlayMusicList) {
        if (lpPlayMusicList == null) {
            return;
        }
        LPPlayHeader header = lpPlayMusicList.getHeader();
        if (header instanceof IxsaVexHeader) {
            IxsaVexPlayItem fatherItem = new IxsaVexPlayItem();
            fatherItem.setPath(menuPaths[2]);
            fatherItem.setTrackName(menuTitles[2]);
            ((IxsaVexHeader) header).setFatherItem(fatherItem);
        }
    }

    /**
     * Feeds two type-4 results into one callback: serverResult gets the list parsed from cache
     * straight away, and cacheResult gets the network list, or null on failure. A network error
     * also calls callback.onError after the null result.
     */
    public void fetchFavoritesResult(final FavoriteCallback callback) {
        final LPMSFavoriteResult cacheResult = new LPMSFavoriteResult("IxsaVex");
        cacheResult.setTotal(1);
        final LPMSFavoriteResult serverResult = new LPMSFavoriteResult("IxsaVex");
        serverResult.setTotal(1);
        LPPlayMusicList myStations = getMyStations(new PlayListCallback() {
            @Override
            public void onLoaded(LPPlayMusicList lpPlayMusicList) {
                attachFatherItem(lpPlayMusicList);
                cacheResult.setResultByType(4, lpPlayMusicList, callback);
            }

            @Override
            public void onError(Exception e) {
                cacheResult.setResultByType(4, null, callback);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
        // The cached list gets the same father item as the network list before it is reported; a
        // null list is passed through as is.
        attachFatherItem(myStations);
        serverResult.setResultByType(4, myStations, callback);
    }

    /**
     * Reports success with onLoaded(null) whatever the body holds; requestData still caches that
     * body under the user id and favorite path.
     */
    public void addFavorite(String id, final PlayListCallback playListCallback) {
        requestData("/playlists/favorite/" + id, false, new DataCallback() {
            @Override
            public void onResult(String result, String signedUrl) {
                if (playListCallback != null) {
                    playListCallback.onLoaded(null);
                }
            }

            @Override
            public void onError(Exception e) {
                if (playListCallback != null) {
                    playListCallback.onError(e);
                }
            }
        });
    }

    /**
     * Same contract as addFavorite, against the unfavorite path.
     */
    public void unfavorite(String id, final PlayListCallback playListCallback) {
        requestData("/playlists/unfavorite/" + id, false, new DataCallback() {
            @Override
            public void onResult(String result, String signedUrl) {
                if (playListCallback != null) {
                    playListCallback.onLoaded(null);
                }
            }

            @Override
            public void onError(Exception e) {
                if (playListCallback != null) {
                    playListCallback.onError(e);
                }
            }
        });
    }


    public MusicBridge getDataSource() {
        return tokenHolder;
    }

    /**
     * Private preferences file named Sound_Machine_Data; null until init provides a Context.
     */
    public SharedPreferences getPreferences() {
        if (context != null) {
            return context.getSharedPreferences("Sound_Machine_Data", Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }
}
