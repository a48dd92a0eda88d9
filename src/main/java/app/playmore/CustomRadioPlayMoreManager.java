/*
 * Supplies the playback menu for custom radio streams as a lazily created shared instance that
 * reports itself unsupported. setDevice stores the device and the PlayMoreInfo built from it.
 * openPreset later turns that info into a radio preset carrying the stream URL and XML album
 * metadata. Every library and navigation action is empty, the check methods always answer false,
 * and loadMenuState always answers true without any lookup.
 */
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
        callback.onResult(true);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // A null device is ignored, so the earlier info and device stay in place.
        if (deviceItem == null) {
            return;
        }
        playMoreInfo = buildPlayMoreInfo(deviceItem);
        this.device = deviceItem;
    }

    @Override
    public void openPreset(Activity activity, View parent, String sourceName, String sourceIcon) {
        // Requires a prior setDevice with a device, because the info is read without a null check.
        AlbumInfo albumInfo = playMoreInfo.getAlbumInfo();
        PresetModeItem mi = new PresetModeItem();
        // When the album info is null, the item keeps its default fields and is still passed to
        // doPresetRadios.
        if (albumInfo != null) {
            mi.activity = activity;
            mi.parent = parent;
            mi.search_id = 0;
            mi.searchUrl = "";
            mi.title = PlayUriEncoder.encode(sourceIcon);
            mi.search_page = 0;
            mi.page_count = 0;
            mi.strImgUrl = albumInfo.albumArtURI;
            mi.albumlist = null;
            mi.queueName = PlayUriEncoder.encode(sourceIcon) + PresetModeItem.getLocalFormatTime();
            mi.sourceType = "CustomRadio";
            // The stream is stored directly: Url is the play URI, and Metadata is the album info
            // converted to XML with the flag set to true.
            mi.Url = albumInfo.playUri;
            mi.Metadata = XmlAlbumInfo.convert2Xml(albumInfo, true);
            mi.isRadio = true;
        }
        PubPresetFuc pubPresetFuc = new PubPresetFuc();
        pubPresetFuc.setFromPlayView(true);
        pubPresetFuc.doPresetRadios(mi);
    }

    @Override
    public boolean[] getMenuFlags() {
        // Builds a new array on each call; only entries 7 and 9 are true.
        return new boolean[]{false, false, false, false, false, false, false, true, false, true};
    }
}
