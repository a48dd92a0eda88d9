/*
 * Implements the play-view "more" menu for Tidal tracks on top of LPMSTidalManager and the Tidal
 * UI pages. setDevice stores the device and builds playMoreInfo from it; the favorite, playlist,
 * album, artist and preset actions all read ids from that info, so it must run first. Favorites
 * are changed under the "tracks" type and checked by fetching the favorite id lists and searching
 * them for the song id. loadMenuState enables the menu when a stored account token exists and
 * otherwise asks the device for user info, while getMenuFlags enables more entries on Tidal2
 * devices.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.playlist3.PlayMusicListFactory;
import lp.callback.StringCallback;
import app.playback.PlaybackManager;
import audio.PlayUriEncoder;
import tidal.TidalHelper;
import app.tidal.TidalPairCallback;
import app.tidal2.TidalUrls;
import v4.AppContext;

import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import app.resources3.ResourceUtils;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalFavoritesIds;
import com.zentalia.lpmstidalui.page.FragTidalDetail;
import com.zentalia.lpmstidalui.page.FragTidalMyMusic;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.List;

public class TidalPlayMoreManager extends PlayMoreHandler {
    private static TidalPlayMoreManager instance;
    private final String tag = "TidalPlayMoreManager";
    /**
     * Stored even when null, and handed to TidalHelper.getUserInfo by loadMenuState.
     */
    private DeviceItem deviceItem;
    /**
     * Rebuilt only for a non-null device, so after setDevice(null) it still describes the earlier
     * track.
     */
    private PlayMoreInfo playMoreInfo;

    private TidalPlayMoreManager() {
    }

    public static TidalPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (TidalPlayMoreManager.class) {
                instance = new TidalPlayMoreManager();
            }
        }
        return instance;
    }

    @Override
    public void addToMyMusic(final PlayMoreCallback callback) {
    }

    @Override
    public void addFavorite(final PlayMoreCallback callback) {
        // The song id is turned into text with + "" before sending; success reports true as the
        // new favorite state.
        LPMSTidalManager.getInstance().addToFavorites("tracks", playMoreInfo.getSongid() + "", new TidalPairCallback() {
            @Override
            public void onResult(String type, String json) {
                callback.onResult(true);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailed();
            }
        });
    }

    @Override
    public void addToPlaylist(Activity activity) {
        // The activity must be a FragmentActivity or the cast throws ClassCastException; the
        // outcome is shown through getResultListener.
        FragTidalMyMusic.showForTrack(playMoreInfo.getSongid() + "", (FragmentActivity) activity, getResultListener());
    }

    /** Tells the user once the track has been sent to the chosen play list. */
    private PlayMoreCallback getResultListener() {
        return new PlayMoreCallback() {
            @Override
            public void onResult(boolean result) {
                // A false result passes silently, with no toast and no error message.
                if (result) {
                    ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Added_successfully"));
                }
            }
        };
    }

    @Override
    public void playTrackRadio(PlayMoreCallback callback) {
    }

    @Override
    public void removeFromMyMusic(PlayMoreCallback callback) {
    }

    @Override
    public void removeFavorite(final PlayMoreCallback callback) {
        LPMSTidalManager.getInstance().removeFavorite("tracks", playMoreInfo.getSongid() + "", new TidalPairCallback() {
            @Override
            public void onResult(String type, String json) {
                // false is the favorite state after removal, mirroring the true that addFavorite
                // reports.
                callback.onResult(false);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailed();
            }
        });
    }

    @Override
    public void openAlbum(Activity activity) {
        // Both openAlbum and openArtist ignore the activity argument and open the page in
        // PlaybackManager's host activity; the artist id is passed as text via + "".
        FragTidalDetail.showAlbum(playMoreInfo.getAlbum(), playMoreInfo.getAlbumid(), playMoreInfo.getArtistid() + "", PlaybackManager.getInstance().getHostActivity());
    }

    @Override
    public void openArtist(Activity activity) {
        FragTidalDetail.showArtist(playMoreInfo.getArtist(), playMoreInfo.getArtistid() + "", PlaybackManager.getInstance().getHostActivity());
    }

    @Override
    public void addToCollection(Activity activity) {
    }

    @Override
    public void checkMyMusic(PlayMoreCallback callback) {
        callback.onResult(false);
    }

    @Override
    public void checkFavorite(final PlayMoreCallback callback) {
        LPMSTidalManager.getInstance().fetchData(TidalUrls.favoriteIdsUrl(), new TidalPairCallback() {
            @Override
            public void onResult(String type, String json) {
                // The favorite ids are read from the callback's first argument, and only its TRACK
                // list is searched.
                TidalFavoritesIds respObj = JsonUtils.fromJson(type, TidalFavoritesIds.class);
                List<String> trackIds = respObj.getTRACK();
                String contentId = playMoreInfo.getSongid() + "";
                // A response without a TRACK list counts as a failure, not as "not a favorite".
                if (trackIds == null || TextUtils.isEmpty(contentId)) {
                    callback.onFailed();
                    return;
                }
                for (String id : trackIds) {
                    // Case-insensitive, so an id "AB12" would match "ab12"; the first hit reports
                    // true and stops the loop, and no hit falls through to false.
                    if (contentId.equalsIgnoreCase(id)) {
                        callback.onResult(true);
                        return;
                    }
                }
                callback.onResult(false);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailed();
            }
        });
    }

    @Override
    public void loadMenuState(final PlayMoreCallback callback) {
        // Cleared on every call, before either branch runs.
        AppContext.loginPending = false;
        // A non-empty token on the "Tidal" account is enough to enable the menu without asking the
        // device.
        if (!TextUtils.isEmpty(PlayMusicListFactory.INSTANCE.getAccountBySource("Tidal").getToken())) {
            callback.onResult(true);
        } else {
            TidalHelper.getUserInfo(deviceItem, new StringCallback() {
                @Override
                public void onFailure(Exception e) {
                    callback.onFailed();
                }

                @Override
                public void onProgress(String progress) {
                    // Progress is not waited out: any onProgress is treated as failure, just like
                    // onFailure.
                    callback.onFailed();
                }

                @Override
                public void onSuccess(String message) {
                    callback.onResult(true);
                }
            });
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setDevice(DeviceItem device) {
        deviceItem = device;
        if (deviceItem == null) {
            return;
        }
        this.playMoreInfo = buildPlayMoreInfo(device);
    }

    @Override
    public void openPreset(Activity activity, View v, String source, String title) {
        Log.i("TidalPlayMoreManager", "search_url=" + source);
        PresetModeItem modeItem = new PresetModeItem();
        modeItem.activity = activity;
        modeItem.parent = v;
        modeItem.search_id = 0;
        modeItem.searchUrl = source;
        modeItem.title = PlayUriEncoder.encode(title);
        modeItem.search_page = 0;
        modeItem.page_count = 0;
        // An album preset: searchUrl carries source, Url and Metadata stay null, and
        // doPresetAlbums receives the login user name from the current Tidal account.
        modeItem.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
        modeItem.queueName = PlayUriEncoder.encode(title) + PresetModeItem.getLocalFormatTime();
        modeItem.sourceType = "Tidal";
        modeItem.Url = null;
        modeItem.Metadata = null;
        modeItem.isRadio = false;
        modeItem.loginUserName = LPMSTidalManager.getInstance().getAccount().getUserName();
        PubPresetFuc presetFunc = new PubPresetFuc();
        presetFunc.setFromPlayView(true);
        presetFunc.doPresetAlbums(modeItem);
    }

    @Override
    public boolean[] getMenuFlags() {
        // The device checked is WAApplication.instance.currentDevice, not deviceItem; a Tidal2
        // device also enables entries 1, 2, 4 and 5 besides the last three.
        if (TidalHelper.isTidal2Device(WAApplication.instance.currentDevice, false)) {
            return new boolean[]{false, true, true, false, true, true, false, true, true, true};
        }
        return new boolean[]{false, false, false, false, false, false, false, true, true, true};
    }
}
