package app.playmore;

import android.app.Activity;
import android.view.View;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

import audio.PlayUriEncoder;

/**
 * Playback-menu handler for custom radio streams. No account is involved.
 */
public class CustomRadioPlayMoreManager extends PlayMoreHandler {

    private static CustomRadioPlayMoreManager instance = null;

    public static CustomRadioPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (CustomRadioPlayMoreManager.class) {
                instance = new CustomRadioPlayMoreManager();
            }
        }
        return instance;
    }

    private PlayMoreInfo playMoreInfo;
    private DeviceItem device;

    public CustomRadioPlayMoreManager() {
        playMoreInfo = null;
    }

    @Override
    public void checkFavorite(PlayMoreCallback callback) {

    }

    @Override
    public void removeFavorite(PlayMoreCallback callback) {

    }


    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void checkPlayable(PlayMoreCallback callback) {

    }

    @Override
    public void toggleFavorite(PlayMoreCallback callback) {

    }

    @Override
    public void checkRadio(PlayMoreCallback callback) {

    }

    @Override
    public void playAlbum(Activity context) {

    }

    @Override
    public void addAlarm(Activity context) {

    }

    @Override
    public void showExtra(Activity context) {

    }

    @Override
    public void checkSubscription(final PlayMoreCallback callback) {
        callback.onResult(false);
    }

    @Override
    public void checkPlaylist(PlayMoreCallback callback) {
        callback.onResult(false);
    }

    /**
     * Always answers true, with no token check or request.
     */
    @Override
    public void checkLogin(final PlayMoreCallback callback) {
        callback.onResult(true);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public void updateDevice(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        playMoreInfo = buildPlayMoreInfo(deviceItem);
        this.device = deviceItem;
    }

    @Override
    public void presetItem(Activity activity, View parent, String sourceName, String sourceIcon) {
        AlbumInfo albumInfo = playMoreInfo.getAlbumInfo();
        PresetModeItem mi = new PresetModeItem();
        // When album info is null, the bare item is still passed to doPresetRadios with none of
        // these fields set.
        if (albumInfo != null) {
            mi.activity = activity;
            mi.parent = parent;
            mi.search_id = 0;
            // Unlike the other sources, this preset is built from the stream itself. It has an
            // empty searchUrl, the play URI, the album info as XML metadata, and isRadio set to
            // true.
            mi.searchUrl = "";
            mi.title = PlayUriEncoder.encode(sourceIcon);
            mi.search_page = 0;
            mi.page_count = 0;
            mi.strImgUrl = albumInfo.albumArtURI;
            mi.albumlist = null;
            mi.queueName = PlayUriEncoder.encode(sourceIcon) + PresetModeItem.getLocalFormatTime();
            mi.sourceType = "CustomRadio";
            mi.Url = albumInfo.playUri;
            mi.Metadata = XmlAlbumInfo.convert2Xml(albumInfo, true);
            mi.isRadio = true;
        }
        PubPresetFuc pubPresetFuc = new PubPresetFuc();
        pubPresetFuc.setFromPlayView(true);
        pubPresetFuc.doPresetRadios(mi);
    }

    @Override
    public boolean[] getFlags() {
        // A new array on every call. Only flags 7 and 9 are true.
        return new boolean[]{false, false, false, false, false, false, false, true, false, true};
    }
}
