/*
 * Fallback play-more handler for sources without a dedicated handler. Favorite, artist, album,
 * playlist and my-music actions do nothing, the check methods report false, and loadMenuState
 * reports success at once. setDevice stores both the built PlayMoreInfo and the DeviceItem.
 * openPreset then picks a preset recipe from the playback source in devInfoExt, and getMenuFlags
 * picks the menu flags from the play medium. Both read the state left by setDevice, so it has to
 * be called first.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreCurrentQueue;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

/**
 * 默认处理 (完全移除收藏和专辑等不可操作功能)
 */
public class DefaultPlayMoreManager2 extends PlayMoreHandler {
    private final String TAG = "DefaultPlayMoreManager";
    /**
     * Shared handler returned by getInstance; the constructor is also public, so separate
     * instances can exist.
     */
    private static DefaultPlayMoreManager2 instance;
    /**
     * Kept alongside playMoreInfo because openPreset and getMenuFlags branch on devInfoExt.
     */
    private DeviceItem deviceItem;
    /**
     * Null until setDevice runs; getMenuFlags returns its default flags while it is null.
     */
    private PlayMoreInfo playMoreInfo = null;

    public DefaultPlayMoreManager2() {

    }

    /**
     * Creates the handler when the field is still null and returns the stored one after that.
     */
    public static DefaultPlayMoreManager2 getInstance() {
        if (instance == null) {
            synchronized (DefaultPlayMoreManager2.class) {
                instance = new DefaultPlayMoreManager2();
            }
        }
        return instance;
    }

    @Override
    public boolean isSupported() {
        // Tells callers that this handler has no dedicated source support.
        return false;
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // A null device is ignored, keeping both previous fields.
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
        // Answers false immediately, with no request.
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
        // There is nothing to load, so success is reported synchronously.
        callback.onResult(true);
    }

    @Override
    public void openPreset(Activity activity, View parent, String strUrl, String showTitle) {
        // Without a device nothing happens. The source checks run in the order below and the first
        // match wins. devInfoExt must be non-null here.
        if (deviceItem != null) {
            // Spotify presets ignore strUrl and showTitle. The title and queue name both come from
            // the album's subid, and the image comes from devInfoExt rather than playMoreInfo. The
            // NoBackup album preset call is used.
            if (deviceItem.devInfoExt.isSpotifyPlay()) {
                PresetModeItem item = new PresetModeItem();
                item.activity = activity;
                item.parent = parent;
                item.search_id = 0;
                item.searchUrl = "";
                item.title = deviceItem.devInfoExt.albumInfo.subid;
                item.search_page = 0;
                item.page_count = 0;
                item.strImgUrl = deviceItem.devInfoExt.albumInfo.albumArtURI;
                item.albumlist = null;
                item.queueName = item.title;
                item.sourceType = "SPOTIFY";
                item.isRadio = false;
                PubPresetFuc pf = new PubPresetFuc();
                pf.setFromPlayView(true);
                pf.doPresetAlbumsNoBackup(item);
            } else if (deviceItem.devInfoExt.isTuneInPlay()) {
                // TuneIn is saved as a radio item, with strUrl as both the search URL and the play
                // URL and an empty login user.
                PresetModeItem item = new PresetModeItem();
                item.activity = activity;
                item.parent = parent;
                item.search_id = 0;
                item.searchUrl = strUrl;
                item.title = showTitle;
                item.search_page = 0;
                item.page_count = 0;
                item.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
                item.albumlist = null;
                item.queueName = showTitle;
                item.loginUserName = "";
                item.sourceType = "newTuneIn";
                item.Url = strUrl;
                item.isRadio = true;
                PubPresetFuc pf = new PubPresetFuc();
                pf.setFromPlayView(true);
                // With no real song id, the item is stored as a radio preset carrying the album
                // info as XML metadata. Otherwise the album preset path is used with no metadata
                // set.
                if (TextUtils.isEmpty(playMoreInfo.getAlbumInfo().getRealSongId())) {
                    item.Metadata = XmlAlbumInfo.convert2Xml(playMoreInfo.getAlbumInfo(), true);
                    pf.doPresetRadios(item);
                } else {
                    pf.doPresetAlbums(item);
                }
            } else if (deviceItem.devInfoExt.isQQFM()) {
                // The QQFM queue name is the title with the local time appended; the login user is
                // left unset.
                PresetModeItem item = new PresetModeItem();
                item.activity = activity;
                item.parent = parent;
                item.search_id = 0;
                item.searchUrl = strUrl;
                item.title = showTitle;
                item.search_page = 0;
                item.page_count = 0;
                item.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
                item.albumlist = null;
                item.queueName = showTitle + PresetModeItem.getLocalFormatTime();
                item.sourceType = "QQFM";
                item.isRadio = false;
                PubPresetFuc pf = new PubPresetFuc();
                pf.setFromPlayView(true);
                pf.doPresetAlbums(item);
            } else if (deviceItem.devInfoExt.isAmazonMusic()) {
                // Amazon presets take the login user from the current play queue when one exists,
                // and use strUrl as the search URL.
                PlayMoreCurrentQueue queueItem = PlayQueueManager.getInstance().getCurrentQueue();
                PresetModeItem item = new PresetModeItem();
                item.activity = activity;
                item.parent = parent;
                item.search_id = 0;
                item.searchUrl = strUrl;
                item.title = showTitle;
                item.search_page = 0;
                item.page_count = 0;
                item.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
                item.queueName = showTitle + PresetModeItem.getLocalFormatTime();
                item.sourceType = "Prime";
                item.Url = null;
                item.Metadata = null;
                item.isRadio = false;
                if (null != queueItem) {
                    item.loginUserName = queueItem.getLoginUserName();
                }
                PubPresetFuc pf = new PubPresetFuc();
                pf.setFromPlayView(true);
                pf.doPresetAlbums(item);
            } else {
                // Generic path: the search URL comes from the current queue, not strUrl, and
                // sourceType comes from the DLNA track source. With no current queue, both the
                // search URL and the login user stay unset.
                PlayMoreCurrentQueue queueItem = PlayQueueManager.getInstance().getCurrentQueue();
                PresetModeItem item = new PresetModeItem();
                item.activity = activity;
                item.parent = parent;
                item.search_id = 0;
                if (null != queueItem) {
                    item.searchUrl = queueItem.getSearch_url();
                }
                item.title = showTitle;
                item.search_page = 0;
                item.page_count = 0;
                item.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
                item.queueName = showTitle + PresetModeItem.getLocalFormatTime();
                item.sourceType = deviceItem.devInfoExt.getDlnaTrackSource();
                item.Url = null;
                item.Metadata = null;
                item.isRadio = false;
                if (null != queueItem) {
                    item.loginUserName = queueItem.getLoginUserName();
                }
                PubPresetFuc pf = new PubPresetFuc();
                pf.setFromPlayView(true);
                pf.doPresetAlbums(item);
            }
        }
    }


