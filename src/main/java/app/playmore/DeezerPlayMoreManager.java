/*
 * Drives the play-more menu actions for a track playing from Deezer. setDevice stores a
 * PlayMoreInfo that supplies the song, artist and album ids. Each action fills one of the URL
 * templates with baseUrl and those ids. It then either sends the request through DeezerApi and
 * reports to a PlayMoreCallback, or pushes a Deezer detail fragment. baseUrl is shared state
 * filled by loadMenuState after a Deezer login, so setDevice has to run first. Favorite status is
 * read from the action ids of the returned track entry.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerAddToPlaylist;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerAlbumDetail;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerArtistDetail;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import account.AccountManager;
import account.DeezerApi;
import account.DeezerAuth;
import app.playback.PlaybackManager;
import audio.PlayUriEncoder;
import p9.ThreadUtils2;

/**
 * Play-more handler for Deezer. Every network action needs baseUrl, which only loadMenuState sets,
 * so each action first logs in when baseUrl is empty and then repeats the same request inside the
 * login success callback.
 */
public class DeezerPlayMoreManager extends PlayMoreHandler {
    private final String TAG = "DeezerPlayMoreManager";
    /**
     * Single shared handler returned by getInstance; it keeps baseUrl and playMoreInfo between
     * calls.
     */
    private static DeezerPlayMoreManager instance;
    /**
     * Starts empty and is reassigned only in loadMenuState from list_url. Once it is non-empty,
     * later actions skip the login round trip.
     */
    private String baseUrl = "";
    /**
     * Set by setDevice. The id-based actions return early while it is null, and checkFavorite
     * reports onError instead. openPreset reads it without a check, so setDevice must run before
     * it.
     */
    private PlayMoreInfo playMoreInfo;

    /**
     * Private so that callers go through getInstance.
     */
    private DeezerPlayMoreManager() {
    }

