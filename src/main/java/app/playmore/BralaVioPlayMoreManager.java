/*
 * Supplies the play-view "more" menu actions for bralaVio stations through one shared instance.
 * setDevice must run first: it builds playMoreInfo from the device, and the collection check and
 * preset paths read the song id or album info from it. Adding and removing go through
 * BralaVioService favorites and report the resulting membership to the PlayMoreCallback: true
 * after an add, false after a remove. checkMyMusic fetches the whole favorites list and searches
 * it for the current song id, and getMenuFlags fixes which of the ten menu entries are enabled.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import audio.PlayUriEncoder;
import app.telretia.BralaVioCallback;
import app.telretia.BralaVioPlayListCallback;
import app.telretia.BralaVioService;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

/**
 * This handler serves bralaVio stations. The station's favorite state is handled through the
 * collection methods; the favorites methods are no-ops or constant.
 */
public class BralaVioPlayMoreManager extends PlayMoreHandler {
    /**
     * Created lazily by getInstance and reused by every caller, so playMoreInfo always describes
     * whichever device was set last.
     */
    private static BralaVioPlayMoreManager instance;
    private final String tag = "vturnPlayMoreManager";
    /**
     * Built by setDevice and null until a non-null device is passed; a later null device keeps the
     * previous value.
     */
    private PlayMoreInfo playMoreInfo;

    private BralaVioPlayMoreManager() {
    }

    public static BralaVioPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (BralaVioPlayMoreManager.class) {
                instance = new BralaVioPlayMoreManager();
            }
        }
        return instance;
    }

    @Override
    public void addToMyMusic(final PlayMoreCallback callback) {
        // With no device set yet the call returns without invoking callback, so the caller gets
        // neither onResult nor onFailed.
        if (playMoreInfo == null) {
            return;
        }
        BralaVioService.addFavorite(playMoreInfo.getSongid(), false, new BralaVioCallback() {
            @Override
            public void onSuccess() {
                // Reports the new membership state rather than a bare success flag: true means the
                // song is now in the collection.
                callback.onResult(true);
            }

            @Override
            public void onError(Throwable error) {
                callback.onFailed();
            }
        });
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
    public void removeFromMyMusic(final PlayMoreCallback callback) {
        if (playMoreInfo == null) {
            return;
        }
        BralaVioService.removeFavorite(playMoreInfo.getSongid(), false, new BralaVioCallback() {
            @Override
            public void onSuccess() {
                // false is the state after removal, matching the true that addToMyMusic reports;
                // errors go to onFailed instead.
                callback.onResult(false);
            }

            @Override
            public void onError(Throwable error) {
                callback.onFailed();
            }
        });
    }

    @Override
    public void removeFavorite(PlayMoreCallback callback) {
    }

    @Override
    public void openAlbum(Activity activity) {
    }

    @Override
    public void openArtist(Activity activity) {
    }

    @Override
    public void addToCollection(Activity activity) {
    }

    @Override
    public void checkMyMusic(final PlayMoreCallback callback) {
        BralaVioService.getFavorites(new BralaVioPlayListCallback() {
            @Override
            public void onSuccess(LPPlayMusicList musicList) {
                if (callback == null) {
                    return;
                }
                boolean isContained = false;
                // An absent or empty list leaves isContained false, so the callback still receives
                // onResult(false) rather than a failure.
                if (musicList != null && musicList.getList() != null && !musicList.getList().isEmpty()) {
                    for (LPPlayItem item : musicList.getList()) {
                        // Matches only a non-null item whose track id is non-empty and equals the
                        // song id as text; for example a song id of 123 is compared with "123", so
                        // "0123" does not match.
                        if (!(item == null || TextUtils.isEmpty(item.getTrackId()) || !item.getTrackId().equals(String.valueOf(playMoreInfo.getSongid())))) {
                            isContained = true;
                            break;
                        }
                    }
                }
                callback.onResult(isContained);
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    @Override
    public void checkFavorite(PlayMoreCallback callback) {
        callback.onResult(false);
    }

    @Override
    public void loadMenuState(PlayMoreCallback callback) {
        callback.onResult(true);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void setDevice(DeviceItem device) {
        if (device != null) {
            this.playMoreInfo = buildPlayMoreInfo(device);
        }
    }

    @Override
    public void openPreset(Activity activity, View v, String source, String title) {
        // Needs setDevice to have run, because the preset's art URI, play URI and XML metadata all
        // come from this album info.
        AlbumInfo albumInfo = this.playMoreInfo.getAlbumInfo();
        PresetModeItem modeItem = new PresetModeItem();
        modeItem.activity = activity;
        modeItem.parent = v;
        modeItem.search_id = 0;
        modeItem.searchUrl = "";
        modeItem.title = PlayUriEncoder.encode(title);
        modeItem.search_page = 0;
        modeItem.page_count = 0;
        modeItem.strImgUrl = albumInfo.albumArtURI;
        modeItem.albumlist = null;
        // The queue name joins the encoded title and the value of
        // PresetModeItem.getLocalFormatTime().
        modeItem.queueName = PlayUriEncoder.encode(title) + PresetModeItem.getLocalFormatTime();
        modeItem.sourceType = "bralaVio";
        modeItem.Url = albumInfo.playUri;
        modeItem.Metadata = XmlAlbumInfo.convert2Xml(albumInfo, true);
        // Marked as radio and handed to doPresetRadios; the search fields stay zero or empty, so
        // the station is identified only by Url and Metadata.
        modeItem.isRadio = true;
        PubPresetFuc presetFunc = new PubPresetFuc();
        presetFunc.setFromPlayView(true);
        presetFunc.doPresetRadios(modeItem);
    }

    @Override
    public boolean[] getMenuFlags() {
        // Ten flags with only the last three set, against only the last one in
        // DefaultPlayMoreManager.
        return new boolean[]{false, false, false, false, false, false, false, true, true, true};
    }
}
