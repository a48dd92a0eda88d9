/*
 * Supplies the playback menu for ElmeTec as a lazily created shared instance. When no ElmeTec
 * token is stored, loadMenuState sends a stream-info request for the device that setDevice stored.
 * openPreset uses the stored info to build an album preset tagged with the account's user name.
 * getMenuFlags instead consults the application's current device. Library, favorite and navigation
 * actions are empty, and the check methods always answer false.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import app.elmetec.ElmeTecService;
import lp.callback.StringCallback;
import app.playlist3.PlayMusicListFactory;
import audio.PlayUriEncoder;
import v4.AppContext;

/**
 * Playback-menu handler for ElmeTec. It keeps both the built info and the device from the last
 * updateDevice.
 */
public class ElmeTecPlayMoreManager extends PlayMoreHandler {

    private static ElmeTecPlayMoreManager instance = null;

    public static ElmeTecPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (ElmeTecPlayMoreManager.class) {
                instance = new ElmeTecPlayMoreManager();
            }
        }
        return instance;
    }

    private PlayMoreInfo playMoreInfo;
    private DeviceItem device;

    public ElmeTecPlayMoreManager() {
        playMoreInfo = null;
    }

    @Override
    public void addToMyMusic(PlayMoreCallback callback) {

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

        callback.onResult(false);
    }

    @Override
    public void checkFavorite(PlayMoreCallback callback) {
        callback.onResult(false);
    }

    @Override
    public void loadMenuState(final PlayMoreCallback callback) {
        // Clears the global firmwareRelease flag on every call, before the token check, so it
        // happens whichever path follows.
        AppContext.firmwareRelease = false;
        // With a stored ElmeTec token, the menu is ready at once.
        String token = PlayMusicListFactory.INSTANCE.getAccountBySource("ElmeTec").getToken();
        if (!TextUtils.isEmpty(token)) {
            callback.onResult(true);
        } else {
            // Falls back to loading stream info for the device stored by setDevice, which is null
            // if setDevice has never received one. Success reports true; a failure or any progress
            // update reports onError.
            ElmeTecService.INSTANCE.loadStreamInfo(device, false, new StringCallback() {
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
            });
        }
    }

    /**
     * Returns false even though loadMenuState may make a network call.
     */
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // Null devices are ignored, so the previous info and device stay in place.
        if (deviceItem == null) {
            return;
        }
        playMoreInfo = buildPlayMoreInfo(deviceItem);
        this.device = deviceItem;
    }

    @Override
    public void openPreset(Activity activity, View parent, String sourceName, String sourceIcon) {
        PresetModeItem mi = new PresetModeItem();
        mi.activity = activity;
        mi.parent = parent;
        mi.search_id = 0;
        mi.searchUrl = sourceName;
        mi.title = PlayUriEncoder.encode(sourceIcon);
        mi.search_page = 0;
        mi.page_count = 0;
        // Reads album info from the stored info, so a prior setDevice with a device is required.
        mi.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
        mi.queueName = PlayUriEncoder.encode(sourceIcon) + PresetModeItem.getLocalFormatTime();
        mi.sourceType = "ElmeTec";
        // Passes the album's actual quality into the preset request.
        mi.requestQuality = playMoreInfo.getAlbumInfo().actualQuality;
        mi.Url = null;
        mi.Metadata = null;
        mi.isRadio = false;
        LPAccount account = LPMSElmeTecManager.getInstance().getAccount();
        // Without a logged-in account, the user name keeps the item's default.
        if (account != null) {
            String loginUserName = account.getUserName();
            mi.loginUserName = loginUserName;
        }

        PubPresetFuc pubPresetFuc = new PubPresetFuc();
        pubPresetFuc.setFromPlayView(true);
        pubPresetFuc.doPresetAlbums(mi);
    }

    @Override
    public boolean[] getMenuFlags() {
        // Entries 7 and 8 follow whether the application's current device, not the stored one, has
        // the new stream version. Entry 9 is always true and the rest are false.
        boolean isNewStream = ElmeTecService.INSTANCE.isNewStreamVersion(WAApplication.instance.currentDevice);
        return new boolean[]{false, false, false, false, false, false, false, isNewStream, isNewStream, true};
    }
}
