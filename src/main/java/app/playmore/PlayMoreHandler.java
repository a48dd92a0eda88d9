package app.playmore;

import android.app.Activity;
import android.view.View;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.playviewmore.PlayMoreInfo;

/**
 * The actions of the play view's "more" menu for one music source. getMenuFlags tells which
 * entries the menu shows (ten flags); the queries answer through a PlayMoreCallback.
 */
public abstract class PlayMoreHandler {

    /** Whether this source has its own more menu. */
    public abstract boolean isSupported();

    public abstract void setDevice(DeviceItem device);

    public abstract boolean[] getMenuFlags();

    /** Logs in to the source if needed; the menu state is read again afterwards. */
    public abstract void loadMenuState(PlayMoreCallback callback);

    public abstract void checkFavorite(PlayMoreCallback callback);

    public abstract void addFavorite(PlayMoreCallback callback);

    public abstract void removeFavorite(PlayMoreCallback callback);

    public abstract void checkMyMusic(PlayMoreCallback callback);

    public abstract void addToMyMusic(PlayMoreCallback callback);

    public abstract void removeFromMyMusic(PlayMoreCallback callback);

    public abstract void playTrackRadio(PlayMoreCallback callback);

    /** Opens the source's playlist page for the current track. */
    public abstract void addToPlaylist(Activity activity);

    public abstract void addToCollection(Activity activity);

    public abstract void openArtist(Activity activity);

    public abstract void openAlbum(Activity activity);

    public abstract void openPreset(Activity activity, View parent, String url, String title);

    public void openPlaylist(Activity activity) {
        addToPlaylist(activity);
    }

    public boolean supportsMoreMenu() {
        return isSupported();
    }

    public boolean isMoreMenuSupported() {
        return isSupported();
    }

    public boolean hasQueue() {
        return isSupported();
    }

    public boolean isQueueSupported() {
        return isSupported();
    }

    /** The track info of what the device plays now; null without a device. */
    protected PlayMoreInfo buildPlayMoreInfo(DeviceItem device) {
        return device == null ? null : new PlayMoreInfo(device);
    }

    /** Pages opened from the menu go into the main screen's page frame. */
    protected int getContainerId() {
        return R.id.vfrag;
    }
}
