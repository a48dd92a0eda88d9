/*
 * Supplies the SoundCloud "more" menu of the playback view. setDevice derives a PlayMoreInfo from
 * the device, and most actions take its track id (primeid) to build a SoundVelteFenItem of type 5
 * for LPMSSoundCloudManager requests. loadMenuState first makes sure a SoundCloud token exists,
 * fetching user info if not. It then runs checkArtistLiked, which searches tracks for the artist,
 * keeps the first result in playItem and switches menu entry 4 on or off. openArtist later uses
 * that playItem to show a detail page. Successful favorite changes post a notification of type 4
 * or 5 through NotificationCenter.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.callback5.TextCallback;
import app.playback.PlaybackManager;
import app.playlist3.PlayMusicListFactory;
import app.soundcloud.SoundCloudHelper;
import audio.PlayUriEncoder;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager;
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem;
import com.zentalia.lpmssoundcloud.bean.SoundCloudRequestResult;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudDetail;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudIndex;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import lp.callback.StringCallback;
import p9.ThreadUtils2;
import v4.AppContext;

public class SoundVelteFenMoreManager extends PlayMoreHandler {
    private final String tag = "TidalPlayMoreManager";
    /**
     * An instance array returned as is by getMenuFlags. checkArtistLiked switches entry 4 on or off.
     */
    private boolean[] flags = new boolean[]{true, true, false, false, true, false, false, true, true, true};
    private PlayMoreInfo playMoreInfo;
    private DeviceItem device;
    /**
     * The first track found by checkArtistLiked. openArtist does nothing while it is null, and a
     * later search that finds nothing does not clear it.
     */
    private SoundVelteFenItem playItem;

    private SoundVelteFenMoreManager() {
    }

    private static SoundVelteFenMoreManager instance;

    /**
     * Creates the instance lazily on first call and returns the same one afterwards.
     */
    public static SoundVelteFenMoreManager getInstance() {
        if (instance == null) {
            synchronized (SoundVelteFenMoreManager.class) {
                instance = new SoundVelteFenMoreManager();
            }
        }

        return instance;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean[] getMenuFlags() {
        return flags;
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // The device is stored before the null check, so a null argument clears the device but
        // keeps the previous play info.
        this.device = deviceItem;
        if (deviceItem == null) return;
        this.playMoreInfo = buildPlayMoreInfo(deviceItem);
    }

    @Override
    public void loadMenuState(PlayMoreCallback callback) {
        AppContext.loginPending = false;
        // The account's token, not its user id, decides whether a login fetch is needed.
        String userId = PlayMusicListFactory.INSTANCE.getAccountBySource("SoundCloud").getToken();
        if (!TextUtils.isEmpty(userId)) {
            checkArtistLiked(callback);
        } else {
            // User info is fetched for the saved device, with false as the second argument.
            // Progress and failure both report onFailure, so the liked check runs only after
            // success.
            SoundCloudHelper.INSTANCE.fetchUserInfo(device, false, new StringCallback() {
                @Override
                public void onSuccess(String resultJson) {
                    checkArtistLiked(callback);
                }

                @Override
                public void onProgress(String progressJson) {
                    callback.onFailure();
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onFailure();
                }
            });
        }
    }

    @Override
    public void addToMyMusic(PlayMoreCallback callback) {

    }

    private void checkArtistLiked(PlayMoreCallback callback) {

        // Example: an artist id of "0", "" or null, or no info at all, turns entry 4 off without
        // any request and still reports true.
        if (playMoreInfo == null || "0".equals(playMoreInfo.getArtistid()) || TextUtils.isEmpty(playMoreInfo.getArtistid())) {
            flags[4] = false;
            callback.onResult(true);
        } else {
            SoundVelteFenItem searchItem = new SoundVelteFenItem();
            searchItem.setItemType(5);
            searchItem.setTrackId(playMoreInfo.getPrimeid());
            searchItem.setTrackArtist(playMoreInfo.getArtist());
            searchItem.setArtistId(playMoreInfo.getArtistid());
            // The search passes searchItem.getArtist() as its argument, where checkFavorite passes
            // the whole item.
            LPMSSoundCloudManager.INSTANCE.loadTracks(searchItem.getArtist(), new TextCallback() {
                @Override
                public void onSuccess(String response) {
                    SoundCloudRequestResult searchBean = JsonUtils.fromJson(response, SoundCloudRequestResult.class);
                    if (searchBean != null) {
                        // Only the first entry of the result is used. If parsing gives null or
                        // there is no first entry, entry 4 is turned off and login still succeeds.
                        SoundVelteFenItem trackItem = searchBean.getSoundVelteFenItem(0, "", searchBean);
                        if (trackItem != null) {
                            playItem = trackItem;
                            flags[4] = true;
                            callback.onResult(true);
                            return;
                        }

                    }
                    flags[4] = false;
                    callback.onResult(true);
                }

                @Override
                public void onError(Exception e) {
                    // A failed search still reports true and leaves entry 4 as the previous track
                    // set it.
                    callback.onResult(true);
                }
            });
        }

    }

    /**
     * Opens the detail page for playItem on PlaybackManager's current activity; openArtist reaches
     * it through ThreadUtils2.runOnUiThread.
     */
    private void showDetail() {
        FragSoundCloudDetail fragSoundCloudDetail = new FragSoundCloudDetail();
        fragSoundCloudDetail.setPlayItem(playItem);
        FragmentNavigator.addFragment(PlaybackManager.getInstance().getCurrentActivity(), fragSoundCloudDetail, getContainerId(), true, true);
    }

    @Override
    public void addFavorite(PlayMoreCallback callback) {
        // This local item shadows the playItem field and carries only the track id; playMoreInfo
        // must already be set.
        SoundVelteFenItem playItem = new SoundVelteFenItem();
        playItem.setItemType(5);
        playItem.setTrackId(playMoreInfo.getPrimeid());
        LPMSSoundCloudManager.INSTANCE.sendItemRequest(playItem, new TextCallback() {
            @Override
            public void onSuccess(String response) {
                // After a successful add, a SoundCloud notification of type 4 carrying the item as
                // JSON is posted before the callback runs.
                NotificationCenter.getInstance()
                        .post(LPMSNotification.builder()
                                .source("SoundCloud")
                                .type(4)
                                .content(JsonUtils.toJson(playItem))
                                .build());
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    public void removeFavorite(PlayMoreCallback callback) {
        // Mirrors addFavorite, but calls deleteItem and posts notification type 5.
        SoundVelteFenItem playItem = new SoundVelteFenItem();
        playItem.setItemType(5);
        playItem.setTrackId(playMoreInfo.getPrimeid());
        LPMSSoundCloudManager.INSTANCE.deleteItem(playItem, new TextCallback() {
            @Override
            public void onSuccess(String response) {
                NotificationCenter.getInstance()
                        .post(LPMSNotification.builder()
                                .source("SoundCloud")
                                .type(5)
                                .content(JsonUtils.toJson(playItem))
                                .build());
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    public void addToCollection(Activity activity) {

    }

    @Override
    public void addToPlaylist(Activity activity) {
        // The page gets an item that holds only the track id. The activity must be a
        // FragmentActivity, since it is cast directly.
        SoundVelteFenItem playItem = new SoundVelteFenItem();
        playItem.setItemType(5);
        playItem.setTrackId(playMoreInfo.getPrimeid());
        FragSoundCloudIndex fragSoundCloudIndex = new FragSoundCloudIndex();
        fragSoundCloudIndex.setPlayItem(playItem);
        FragmentNavigator.addFragment((FragmentActivity) activity, fragSoundCloudIndex, getContainerId(), true, true);
    }

    @Override
    public void removeFromMyMusic(PlayMoreCallback callback) {

    }

    @Override
    public void openArtist(Activity activity) {
        if (playItem != null) {
            // Nothing happens until checkArtistLiked has stored a track; the activity argument is
            // not used.
            ThreadUtils2.runOnUiThread(this::showDetail);
        }
    }

    @Override
    public void openAlbum(Activity activity) {

    }

    @Override
    public void checkFavorite(PlayMoreCallback callback) {
        SoundVelteFenItem playItem = new SoundVelteFenItem();
        playItem.setItemType(5);
        playItem.setTrackId(playMoreInfo.getPrimeid());
        // Looks up the current track by id and reports the liked state of the first result.
        LPMSSoundCloudManager.INSTANCE.loadTracks(playItem, new TextCallback() {
            @Override
            public void onSuccess(String response) {
                SoundCloudRequestResult searchBean = JsonUtils.fromJson(response, SoundCloudRequestResult.class);
                if (searchBean != null) {
                    SoundVelteFenItem trackItem = searchBean.getSoundVelteFenItem(0, "", searchBean);
                    if (trackItem != null) {
                        if (callback != null) {
                            boolean isLiked = trackItem.isLiked();
                            callback.onResult(isLiked);
                        }
                    } else {
                        // An unparsable response or a missing first entry goes through onError, so
                        // the callback hears false rather than nothing.
                        onError(new Exception(response));
                    }
                } else {
                    onError(new Exception(response));
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }


    @Override
    public void checkMyMusic(PlayMoreCallback callback) {
        // My-music is not tracked for this source; the answer is always false.
        callback.onResult(false);
    }

    @Override
    public void playTrackRadio(PlayMoreCallback callback) {

    }

    @Override
    public void openPreset(Activity activity, View parent, String url, String title) {
        // Saves the current track as an album preset. The given URL is used as the search URL,
        // with no play URL or metadata. The art comes from the play info's album and the login
        // name from the SoundCloud account.
        PresetModeItem presetModeItem = new PresetModeItem();
        presetModeItem.activity = activity;
        presetModeItem.parent = parent;
        presetModeItem.search_id = 0;
        presetModeItem.searchUrl = url;
        presetModeItem.title = PlayUriEncoder.encode(title);
        presetModeItem.search_page = 0;
        presetModeItem.page_count = 0;
        presetModeItem.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
        presetModeItem.queueName = PlayUriEncoder.encode(title) + PresetModeItem.getLocalFormatTime();
        presetModeItem.sourceType = "SoundCloud";
        presetModeItem.Url = null;
        presetModeItem.Metadata = null;
        presetModeItem.isRadio = false;
        presetModeItem.loginUserName = LPMSSoundCloudManager.INSTANCE.getAccount().getUserId();
        PubPresetFuc preset = new PubPresetFuc();
        preset.setFromPlayView(true);
        preset.doPresetAlbums(presetModeItem);
    }
}
