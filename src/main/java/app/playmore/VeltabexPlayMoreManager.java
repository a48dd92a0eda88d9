/*
 * Supplies the Veltabex "more" menu. setDevice derives a PlayMoreInfo from the device, ignoring
 * null, and each action reads it. Favorites go through VeltabexApi using the song id. The
 * playlist, artist, album and preset actions build VeltabexNewReleasesItem, AlbumInfo or
 * PresetModeItem objects from its fields, then open the matching page or call PubPresetFuc.
 * loadMenuState only makes sure a Veltabex token exists, fetching user info for the application's
 * current device when there is none. Most actions return silently while no info is set.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.playback.PlaybackManager;
import app.playlist3.PlayMusicListFactory;
import app.veltabex.AuthUrlBuilder;
import app.veltabex.VeltabexApi;
import app.pririlor.VeltabexHelper;
import audio.PlayUriEncoder;
import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;
import com.galsaza.view.pagesmsccontent.veltabex.playlist.FragAddPlaylist;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;
import lp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Veltabex play-more actions, built from the play info captured in setDevice.
 */
public class VeltabexPlayMoreManager extends PlayMoreHandler {
    private final String tag = "VeltabexPlayMoreManager";
    private PlayMoreInfo playMoreInfo;

    private VeltabexPlayMoreManager() {
    }

    private static VeltabexPlayMoreManager instance;

    /**
     * Creates the instance lazily on first call and returns the same one afterwards.
     */
    public static VeltabexPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (VeltabexPlayMoreManager.class) {
                instance = new VeltabexPlayMoreManager();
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
        // A new array is built on each call; entries 0, 1, 4, 5, 7, 8 and 9 are on.
        return new boolean[]{true, true, false, false, true, true, false, true, true, true};
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // A null device keeps the previous info; the device itself is not stored.
        if (deviceItem == null) return;
        this.playMoreInfo = buildPlayMoreInfo(deviceItem);
    }

