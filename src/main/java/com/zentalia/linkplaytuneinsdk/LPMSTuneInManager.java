/*
 * Runs the app's TuneIn requests and turns each JSON answer into play lists. Every request goes
 * through TuneInAuthRequester with a result callback. parse keeps only successful HttpResponse
 * bodies and maps them to TuneInResult; a null parse goes to the same callback's failure path, so
 * callers get errors through one channel. Search and follows then sort the result's groups by
 * their TuneInHeader kind into artists, stations, shows and episodes. The single instance needs
 * init before its context-based calls, such as preferences and the redirect address.
 */
package com.zentalia.linkplaytuneinsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zentalia.linkplaytuneinsdk.bean.TuneInFavoriteResult;
import com.zentalia.linkplaytuneinsdk.bean.TuneInGenreSearchResult;
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;
import com.zentalia.linkplaytuneinsdk.bean.TuneInResult;
import com.zentalia.linkplaytuneinsdk.bean.TuneInUserInfo;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ListLoadCallback;
import app.http2.HttpClientBase;
import app.http2.HttpResponse;
import app.tunein2.TuneInAuthRequester;
import app.tunein2.TuneInUrls;
import callback.TuneInCallback;
import p5.TuneInFavoriteListener;
import strings.MusicBridge;
import tunein.TuneInListener;
import tuneinlogin.LogoutListener;
import tuneinstore.TuneInTokenManager;
import v4.AppContext;

/**
 * TuneIn browse, search and follows over the TuneIn web API (api.radiotime.com). The account is
 * the one signed in on the current speaker, kept by TuneInTokenManager.
 */
public class LPMSTuneInManager {
    private static final String TAG = "LPMSTuneIn";
    /**
     * Prefix of the search, follow, follow-state and session addresses built here; requestContents
     * takes whole addresses instead.
     */
    private static final String BASE_URL = "https://api.radiotime.com/";
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile LPMSTuneInManager instance;

    /**
     * Null until init; getRedirectUri needs it set.
     */
    private Context context;
    /**
     * Bridge to the app that names the current speaker.
     */
    private MusicBridge host;
    /**
     * Held only for callers: nothing here sets or reads it except its two accessors.
     */
    private List<LPPlayMusicList> sleepRadioLists;

    private LPMSTuneInManager() {
    }

    public static LPMSTuneInManager getInstance() {
        // The first check, without the lock, keeps later calls lock-free. The second, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (null == instance) {
            synchronized (LPMSTuneInManager.class) {
                if (null == instance) {
                    instance = new LPMSTuneInManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, MusicBridge host) {
        // The application context is stored rather than the one passed in, so the singleton never
        // holds a shorter-lived context.
        this.context = context.getApplicationContext();
        this.host = host;
        // the location the TuneIn pages ask for (latlon) comes from LocationHelper, which needs the context first
        app.tunein2.LocationHelper.getInstance().initialize(this.context);
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        // After init, every call opens the same private "lp_tunein" file; callers must handle the
        // null returned before init.
        return null != context ? context.getSharedPreferences("lp_tunein", Context.MODE_PRIVATE) : null;
    }

    /** The uuid of the speaker whose account is used; "" before init. */
    public String getDeviceUuid() {
        return null != host ? host.getCurrentUuid() : "";
    }

    /** The key the speaker's TuneIn tokens are encrypted with. */
    public String getCryptKey() {
        return AppContext.encryptKey;
    }

    /** Where TuneIn's sign-in page sends the browser back: the app's scheme with the speaker serial. */
    public String getRedirectUri(TuneInUserInfo userInfo) {
        String serial = null != userInfo ? userInfo.getSerial() : "";
        // Uri.encode escapes the whole address, including :, /, ? and =, so it can sit as one
        // query value. For package com.x and serial S1 it gives
        // com.x%3A%2F%2Ftunein%2Fauth%3Fserial%3DS1; with no user the value ends in serial%3D.
        return Uri.encode(context.getPackageName() + "://tunein/auth?serial=" + serial);
    }

    /** Always an account with source "newTuneIn"; the other fields are set when a user is signed in. */
    public LPAccount getAccount() {
        LPAccount account = new LPAccount();
        account.setSource("newTuneIn");
        TuneInUserInfo userInfo = TuneInTokenManager.getUserInfo();
        // With no stored user, user id and token stay null, so isLoggedIn on the result is false.
        if (null != userInfo) {
            account.setUserId(userInfo.getUUID());
            account.setUserName(userInfo.getUserName());
            account.setToken(userInfo.getAccessToken());
        }
        return account;
    }

    public void setSleepRadioLists(List<LPPlayMusicList> lists) {
        this.sleepRadioLists = lists;
    }

    public List<LPPlayMusicList> getSleepRadioLists() {
        return sleepRadioLists;
    }

    /** Loads a browse or profile address and hands back its groups as play lists. */
    public void requestContents(String url, final ListLoadCallback callback) {
        // Checked before any request, so an empty or null url fails at once on the calling thread.
        if (TextUtils.isEmpty(url)) {
            callback.onError(new Exception("empty url"));
            return;
        }
        // withQuery adds the partner query only when the address lacks one, so it is never added
        // twice.
        TuneInAuthRequester.getInstance().requestWithTokenAndLanguage(withQuery(url), new HttpClientBase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                TuneInResult result = parse(response);
                // An unsuccessful or non-HttpResponse answer parses to null and is sent through
                // onFailure2, so it is logged and reported like a transport error.
                if (null == result) {
                    onFailure2(new Exception("requestContents bad response"));
                    return;
                }
                callback.onSuccess(result.getLPMusicLists());
            }

            @Override
            public void onFailure2(Exception e) {
                LogUtils.error(TAG, "requestContents error = " + e.getMessage());
                callback.onError(e);
            }
        });
    }