    /**
     * Creates the handler when the field is still null and returns the stored one after that.
     */
    public static DeezerPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (DeezerPlayMoreManager.class) {
                instance = new DeezerPlayMoreManager();
            }
        }
        return instance;
    }

    /**
     * Each template takes baseUrl as its first argument, then the ids. For example, baseUrl B and
     * song id 7 give B/../id/deezer/track/7.
     */
    private final String trackUrl = "%s/../id/deezer/track/%s";
    /**
     * The song id is filled in twice, once in the path and once in the r= query value, so
     * String.format gets three arguments here and in the remove template.
     */
    private final String addFavoriteUrl = "%s/../actions/deezer/track/%s/favorites/insert?r=/id/deezer/track/%s";
    private final String removeFavoriteUrl = "%s/../actions/deezer/track/%s/favorites/remove?r=/id/deezer/track/%s";
    private final String artistUrl = "%s/../id/deezer/artist/%s";
    private final String albumUrl = "%s/../id/deezer/album/%s";
    /**
     * Only the song id is inserted. The resulting URL is handed to the playlist chooser fragment
     * rather than fetched here.
     */
    private final String addToPlaylistUrl = "%s/../actions/deezer/track/%s/playlist/choose/insert";

    @Override
    public boolean isSupported() {
        // Deezer reports support, unlike the default and radio handlers, which return false.
        return true;
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // A null device is ignored, so the previous playMoreInfo stays in place.
        if (deviceItem == null) return;
        playMoreInfo = buildPlayMoreInfo(deviceItem);
    }

    @Override
    public void addFavorite(PlayMoreCallback callback) {
        // Without track info the method returns without calling the callback at all.
        if (playMoreInfo == null) return;
        // The boolean passed to onResult is ignored; loadMenuState only ever passes true. By the
        // time it runs, baseUrl has just been assigned.
        if (TextUtils.isEmpty(baseUrl)) {
            loadMenuState(new PlayMoreCallback() {
                @Override
                public void onResult(boolean b) {
                    // Same insert request as the direct path below. It is built inside the
                    // callback because baseUrl only has a value once login has succeeded.
                    DeezerApi.get(String.format(addFavoriteUrl, baseUrl, playMoreInfo.getSongid(), playMoreInfo.getSongid()), new DeezerApi.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleEntry((DeezerEntry) result);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            callback.onError();
                        }

                        // The returned entry is not inspected: any successful response counts as
                        // the favorite being added, and onFailure is the only error path.
                        public void handleEntry(DeezerEntry entry) {
                            callback.onResult(true);
                        }
                    });
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
            return;
        }
        // baseUrl is already known, so the insert request goes out straight away.
        DeezerApi.get(String.format(addFavoriteUrl, baseUrl, playMoreInfo.getSongid(), playMoreInfo.getSongid()), new DeezerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleEntry((DeezerEntry) result);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError();
            }

            public void handleEntry(DeezerEntry entry) {
                callback.onResult(true);
            }
        });
    }

    @Override
    public void removeFavorite(PlayMoreCallback callback) {
        // Like addFavorite, missing track info ends the call with no callback.
        if (playMoreInfo == null) return;
        if (TextUtils.isEmpty(baseUrl)) {
            loadMenuState(new PlayMoreCallback() {
                @Override
                public void onResult(boolean b) {
                    // Remove request with the song id in both the path and the r= value, sent once
                    // login has set baseUrl.
                    DeezerApi.get(String.format(removeFavoriteUrl, baseUrl, playMoreInfo.getSongid(), playMoreInfo.getSongid()), new DeezerApi.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleEntry((DeezerEntry) result);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            callback.onError();
                        }

                        // As with insert, success is reported regardless of the response body.
                        public void handleEntry(DeezerEntry entry) {
                            callback.onResult(true);
                        }
                    });
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
            return;
        }
        // baseUrl is already known, so the remove request is sent directly.
        DeezerApi.get(String.format(removeFavoriteUrl, baseUrl, playMoreInfo.getSongid(), playMoreInfo.getSongid()), new DeezerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleEntry((DeezerEntry) result);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError();
            }

            public void handleEntry(DeezerEntry entry) {
                callback.onResult(true);
            }
        });
    }

    @Override
    public void openArtist(Activity activity) {
        if (playMoreInfo == null) return;
        if (TextUtils.isEmpty(baseUrl)) {
            // The loading indicator covers only the login step. It is hidden in both onResult and
            // onError.
            ThreadUtils2.showLoading(activity, 15000);
            loadMenuState(new PlayMoreCallback() {
                @Override
                public void onResult(boolean b) {
                    ThreadUtils2.hideLoading(activity);
                    // Navigation is posted through runOnUiThread because it runs inside the login
                    // callback. The direct path below adds the fragment on the caller's thread.
                    ThreadUtils2.runOnUiThread(() -> {
                        // The artist id fills the second slot, e.g. baseUrl B and artist id 5 give
                        // B/../id/deezer/artist/5.
                        String url = String.format(artistUrl, baseUrl, playMoreInfo.getArtistid());
                        Log.i(TAG, "artist url=" + url);
                        DeezerEntry entry = new DeezerEntry();
                        entry.url = url;
                        FragDeezerArtistDetail alblistFrag = new FragDeezerArtistDetail();
                        alblistFrag.setArtistEntry(entry);
                        alblistFrag.setPageIndex(1);
                        // The fragment is attached to PlaybackManager's current activity. The
                        // activity argument is used only for the loading indicator.
                        FragmentNavigator.addFragment(PlaybackManager.getInstance().getCurrentActivity(), alblistFrag, getContainerId(), true, true);
                    });
                }

                @Override
                public void onError() {
                    // On login failure the indicator is removed and no page opens.
                    ThreadUtils2.hideLoading(activity);
                }
            });
            return;
        }
        // baseUrl is known, so the artist page opens immediately without a loading indicator.
        String url = String.format(artistUrl, baseUrl, playMoreInfo.getArtistid());
        Log.i(TAG, "artist url=" + url);
        DeezerEntry entry = new DeezerEntry();
        entry.url = url;
        FragDeezerArtistDetail alblistFrag = new FragDeezerArtistDetail();
        alblistFrag.setArtistEntry(entry);
        alblistFrag.setPageIndex(1);
        FragmentNavigator.addFragment(PlaybackManager.getInstance().getCurrentActivity(), alblistFrag, getContainerId(), true, true);
    }

    @Override
    public void openAlbum(Activity activity) {
        if (playMoreInfo == null) return;
        // Mirrors openArtist, but builds the entry from the album id and opens the album detail
        // page.
        if (TextUtils.isEmpty(baseUrl)) {
            ThreadUtils2.showLoading(activity, 15000);
            loadMenuState(new PlayMoreCallback() {
                @Override
                public void onResult(boolean b) {
                    ThreadUtils2.hideLoading(activity);
                    ThreadUtils2.runOnUiThread(() -> {
                        // With baseUrl B and album id 9 the entry URL is B/../id/deezer/album/9.
                        String url = String.format(albumUrl, baseUrl, playMoreInfo.getAlbumid());
                        DeezerEntry entry = new DeezerEntry();
                        entry.url = url;
                        FragDeezerAlbumDetail alblistFrag = new FragDeezerAlbumDetail();
                        alblistFrag.setAlbumEntry(entry);
                        alblistFrag.setPageIndex(1);
                        FragmentNavigator.addFragment(PlaybackManager.getInstance().getCurrentActivity(), alblistFrag, getContainerId(), true, true);
                    });
                }

                @Override
                public void onError() {
                    ThreadUtils2.hideLoading(activity);
                }
            });
            return;
        }
        String url = String.format(albumUrl, baseUrl, playMoreInfo.getAlbumid());
        DeezerEntry entry = new DeezerEntry();
        entry.url = url;
        FragDeezerAlbumDetail alblistFrag = new FragDeezerAlbumDetail();
        alblistFrag.setAlbumEntry(entry);
        alblistFrag.setPageIndex(1);
        FragmentNavigator.addFragment(PlaybackManager.getInstance().getCurrentActivity(), alblistFrag, getContainerId(), true, true);
    }

    @Override
    public void addToCollection(Activity activity) {

    }

    @Override
    public void checkFavorite(PlayMoreCallback callback) {
        // Unlike the other id-based actions, missing track info is answered with onError, so the
        // caller gets a reply.
        if (playMoreInfo == null) {
            callback.onError();
            return;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            loadMenuState(new PlayMoreCallback() {
                @Override
                public void onResult(boolean b) {
                    // Fetches the track entry itself; its action list tells whether the track is
                    // already a favorite.
                    DeezerApi.get(String.format(trackUrl, baseUrl, playMoreInfo.getSongid()), new DeezerApi.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleEntry((DeezerEntry) result);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            callback.onError();
                        }

                        public void handleEntry(DeezerEntry entry) {
                            // A missing entry or action list is treated as an error rather than as
                            // "not a favorite".
                            if (entry == null || entry.actions == null) {
                                callback.onError();
                                return;
                            }
                            // Scans the actions in order, comparing lower-cased ids, and stops at
                            // the first favorite-related one. An insert action means not a
                            // favorite; a remove action means it is one. For example, [play,
                            // favorite.remove] gives true, [favorite.insert, favorite.remove]
                            // gives false, and a list with neither gives false.
                            boolean isFavorite = false;
                            for (int i = 0; i < entry.actions.size(); i++) {
                                if (entry.actions.get(i).id.toLowerCase().contains("favorite.insert")) {
                                    break;
                                }
                                if (entry.actions.get(i).id.toLowerCase().contains("favorite.remove")) {
                                    isFavorite = true;
                                    break;
                                }
                            }
                            callback.onResult(isFavorite);
                        }
                    });
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
            return;
        }

        // baseUrl is known, so the track entry is fetched directly and classified the same way.
        DeezerApi.get(String.format(trackUrl, baseUrl, playMoreInfo.getSongid()), new DeezerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleEntry((DeezerEntry) result);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError();
            }

            public void handleEntry(DeezerEntry entry) {
                if (entry == null || entry.actions == null) {
                    callback.onError();
                    return;
                }
                boolean isFavorite = false;
                for (int i = 0; i < entry.actions.size(); i++) {
                    if (entry.actions.get(i).id.toLowerCase().contains("favorite.insert")) {
                        break;
                    }
                    if (entry.actions.get(i).id.toLowerCase().contains("favorite.remove")) {
                        isFavorite = true;
                        break;
                    }
                }
                callback.onResult(isFavorite);
            }
        });
    }

    @Override
    public void checkMyMusic(PlayMoreCallback callback) {
        // No my-music state is tracked for Deezer; the check always reports false at once.
        callback.onResult(false);
    }

    @Override
    public void addToPlaylist(Activity activity) {
        // Returns without any feedback when setDevice has not supplied track info.
        if (playMoreInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            loadMenuState(new PlayMoreCallback() {
                @Override
                public void onResult(boolean b) {
                    // The chooser fragment is added on the UI thread because this code runs inside
                    // the login callback.
                    ThreadUtils2.runOnUiThread(() -> {
                        String url = String.format(addToPlaylistUrl, baseUrl, playMoreInfo.getSongid());
                        Log.i(TAG, "playlist url=" + url);
                        DeezerEntry entry = new DeezerEntry();
                        entry.url = url;
                        FragDeezerAddToPlaylist alblistFrag = new FragDeezerAddToPlaylist();
                        alblistFrag.setEntry(entry);
                        alblistFrag.setMode(0);
                        // activity must be a FragmentActivity or this cast throws. Unlike
                        // openArtist, the page goes onto the activity that was passed in.
                        FragmentNavigator.addFragment((FragmentActivity) activity, alblistFrag, getContainerId(), true, true);
                    });
                }

                // A failed login leaves the screen unchanged; this path shows no loading
                // indicator.
                @Override
                public void onError() {

                }
            });
            return;
        }
        String url = String.format(addToPlaylistUrl, baseUrl, playMoreInfo.getSongid());
        Log.i(TAG, "playlist url=" + url);
        DeezerEntry entry = new DeezerEntry();
        entry.url = url;
        FragDeezerAddToPlaylist alblistFrag = new FragDeezerAddToPlaylist();
        alblistFrag.setEntry(entry);
        alblistFrag.setMode(0);
        FragmentNavigator.addFragment((FragmentActivity) activity, alblistFrag, getContainerId(), true, true);
    }

    @Override
    public void addToMyMusic(PlayMoreCallback callback) {

    }

    @Override
    public void playTrackRadio(PlayMoreCallback callback) {

    }

    @Override
    public void removeFromMyMusic(PlayMoreCallback callback) {

    }

    @Override
    public void loadMenuState(PlayMoreCallback callback) {
        // Runs a fresh login on every call, whatever baseUrl holds. Skipping the login once
        // baseUrl is set is left to the callers.
        DeezerAuth.getInstance().login("Deezer", new DeezerAuth.DeezerAuthCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem infoItem) {
                Log.i(TAG, "infoItem=" + infoItem);
                // Only "Auto_Define" counts as logged in. User info is saved before baseUrl is
                // set, so openPreset can read the user name afterwards. An empty list_url is
                // still reported as an error. "action timeout" and "not login" report onError; any
                // other msg leaves the callback uncalled.
                if (infoItem.msg.equals("Auto_Define")) {
                    AccountManager.getInstance().saveUserInfo(infoItem);
                    baseUrl = infoItem.list_url;
                    if (TextUtils.isEmpty(baseUrl)) {
                        callback.onError();
                    } else {
                        callback.onResult(true);
                    }
                } else if (infoItem.msg.equals("action timeout")) {
                    callback.onError();
                } else if (infoItem.msg.equals("not login")) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Login failures reported through onFailure also end in onError.
                callback.onError();
            }
        });
    }

    @Override
    public void openPreset(Activity activity, View parent, String strUrl, String showTitle) {
        // Builds a preset for the current track and hands it to PubPresetFuc. playMoreInfo is read
        // without a null check, so setDevice must have run.
        PresetModeItem item = new PresetModeItem();
        item.activity = activity;
        item.parent = parent;
        item.search_id = 0;
        item.searchUrl = strUrl;
        item.title = PlayUriEncoder.encode(showTitle);
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
        // The queue name is the encoded title with the local formatted time appended; the title
        // itself has no suffix.
        item.queueName = PlayUriEncoder.encode(showTitle) + PresetModeItem.getLocalFormatTime();
        item.sourceType = "Deezer";
        item.Url = null;
        item.Metadata = null;
        item.isRadio = false;
        // The user name comes from the info saved by a successful loadMenuState. With no saved
        // user, loginUserName stays unset.
        DeezerUserInfoItem user = AccountManager.getInstance().getUserInfo();
        if (user != null) {
            item.loginUserName = user.user_name;
        }
        PubPresetFuc pf = new PubPresetFuc();
        pf.setFromPlayView(true);
        pf.doPresetAlbums(item);
    }

    @Override
    public boolean[] getMenuFlags() {
        // Ten fixed flags with indices 2, 3 and 6 off and the rest on, independent of device or
        // login state.
        return new boolean[]{true, true, false, false, true, true, false, true, true, true};
    }
}