    @Override
    public void loadMenuState(PlayMoreCallback callback) {
        // A non-empty token reports ready at once without a network call.
        String token = PlayMusicListFactory.INSTANCE.getAccountBySource("Veltabex").getToken();
        if (!TextUtils.isEmpty(token)) {
            callback.onResult(true);
        } else {
            // Uses WAApplication.instance.currentDevice, since this class keeps no device.
            // Progress and failure both report onFailure.
            VeltabexHelper.INSTANCE.getUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
                @Override
                public void onSuccess(String resultJson) {
                    callback.onResult(true);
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

    @Override
    public void addFavorite(final PlayMoreCallback callback) {
        // With no info set, the callback is never called.
        if (playMoreInfo == null) return;
        // The song id is turned into text by concatenating it with "" and sent under "track_ids".
        VeltabexApi.addFavorite("track_ids", "" + playMoreInfo.getSongid(), new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List list) {
                callback.onResult(true);
            }

            @Override
            public void onError(Throwable e, int code) {
                callback.onFailure();
            }
        });

    }

    @Override
    public void removeFavorite(final PlayMoreCallback callback) {
        if (playMoreInfo == null) return;
        VeltabexApi.removeFavorite("track_ids", "" + playMoreInfo.getSongid(), new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List list) {
                // Removal success reports false where addFavorite reports true, so the result
                // matches the liked state after the change.
                callback.onResult(false);
            }

            @Override
            public void onError(Throwable e, int code) {
                callback.onFailure();
            }
        });
    }

    @Override
    public void addToCollection(Activity activity) {

    }

    @Override
    public void addToPlaylist(Activity activity) {
        if (playMoreInfo == null) return;
        VeltabexNewReleasesItem veltabexNewReleasesItem = new VeltabexNewReleasesItem();
        veltabexNewReleasesItem.artist_name = playMoreInfo.getArtist();
        veltabexNewReleasesItem.title = playMoreInfo.getTitle();
        veltabexNewReleasesItem.id = playMoreInfo.getSongid() + "";
        // A NewReleaseDetailTracks holding only the song id and title serves as the single
        // selected track.
        AlbumInfo currentDetailItem = new NewReleaseDetailTracks();
        currentDetailItem.id = playMoreInfo.getSongid() + "";
        currentDetailItem.title = playMoreInfo.getTitle();

        FragAddPlaylist fragVeltabexAddPlaylist = new FragAddPlaylist();
        fragVeltabexAddPlaylist.setAlbum(veltabexNewReleasesItem);
        fragVeltabexAddPlaylist.setSourceType(2);
        fragVeltabexAddPlaylist.setSelectedItems(Collections.singletonList(currentDetailItem));
        // The activity must be a FragmentActivity, since it is cast directly.
        FragmentNavigator.addFragment((FragmentActivity) activity, fragVeltabexAddPlaylist, getContainerId(), true, true);
    }

    @Override
    public void checkFavorite(PlayMoreCallback callback) {
        if (playMoreInfo == null) return;
        // Asks for the "track" liked state by song id and passes it on; an error reports
        // onFailure.
        VeltabexApi.checkFavorite("track", String.valueOf(playMoreInfo.getSongid()), new VeltabexApi.LikeCallback() {


            @Override
            public void onResult(boolean isLiked) {
                callback.onResult(isLiked);

            }


            @Override
            public void onError(Exception e) {
                callback.onFailure();
            }
        });
    }

    @Override
    public void checkMyMusic(PlayMoreCallback callback) {
        callback.onResult(false);
    }


    @Override
    public void removeFromMyMusic(PlayMoreCallback callback) {

    }

    @Override
    public void playTrackRadio(PlayMoreCallback callback) {

    }

    @Override
    public void openArtist(Activity activity) {
        if (playMoreInfo == null) return;
        VeltabexNewReleasesItem veltabexNewReleasesItem = new VeltabexNewReleasesItem();
        veltabexNewReleasesItem.artist_name = playMoreInfo.getArtist();
        // Concatenation turns the artist id into text, so a null id becomes the text "null".
        veltabexNewReleasesItem.artist_id = playMoreInfo.getArtistid() + "";
        // Opens inside the root page from PlaybackManager, not the argument.
        VeltabexPlayHelper.INSTANCE.openNewRelease(PlaybackManager.getInstance().getRootFragment(), veltabexNewReleasesItem);
    }

    @Override
    public void openAlbum(Activity activity) {
        if (playMoreInfo == null) return;
        VeltabexNewReleasesItem veltabexNewReleasesItem = new VeltabexNewReleasesItem();
        veltabexNewReleasesItem.title = playMoreInfo.getAlbum();
        veltabexNewReleasesItem.artist_name = playMoreInfo.getArtist();
        veltabexNewReleasesItem.artist_id = playMoreInfo.getArtistid() + "";
        // The album page gets item type 2 and the album art from the info's album; it opens on
        // PlaybackManager's current activity, not the argument.
        veltabexNewReleasesItem.id = playMoreInfo.getAlbumid();
        veltabexNewReleasesItem.image_large = playMoreInfo.getAlbumInfo().albumArtURI;
        veltabexNewReleasesItem.itemType = 2;
        FragVeltabexDetail fragVeltabexDetail = new FragVeltabexDetail();
        fragVeltabexDetail.setCurrentItem(veltabexNewReleasesItem);
        FragmentNavigator.addFragment(PlaybackManager.getInstance().getCurrentActivity(), fragVeltabexDetail, getContainerId(), true, true);
    }

    @Override
    public void openPreset(Activity activity, View parent, String url, String title) {
        if (playMoreInfo == null) return;
        // The preset carries a one-element album list with the current album info. Url is left
        // empty, and the given URL goes into searchUrl.
        List<AlbumInfo> albumList = new ArrayList<>();
        albumList.add(playMoreInfo.getAlbumInfo());
        PresetModeItem presetModeItem = new PresetModeItem();
        presetModeItem.activity = activity;
        presetModeItem.parent = parent;
        presetModeItem.search_id = 0;
        presetModeItem.Url = "";
        presetModeItem.search_page = 0;
        presetModeItem.page_count = 0;
        presetModeItem.albumlist = albumList;
        presetModeItem.sourceType = "Veltabex";
        presetModeItem.Metadata = null;
        presetModeItem.isRadio = false;
        presetModeItem.title = PlayUriEncoder.encode(title);
        presetModeItem.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
        presetModeItem.queueName = PlayUriEncoder.encode(title) + PresetModeItem.getLocalFormatTime();
        presetModeItem.searchUrl = url;
        // The login name comes from AuthUrlBuilder rather than the account looked up in
        // loadMenuState.
        presetModeItem.loginUserName = AuthUrlBuilder.getLoginUserName();
        PubPresetFuc preset = new PubPresetFuc();
        preset.setFromPlayView(true);
        preset.doPresetAlbums(presetModeItem);
    }
}
