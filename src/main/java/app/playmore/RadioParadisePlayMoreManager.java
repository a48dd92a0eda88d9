/*
 * Supplies the RadioParadise "more" menu. It reports itself unsupported and offers only saving the
 * current stream as a radio preset. setDevice stores the device and derives a PlayMoreInfo from
 * it. openPreset reads that info's album data to fill a PresetModeItem and hands it to
 * PubPresetFuc. loadMenuState and the check methods answer at once, and the other actions do
 * nothing.
 */
package app.playmore;

import android.app.Activity;
import android.view.View;

import audio.PlayUriEncoder;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public class RadioParadisePlayMoreManager extends PlayMoreHandler {
    private PlayMoreInfo playMoreInfo = null;
    private DeviceItem device;

    private static RadioParadisePlayMoreManager instance;

    /**
     * Creates the instance lazily on first call and returns the same one afterwards.
     */
    public static RadioParadisePlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (RadioParadisePlayMoreManager.class) {
                instance = new RadioParadisePlayMoreManager();
            }
        }
        return instance;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean[] getMenuFlags() {
        // A new array is built on each call, so changes a caller makes do not persist; only
        // entries 7 and 9 are on.
        return new boolean[]{false, false, false, false, false, false, false, true, false, true};
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // A null device leaves the previous info and device in place.
        if (deviceItem == null) return;
        playMoreInfo = buildPlayMoreInfo(deviceItem);
        device = deviceItem;
    }

    @Override
    public void loadMenuState(PlayMoreCallback callback) {
        // No login step is needed, so the state is reported ready at once; the callback is called
        // without a null check.
        callback.onResult(true);
    }

    @Override
    public void addToMyMusic(PlayMoreCallback callback) {

    }

    @Override
    public void addFavorite(PlayMoreCallback callback) {

    }

    @Override
    public void removeFavorite(PlayMoreCallback callback) {

    }

    @Override
    public void addToCollection(Activity activity) {

    }

    @Override
    public void addToPlaylist(Activity activity) {

    }

    @Override
    public void openArtist(Activity activity) {

    }

    @Override
    public void openAlbum(Activity activity) {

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
    public void removeFromMyMusic(PlayMoreCallback callback) {

    }

    @Override
    public void playTrackRadio(PlayMoreCallback callback) {

    }

    /**
     * The third argument becomes the preset's play URL and the fourth its title.
     */
    @Override
    public void openPreset(Activity activity, View parent, String searchUrl, String name) {
        // setDevice must have run with a non-null device first, because playMoreInfo starts null
        // and is read here without a check.
        AlbumInfo ainfo = playMoreInfo.getAlbumInfo();
        PresetModeItem item = new PresetModeItem();
        item.activity = activity;
        item.parent = parent;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = PlayUriEncoder.encode(name);
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = ainfo.albumArtURI;
        item.albumlist = null;
        // The queue name is the encoded title with PresetModeItem's local formatted time appended.
        item.queueName = PlayUriEncoder.encode(name) + PresetModeItem.getLocalFormatTime();
        item.sourceType = "RadioParadise";
        item.Url = searchUrl;
        // The same album info is serialized to XML as the preset metadata, with convert2Xml given
        // true.
        item.Metadata = XmlAlbumInfo.convert2Xml(ainfo, true);
        item.isRadio = true;
        PubPresetFuc preset = new PubPresetFuc();
        preset.setFromPlayView(true);
        // Saved as a radio preset and marked as coming from the play view.
        preset.doPresetRadios(item);
    }
}
