/*
 * Supplies the playback "more" menu for the Prime source as a lazily created shared instance.
 * setDevice builds the PlayMoreInfo from the device and recomputes the menu flags. The album,
 * artist and preset actions then read that stored info, so setDevice must run before them.
 * loadMenuState reports ready at once when a Prime account token exists, and otherwise asks
 * AmazonMusicHelper to fetch user info. The add, remove, playlist, track radio and collection
 * actions are empty and never invoke their callback, and the check methods always answer false.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;

import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.regex.Matcher;

import audio.PlayUriEncoder;
import lp.callback.StringCallback;
import app.playback.PlaybackManager;
import app.playlist3.PlayMusicListFactory;
import amazonmusic.AmazonMusicHelper;
import app.resources3.ResourceUtils;
import v4.AppContext;

public class AmazonPlayMoreManager extends PlayMoreHandler {

    private static AmazonPlayMoreManager instance = null;

    /**
     * Creates the instance on the first call; the null check runs outside the lock, so later calls
     * return the stored instance without locking.
     */
    public static AmazonPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (AmazonPlayMoreManager.class) {
                instance = new AmazonPlayMoreManager();
            }
        }
        return instance;
    }

    private PlayMoreInfo playMoreInfo;
    private final String tag = "AmazonMusicPlayMoreManager";

    public AmazonPlayMoreManager() {

    }

    /**
     * Ten menu flags handed out by getMenuFlags. Only entries 4 and 5 ever change: setDevice
     * resets them to true, and updateRatingFlags may then clear them.
     */
    private boolean[] ratingFlags = {false, false, false, false, true, true, false, true, true, true};

    // Disables flags 4 and 5 when the current Prime track metadata carries a valid rating URI.
    private void updateRatingFlags(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        // Only Prime tracks are inspected. For any other source, for missing or empty metadata, or
        // when there is no "ratingURI" text, the flags keep the values setDevice gave them.
        if ("Prime".equalsIgnoreCase(trackSource)) {
            String metaData = deviceInfoExt.getDlnaTrackMetaData();
            if (TextUtils.isEmpty(metaData)) {
                return;
            }
            if (!metaData.contains("ratingURI")) {
                return;
            }
            String likeURI = null;
            try {
                likeURI = metaData.substring(metaData.indexOf("<upnp:ratingURI>") + 16, metaData.lastIndexOf("</upnp:ratingURI>"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(likeURI)) {
                return;
            }
            Matcher matcher = Patterns.WEB_URL.matcher(likeURI);
            // Either test is enough: a full match of Android's web URL pattern, or URLUtil judging
            // the string a valid URL.
            if (matcher.matches() || URLUtil.isValidUrl(likeURI)) {
                ratingFlags[4] = false;
                ratingFlags[5] = false;
            }
        }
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
        // Without info from setDevice, only a toast is shown.
        if (playMoreInfo == null) {
            ToastUtils2.show(AppContext.context, ResourceUtils.getString("NewPlayView_This_song_isn_t_existed_in_an_album"));
            return;
        }
        // Opens the track page through the playback host activity, not the passed activity. The
        // false argument is the only difference from openArtist, which passes true for the same
        // Prime id.
        AmazonMusicHelper.INSTANCE.openTrackPage(PlaybackManager.getInstance().getHostActivity(), playMoreInfo.getPrimeid(), false);
    }

    @Override
    public void openArtist(Activity context) {
        if (playMoreInfo == null) {
            ToastUtils2.show(AppContext.context, ResourceUtils.getString("alarm_Fail"));
            return;
        }
        AmazonMusicHelper.INSTANCE.openTrackPage(PlaybackManager.getInstance().getHostActivity(), playMoreInfo.getPrimeid(), true);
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
        // A stored Prime token means the menu is usable without a network call.
        String token = PlayMusicListFactory.INSTANCE.getAccountBySource("Prime").getToken();
        if (!TextUtils.isEmpty(token)) {
            callback.onResult(true);
        } else {
            AmazonMusicHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
                @Override
                public void onSuccess(String t) {
                    callback.onResult(true);
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onError();
                }

                // A progress update also ends in onError, the same as a failure.
                @Override
                public void onProgress(String progress) {
                    callback.onError();
                }
            });
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        if (deviceItem != null) {
            playMoreInfo = buildPlayMoreInfo(deviceItem);
            // Entries 4 and 5 start as true for each new device, because the array is shared
            // across calls and an earlier Prime track may have cleared them.
            ratingFlags[4] = true;
            ratingFlags[5] = true;
            updateRatingFlags(deviceItem);
        }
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
        // Reads album art from the info built in setDevice, so a prior setDevice with a device is
        // required here.
        mi.strImgUrl = playMoreInfo.getAlbumInfo().getAlbumArtURI();
        // The queue name is the encoded icon followed by PresetModeItem's local formatted time.
        mi.queueName = PlayUriEncoder.encode(sourceIcon) + PresetModeItem.getLocalFormatTime();
        mi.sourceType = "Prime";
        mi.Url = null;
        mi.Metadata = null;
        mi.isRadio = false;
        PubPresetFuc pubPresetFuc = new PubPresetFuc();
        pubPresetFuc.setFromPlayView(true);
        pubPresetFuc.doPresetAlbums(mi);
    }

    @Override
    public boolean[] getMenuFlags() {
        // Returns the same array that setDevice and updateRatingFlags write, so a caller that
        // keeps it sees later changes.
        return ratingFlags;
    }
}
