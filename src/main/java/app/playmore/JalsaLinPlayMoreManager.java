/*
 * Supplies the playback menu for jalsaLin stations as a lazily created singleton with a private
 * constructor. setDevice builds the PlayMoreInfo, whose station type, getIheartid value and uuid
 * drive the other actions. addToMyMusic and removeFromMyMusic map the station type to a short code
 * and send a station request. checkMyMusic fetches a track list and looks for the station in it,
 * and StationCallback turns request results into PlayMoreCallback calls. loadMenuState answers
 * true for a stored token and otherwise fetches user info, while openPreset builds a radio preset
 * from the album info.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import app.net.retry.ResponseCallback;
import lp.callback.StringCallback;
import app.playlist3.PlayMusicListFactory;
import audio.PlayUriEncoder;
import iheart.JalsaLinHelper;
import app.playitem.FavoriteItem;

import java.util.List;

/**
 * Playback-menu handler for jalsaLin stations.
 */
public class JalsaLinPlayMoreManager extends PlayMoreHandler {

    private static JalsaLinPlayMoreManager instance = null;

    public static JalsaLinPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (JalsaLinPlayMoreManager.class) {
                instance = new JalsaLinPlayMoreManager();
            }
        }
        return instance;
    }

    private PlayMoreInfo playMoreInfo;
    private final String tag = "jalsaLin";

    private JalsaLinPlayMoreManager() {
    }

    /**
     * Compares the getIheartid value, turned into a string, with each item's libraryId, so an id
     * of 42 matches an item whose libraryId is "42". A null or empty list gives false and null
     * items are skipped. Each element is cast to FavoriteItem, so any other element type throws.
     */
    private boolean containsStation(List datas) {
        boolean result = false;
        if (datas != null) {
            if (datas.size() != 0) {
                for (int i = 0; i < datas.size(); i++) {
                    FavoriteItem item = (FavoriteItem) datas.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (("" + playMoreInfo.getIheartid()).equals(item.libraryId)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adapts a ResponseCallback to a PlayMoreCallback. Success reports the fixed flag given at
     * construction, whatever the response holds, and failure reports onError.
     */
    static class StationCallback extends ResponseCallback {
        PlayMoreCallback callback;
        boolean success;

        public StationCallback(PlayMoreCallback callback, boolean success) {
            this.callback = callback;
            this.success = success;
        }

        @Override
        public void onSuccess(Object t) {
            callback.onResult(success);
        }

        @Override
        public void onFailure(Exception e) {
            callback.onError();
        }
    }

    @Override
    public void addToMyMusic(PlayMoreCallback callback) {
        // Without info from setDevice, the call returns and the callback is never invoked.
        if (playMoreInfo == null) {
            return;
        }
        String stationType = playMoreInfo.getStationType();
        String type = "";
        // The checks run in order on the upper-cased type, so the first match wins: "live_podcast"
        // becomes LR. A type that matches none leaves the code blank, and the method returns
        // without invoking the callback.
        if (stationType.toUpperCase().contains("LIVE")) {
            type = "LR";
        } else if (stationType.toUpperCase().contains("CUSTOM")) {
            type = "CR";
        } else if (stationType.toUpperCase().contains("PODCAST")) {
            type = "CT";
        }

        if (StringUtils.isBlank(type)) {
            return;
        }
        if (type.contains("LR")) {
            // Live stations call fetchLiveStation with the id alone, while custom and podcast
            // stations pass their code to fetchCustomStation. Every branch reports true on
            // success.
            JalsaLinRequestAction.fetchLiveStation("" + playMoreInfo.getIheartid(), new StationCallback(callback, true));
        } else if (type.contains("CR")) {
            JalsaLinRequestAction.fetchCustomStation(type, "" + playMoreInfo.getIheartid(), new StationCallback(callback, true));
        } else if (type.contains("CT")) {
            JalsaLinRequestAction.fetchCustomStation(type, "" + playMoreInfo.getIheartid(), new StationCallback(callback, true));
        }
    }

    @Override
    public void addFavorite(PlayMoreCallback callback) {

    }


    @Override
    public void addToPlaylist(Activity activity) {

    }

    @Override
    public void playTrackRadio(PlayMoreCallback callback) {

    }

    @Override
    public void removeFromMyMusic(PlayMoreCallback callback) {
        // As in addToMyMusic, missing info or an unmatched type returns without calling the
        // callback.
        if (playMoreInfo == null) {
            return;
        }
        String stationType = playMoreInfo.getStationType();
        String type = "";
        if (stationType.toUpperCase().contains("LIVE")) {
            type = "LR";
        } else if (stationType.toUpperCase().contains("CUSTOM")) {
            type = "CR";
        } else if (stationType.toUpperCase().contains("PODCAST")) {
            type = "CT";
        }

        if (StringUtils.isBlank(type)) {
            return;
        }
        // All three codes go through the same fetchStation request, and success is reported as
        // true.
        JalsaLinRequestAction.fetchStation(type, "" + playMoreInfo.getIheartid(), new StationCallback(callback, true));
    }

    @Override
    public void removeFavorite(PlayMoreCallback callback) {

    }

    @Override
    public void openAlbum(Activity context) {

    }

    @Override
    public void openArtist(Activity context) {

    }

    @Override
    public void addToCollection(Activity context) {

    }

    @Override
    public void checkMyMusic(final PlayMoreCallback callback) {
        // Unlike the add and remove actions, missing info is reported through onError.
        if (playMoreInfo == null) {
            callback.onError();
            return;
        }
        String uuid = playMoreInfo.getUuid();
        // Fetches the track page for the info's uuid, then checks it for the current station.
        JalsaLinRequestAction.fetchTracksPage(uuid, 999, 0, false, new JalsaLinRequestAction.ListCallback() {
            @Override
            public void onSuccess(List datas, boolean max) {
                boolean contains = false;
                if (datas != null) {
                    try {
                        // Exceptions from containsStation, such as a failed cast, become onError
                        // instead of escaping the listener.
                        contains = containsStation(datas);
                        callback.onResult(contains);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                } else {
                    // A null list counts as an error, not as "not contained".
                    callback.onError();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError();
            }
        });
    }

    @Override
    public void checkFavorite(PlayMoreCallback callback) {
        callback.onResult(false);
    }

    @Override
    public void loadMenuState(final PlayMoreCallback callback) {
        // A stored jalsaLin token means the menu is ready without a network call. Otherwise user
        // info is fetched for the current device, and a failure or any progress update yields
        // onError.
        String token = PlayMusicListFactory.INSTANCE.getAccountBySource("jalsaLin").getToken();
        if (!TextUtils.isEmpty(token)) {
            callback.onResult(true);
        } else {
            JalsaLinHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
                @Override
                public void onSuccess(String t) {
                    callback.onResult(true);
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onError();
                }

                @Override
                public void onProgress(String progress) {
                    callback.onError();
                }
            }, false);
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // Null devices are ignored, keeping the previous info.
        if (deviceItem == null) {
            return;
        }
        playMoreInfo = buildPlayMoreInfo(deviceItem);
    }

    @Override
    public void openPreset(Activity activity, View parent, String sourceName, String sourceIcon) {
        // Needs playMoreInfo from an earlier updateDevice. The user name comes from the current
        // jalsaLin user at preset time.
        AlbumInfo albumInfo = playMoreInfo.getAlbumInfo();
        PresetModeItem mi = new PresetModeItem();
        mi.activity = activity;
        mi.parent = parent;
        mi.search_id = 0;
        mi.searchUrl = sourceName;
        mi.title = PlayUriEncoder.encode(sourceIcon);
        mi.search_page = 0;
        mi.page_count = 0;
        // The album info must be non-null too, because its art URI is read directly.
        mi.strImgUrl = albumInfo.albumArtURI;
        mi.albumlist = null;
        // The queue name is the encoded icon followed by PresetModeItem's local formatted time.
        mi.queueName = PlayUriEncoder.encode(sourceIcon) + PresetModeItem.getLocalFormatTime();
        mi.sourceType = "jalsaLin";
        mi.Url = null;
        mi.Metadata = null;
        mi.isRadio = false;
        mi.loginUserName = JalsaLinRequestAction.getCurrentUser().getUserName();
        PubPresetFuc pubPresetFuc = new PubPresetFuc();
        pubPresetFuc.setFromPlayView(true);
        // Hands the item to the radio preset path, with Url and Metadata left null.
        pubPresetFuc.doPresetRadios(mi);
    }

    @Override
    public boolean[] getMenuFlags() {
        // Builds a new array on each call, with entries 0, 7, 8 and 9 true.
        return new boolean[]{true, false, false, false, false, false, false, true, true, true};
    }
}
