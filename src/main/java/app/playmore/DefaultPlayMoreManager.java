/*
 * Fallback "more" menu handler that acts on nothing: every action method has an empty body, both
 * checks report false, loadMenuState reports true, isSupported is false and only the last menu
 * flag is enabled.
 */
package app.playmore;

import android.app.Activity;
import android.view.View;

import com.galsaza.model.DeviceItem;

public class DefaultPlayMoreManager extends PlayMoreHandler {
    /**
     * Lazily created shared instance; because the constructor is public, separate instances can
     * also be made directly.
     */
    private static DefaultPlayMoreManager instance;
    private final String tag = "DefaultPlayMoreManager";

    public DefaultPlayMoreManager() {
    }

    public static DefaultPlayMoreManager getInstance() {
        if (instance == null) {
            synchronized (DefaultPlayMoreManager.class) {
                instance = new DefaultPlayMoreManager();
            }
        }
        return instance;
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
    public void openAlbum(Activity activity) {
    }

    @Override
    public void openArtist(Activity activity) {
    }

    @Override
    public void addToCollection(Activity activity) {
    }

    @Override
    public void checkMyMusic(PlayMoreCallback callback) {
        // Answers at once on the caller's thread with no lookup, so callback must be non-null.
        callback.onResult(false);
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
    }

    @Override
    public void openPreset(Activity activity, View v, String source, String title) {
    }

    @Override
    public boolean[] getMenuFlags() {
        // Of the ten menu flags only the last is enabled.
        return new boolean[]{false, false, false, false, false, false, false, false, false, true};
    }
}