    @Override
    public boolean[] getMenuFlags() {
        // Default flags have only indices 7, 8 and 9 on. They are returned unchanged while the
        // device or track info is missing.
        boolean[] ret = new boolean[]{false, false, false, false, false, false, false, true, true, true};

        if ((playMoreInfo == null) || (deviceItem == null) || (deviceItem.devInfoExt == null))
            return ret;

        // The first matching branch wins, and index 9 stays on in every case. Spotify keeps 7 and
        // takes 8 from AppConfig.spotifyPresetEnabled. USB and Bluetooth keep 8 and 9, and the
        // other matched mediums keep only 9. Media names compare ignoring case except
        // TIDAL_CONNECT, so "roon" matches its branch but "tidal_connect" does not match the TIDAL
        // branch.
        if (deviceItem.devInfoExt.isSpotifyPlay()) {
            ret = new boolean[]{false, false, false, false, false, false, false, true, AppConfig.spotifyPresetEnabled, true};
        } else if (deviceItem.devInfoExt.isAirPlay()
                || deviceItem.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("ROON")
        ) {
            // Tested before USB and Bluetooth, so an AirPlay or ROON session gets only index 9,
            // even on a USB or Bluetooth source.
            ret = new boolean[]{false, false, false, false, false, false, false, false, false, true};
        } else if (deviceItem.devInfoExt.isUSBPlay()) {
            ret = new boolean[]{false, false, false, false, false, false, false, false, true, true};
        } else if (deviceItem.devInfoExt.isBluetoothPlay()) {
            ret = new boolean[]{false, false, false, false, false, false, false, false, true, true};
        } else if ("TIDAL_CONNECT".equals(deviceItem.devInfoExt.getDlnaPlayMedium())) {
            ret = new boolean[]{false, false, false, false, false, false, false, false, false, true};
        } else if ("CAST".equalsIgnoreCase(deviceItem.devInfoExt.getDlnaPlayMedium())) {
            ret = new boolean[]{false, false, false, false, false, false, false, false, false, true};
        } else if ("QPLAY".equalsIgnoreCase(deviceItem.devInfoExt.getDlnaPlayMedium())) {
            ret = new boolean[]{false, false, false, false, false, false, false, false, false, true};
        } else if (deviceItem.devInfoExt.isSoundtrack()) {
            ret = new boolean[]{false, false, false, false, false, false, false, false, false, true};
        } else if ("Samba".equalsIgnoreCase(deviceItem.devInfoExt.getDlnaPlayMedium())) {
            ret = new boolean[]{false, false, false, false, false, false, false, false, false, true};
        }

        return ret;
    }
}
