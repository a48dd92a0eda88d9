/*
 * Play-more handler for radio playback: every menu action is a no-op or an immediate answer, and
 * only presets do work. setDevice stores the DeviceItem and its PlayMoreInfo. openPreset uses
 * canPresetAlbums to save the station either as an album preset keyed by its origin source or as a
 * radio preset built from the play URI. getMenuFlags exposes the same test.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import audio.PlayUriEncoder;
import radio.DeviceSourceChecker;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

/**
 * 电台播放更多
 */
public class RadioPlayMoreManager extends PlayMoreHandler {
    private static RadioPlayMoreManager instance;
    private PlayMoreInfo playMoreInfo = null;
    private DeviceItem deviceItem;

    public RadioPlayMoreManager() {

    }

    /**
     * Creates the handler when the field is still null and returns the stored one after that.
     */
    public static RadioPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (RadioPlayMoreManager.class) {
                instance = new RadioPlayMoreManager();
            }
        }
        return instance;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // A null device is ignored, keeping the previous device and info.
        if (deviceItem == null) return;
        this.playMoreInfo = buildPlayMoreInfo(deviceItem);
        this.deviceItem = deviceItem;
    }

    @Override
    public void addFavorite(PlayMoreCallback callback) {

    }

    @Override
    public void removeFavorite(PlayMoreCallback callback) {

    }

    @Override
    public void openArtist(Activity activity) {

    }

    @Override
    public void openAlbum(Activity activity) {

    }

    @Override
    public void addToCollection(Activity activity) {

    }

    @Override
    public void checkFavorite(PlayMoreCallback callback) {
        callback.onResult(false);
    }

    @Override
    public void checkMyMusic(PlayMoreCallback callback) {
        callback.onResult(false);
    }

    @Override
    public void addToPlaylist(Activity activity) {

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
        callback.onResult(true);
    }

    @Override
    public void openPreset(Activity activity, View parent, String strUrl, String showTitle) {
        // albumInfo is used without a null check, so setDevice must have supplied track info
        // first.
        AlbumInfo albumInfo = playMoreInfo.getAlbumInfo();
        PresetModeItem item = new PresetModeItem();
        item.activity = activity;
        item.parent = parent;
        item.search_id = 0;
        // The title and the queue name are the same encoded string, with no time suffix.
        item.title = PlayUriEncoder.encode(showTitle);
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = albumInfo.albumArtURI;
        item.albumlist = null;
        item.queueName = PlayUriEncoder.encode(showTitle);
        item.sourceType = "Zentalia Radio";
        item.isRadio = true;
        PubPresetFuc pf = new PubPresetFuc();
        pf.setFromPlayView(true);

        if(canPresetAlbums()) {
            // The album path passes the origin source and strUrl and leaves Url and Metadata
            // unset.
            item.originSource = albumInfo.originSource;
            item.searchUrl = strUrl;
            pf.doPresetAlbums(item);
        } else {
            // An empty play URI is filled from strUrl before the XML metadata is built, so Url and
            // the metadata carry the same address.
            if(TextUtils.isEmpty(albumInfo.playUri)) {
                albumInfo.playUri = strUrl;
            }
            item.Url = albumInfo.playUri;
            item.Metadata = XmlAlbumInfo.convert2Xml(albumInfo, true);
            pf.doPresetRadios(item);
        }
    }

    private boolean canPresetAlbums() {
        // Returns false when the device, info or album info is missing, or when
        // DeviceSourceChecker rejects the device. Otherwise it is true only when the album info
        // has a non-empty origin source.
        if(deviceItem == null || playMoreInfo == null || playMoreInfo.getAlbumInfo() == null || !DeviceSourceChecker.instance.checkSource(deviceItem))
            return false;
        return !TextUtils.isEmpty(playMoreInfo.getAlbumInfo().originSource);
    }

    @Override
    public boolean[] getMenuFlags() {
        // Index 8 follows canPresetAlbums, so the enabled flags reflect which preset path
        // openPreset would take.
        return new boolean[]{false, false, false, false, false, false, false, true, canPresetAlbums(), true};
    }
}