    public void search(String key, final TuneInListener listener) {
        // The key is percent-encoded so that spaces and & stay inside the query value; "jazz &
        // blues" becomes jazz%20%26%20blues.
        String url = BASE_URL + "profiles?fullTextSearch=true&query=" + Uri.encode(key) + "&" + TuneInUrls.buildQueryString(true);
        TuneInAuthRequester.getInstance().requestWithTokenAndLanguage(url, new HttpClientBase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                TuneInResult result = parse(response);
                if (null == result) {
                    onFailure2(new Exception("search bad response"));
                    return;
                }
                TuneInGenreSearchResult searchResult = new TuneInGenreSearchResult();
                for (LPPlayMusicList list : result.getLPMusicLists()) {
                    // The cast expects every parsed group to carry a TuneInHeader.
                    TuneInHeader header = (TuneInHeader) list.getHeader();
                    // Kinds are tested in this order: type 3 artists, type 4 stations, then the
                    // shows and episodes flags. A group matching none is dropped, and a second
                    // group of the same kind replaces the first.
                    if (header.getHeadType() == 3) {
                        searchResult.setArtist(list);
                    } else if (header.getHeadType() == 4) {
                        searchResult.setStation(list);
                    } else if (header.isShows()) {
                        searchResult.setShow(list);
                    } else if (header.isEpisodes()) {
                        searchResult.setEpisode(list);
                    }
                }
                listener.onSuccess(searchResult);
            }

            @Override
            public void onFailure2(Exception e) {
                listener.onError(e);
            }
        });
    }

    /** The user's follows, split into artists, stations, shows and episodes. */
    public void loadFavorites(final TuneInFavoriteListener listener) {
        TuneInAuthRequester.getInstance().requestWithTokenAndLanguage(TuneInUrls.getFollowsUrl(), new HttpClientBase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                TuneInResult result = parse(response);
                if (null == result) {
                    onFailure2(new Exception("loadFavorites bad response"));
                    return;
                }
                TuneInFavoriteResult favorites = new TuneInFavoriteResult();
                List<LPPlayMusicList> lists = result.getLPMusicLists();
                // total is the number of groups, and each group counts once in setResultByType, so
                // received reaches total at the end of the loop. With no groups both stay 0 and
                // the listener gets an empty result.
                favorites.setTotal(lists.size());
                for (LPPlayMusicList list : lists) {
                    TuneInHeader header = (TuneInHeader) list.getHeader();
                    // Types 3 and 4 pass through. Episode groups become 7 and every other group
                    // becomes 6, which are the base class's codes for episodes and shows. For
                    // example, a header of type 5 without the episode flag is stored as shows.
                    int type = header.getHeadType() == 3 || header.getHeadType() == 4 ? header.getHeadType()
                            : header.isEpisodes() ? 7 : 6;
                    // The callback is null, so the base class never reports on its own; the
                    // listener is called directly once all groups are stored.
                    favorites.setResultByType(type, list, null);
                }
                listener.onResult(favorites);
            }

            @Override
            public void onFailure2(Exception e) {
                listener.onError(e);
            }
        });
    }

    public void addFavorite(String guideId, final TuneInCallback callback) {
        // Follow and unfollow use the same address and differ only in the requester method; this
        // one also passes an empty list.
        TuneInAuthRequester.getInstance().requestWithTokenAndList(followUrl(guideId), new ArrayList(), actionCallback(callback));
    }

    public void removeFavorite(String guideId, final TuneInCallback callback) {
        TuneInAuthRequester.getInstance().requestWithToken(followUrl(guideId), actionCallback(callback));
    }

    /** The address that reports whether guideId is followed ("1") or not ("0"). */
    public String getFavoriteStateUrl(String guideId, String state) {
        // state and guideId are inserted as given, without encoding.
        return BASE_URL + "profiles/" + guideId + "/follows?isFollowing=" + state + "&" + TuneInUrls.buildQueryString(false);
    }

    /** The item whose favourite flag changed, for the play-back side to update. */
    public TuneInPlayItem buildFavoriteItem(String guideId, String state) {
        TuneInPlayItem item = new TuneInPlayItem();
        item.setTrackId(guideId);
        item.setFollowing(state);
        return item;
    }

    /** Signs out on the service side; the speaker and the stored tokens are cleared by the caller. */
    public void logout(final LogoutListener listener) {
        // Uses the false variant of the shared query, like the other profile addresses; browse
        // addresses and search use true.
        TuneInAuthRequester.getInstance().requestWithToken(BASE_URL + "profiles/me/session?" + TuneInUrls.buildQueryString(false),
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // A 401 means the service holds no session for this token, so it counts as signed out.
                        if (response instanceof HttpResponse && !((HttpResponse) response).isSuccessful()
                                && ((HttpResponse) response).statusCode != 401) {
                            onFailure2(new Exception("logout bad response"));
                            return;
                        }
                        // A response that is not an HttpResponse also counts as signed out.
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure2(Exception e) {
                        LogUtils.error(TAG, "logout error = " + e.getMessage());
                        listener.onError();
                    }
                });
    }

    private String followUrl(String guideId) {
        // guideId goes into the path without encoding.
        return BASE_URL + "profiles/me/follows/" + guideId + "?" + TuneInUrls.buildQueryString(false);
    }

    private HttpClientBase.ResultCallback actionCallback(final TuneInCallback callback) {
        return new HttpClientBase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // Only an HttpResponse with a failing status is an error; any other response
                // object counts as success. The callback gets no error detail either way.
                if (response instanceof HttpResponse && !((HttpResponse) response).isSuccessful()) {
                    callback.onError();
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure2(Exception e) {
                callback.onError();
            }
        };
    }

    /** Addresses from a response carry no partner/serial query yet; add it. */
    private String withQuery(String url) {
        // A plain substring test: an address containing partnerId= anywhere is returned unchanged.
        if (url.contains("partnerId=")) {
            return url;
        }
        // The joiner depends on whether a query already exists: .../browse gets ?, and
        // .../browse?id=c57922 gets &.
        return url + (url.contains("?") ? "&" : "?") + TuneInUrls.buildQueryString(true);
    }

    private TuneInResult parse(Object response) {
        // Anything but a successful HttpResponse gives null, which each caller turns into its
        // failure path.
        if (!(response instanceof HttpResponse) || !((HttpResponse) response).isSuccessful()) {
            return null;
        }
        // The body text maps straight to TuneInResult, whose getLPMusicLists supplies the groups.
        return JsonUtils.fromJson(((HttpResponse) response).bodyText, TuneInResult.class);
    }
}
