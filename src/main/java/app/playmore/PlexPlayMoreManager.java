/*
 * Supplies the Plex entries of the playback "more" menu. setDevice derives a PlayMoreInfo from the
 * device and keeps both in static fields, so every use of INSTANCE shares one current track.
 * loadMenuState turns menu entries on according to which ids that info holds, then confirms a Plex
 * account. addToCollection, addToPlaylist, openArtist and openAlbum build a PlexPlayItem from the
 * same info to open Plex pages. setDevice must run before the other calls for them to act on the
 * current track; several actions are empty and the two check methods report false.
 */
package app.playmore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.playback.PlaybackManager;
import app.playlist3.PlayMusicListFactory;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmsplex.LPMSPlexManager;
import com.zentalia.lpmsplex.bean.PlexPlayItem;
import com.zentalia.lpmsplexui.page.FragPlexIndex;
import com.zentalia.lpmsplexui.utils.PlexSourceUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;
import lp.callback.StringCallback;
import v4.AppContext;

/**
 * Manager for Plex PlayMore actions.
 */
public final class PlexPlayMoreManager extends PlayMoreHandler {
    /**
     * Set only by setDevice and null until then; buildPlayItem and loadMenuState treat null as
     * having no ids.
     */
    private static PlayMoreInfo playMoreInfo;
    /**
     * The one shared instance, since the constructor is private.
     */
    public static final PlexPlayMoreManager INSTANCE = new PlexPlayMoreManager();
    /**
     * Supported flags: all false except the last one.
     */
    private static final boolean[] flags = new boolean[]{false, false, false, false, false, false, false, false, false, true};
    /**
     * Read by loadMenuState when it has to fetch Plex user info; a null argument to setDevice does
     * not replace it.
     */
    private static DeviceItem device;

    private PlexPlayMoreManager() {
        super();
    }


    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean[] getMenuFlags() {
        // Returns the shared static array itself. loadMenuState() sets entries 1, 3, 4 and 5 to true in
        // place, after first resetting them to false.
        return flags;
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
        // A null device leaves the previous device and info in place, so the menu keeps describing
        // the last track that was set.
        if (deviceItem == null) return;
        device = deviceItem;
        // buildPlayMoreInfo comes from PlayMoreHandler.
        playMoreInfo = buildPlayMoreInfo(device);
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
        // Any other Activity type is ignored, because FragmentNavigator.addFragment takes a
        // FragmentActivity.
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            FragPlexIndex fragPlexIndex = new FragPlexIndex();
            fragPlexIndex.setPlayItem(buildPlayItem());
            // Add to collection and add to playlist open the same page. Only the flag set on it differs.
            fragPlexIndex.setCollections(true);
            // The page is pushed into the container that PlayMoreHandler.getContainerId gives.
            FragmentNavigator.addFragment(fragmentActivity, fragPlexIndex, getContainerId(), true, true);
        }
    }

    @Override
    public void addToPlaylist(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            FragPlexIndex fragPlexIndex = new FragPlexIndex();
            fragPlexIndex.setPlayItem(buildPlayItem());
            // This is the same page that addToCollection opens, marked for playlists instead of
            // collections.
            fragPlexIndex.setPlaylistItems(true);
            FragmentNavigator.addFragment(fragmentActivity, fragPlexIndex, getContainerId(), true, true);
        }
    }

    @Override
    public void removeFromMyMusic(PlayMoreCallback callback) {

    }

    @Override
    public void playTrackRadio(PlayMoreCallback callback) {

    }

    @Override
    public void openArtist(Activity activity) {
        // The activity argument is not used, and the page opens on PlaybackManager's current
        // activity; with no info set, the item passed here has null artist fields.
        PlexSourceUtil.INSTANCE.openDetail(PlaybackManager.getInstance().getCurrentActivity(), buildPlayItem().getArtist());
    }

    @Override
    public void openAlbum(Activity activity) {
        // The activity argument is ignored here too, and the album comes from a freshly built
        // item.
        PlexSourceUtil.INSTANCE.openDetail(PlaybackManager.getInstance().getCurrentActivity(), buildPlayItem().getAlbum());
    }

    @Override
    public void openPreset(Activity activity, View parent, String title, String url) {

    }


    @Override
    public void checkFavorite(PlayMoreCallback callback) {
        // Plex favorites are not queried; the answer is always false when a callback is given.
        if (callback != null) callback.onResult(false);
    }

    @Override
    public void checkMyMusic(PlayMoreCallback callback) {
        if (callback != null) callback.onResult(false);
    }

    @Override
    public void loadMenuState(PlayMoreCallback callback) {

        // Clears AppContext's pending-login flag before the menu state is worked out.
        AppContext.loginPending = false;
        // Entries 1, 3, 4 and 5 are reset first, so flags from the previous track do not carry
        // over when the new info lacks an id.
        flags[1] = false;
        flags[3] = false;
        flags[4] = false;
        flags[5] = false;
        if (playMoreInfo != null) {
            // Example: primeid "123" turns on entries 1 and 3; a null or empty primeid leaves both
            // false.
            if (playMoreInfo.getPrimeid() != null) {
                if (playMoreInfo.getPrimeid().length() > 0) {
                    flags[1] = true;
                    flags[3] = true;
                }
            }
        }

        if (playMoreInfo != null) {
            if (playMoreInfo.getArtistid() != null) {
                // The artist id is passed through toString, so any non-null id whose text is not
                // empty turns on entry 4.
                if (playMoreInfo.getArtistid().toString().length() > 0) {
                    flags[4] = true;
                }
            }
        }

        if (playMoreInfo != null) {
            if (playMoreInfo.getAlbumid() != null) {
                if (playMoreInfo.getAlbumid().toString().length() > 0) {
                    flags[5] = true;
                }
            }
        }
        // A stored Plex user id counts as logged in and skips the network call; the flags above
        // are already set either way.
        String userId = PlayMusicListFactory.INSTANCE.getAccountBySource("Plex").getUserId();
        if (!TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // Without a user id, the info is fetched for the saved device. Success reports true, while
        // both progress and failure report false.
        LPMSPlexManager.INSTANCE.fetchUserInfo(device, new StringCallback() {
            @Override
            public void onSuccess(String resultJson) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onProgress(String progressJson) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }


    /**
     * Copies the track, artist and album fields of the current info into a new item, leaving each
     * one null when no info is set; every item built here has item type 5.
     */
    private PlexPlayItem buildPlayItem() {
        PlexPlayItem plexPlayItem = new PlexPlayItem();
        plexPlayItem.setTrackId(playMoreInfo != null ? playMoreInfo.getPrimeid() : null);
        plexPlayItem.setTrackName(playMoreInfo != null ? playMoreInfo.getTitle() : null);
        plexPlayItem.setTrackArtist(playMoreInfo != null ? playMoreInfo.getArtist() : null);
        plexPlayItem.setArtistId(playMoreInfo != null ? playMoreInfo.getArtistid() : null);
        plexPlayItem.setAlbumName(playMoreInfo != null ? playMoreInfo.getAlbum() : null);
        plexPlayItem.setAlbumId(playMoreInfo != null ? playMoreInfo.getAlbumid() : null);
        plexPlayItem.setItemType(5);
        return plexPlayItem;
    }
}
