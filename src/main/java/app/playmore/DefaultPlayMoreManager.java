package app.playmore;

import android.app.Activity;
import android.view.View;

import com.galsaza.model.DeviceItem;

/**
 * This is the fallback handler. Every action is a no-op, and each query answers at once without
 * I/O.
 */
public class DefaultPlayMoreManager extends PlayMoreHandler {
    private static DefaultPlayMoreManager instance;
    private final String tag = "DefaultPlayMoreManager";

    /**
     * Unlike the other handlers, this constructor is public, so instances can be made apart from
     * getInstance().
     */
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
    public void addToCollection(PlayMoreCallback callback) {
    }

    @Override
    public void addToFavorites(PlayMoreCallback callback) {
    }

    @Override
    public void openMyMusic(Activity activity) {
    }

    @Override
    public void clearAction(PlayMoreCallback callback) {
    }

    @Override
    public void removeFromCollection(PlayMoreCallback callback) {
    }

    @Override
    public void removeFromFavorites(PlayMoreCallback callback) {
    }

    @Override
    public void openAlbum(Activity activity) {
    }

    @Override
    public void openArtist(Activity activity) {
    }

    @Override
    public void onAttachActivity(Activity activity) {
    }

    @Override
    public void checkInCollection(PlayMoreCallback callback) {
        callback.onResult(false);
    }

    @Override
    public void isInFavorites(PlayMoreCallback callback) {
        // This always reports "not a favorite" and never calls onFailed.
        callback.onResult(false);
    }

    @Override
    public void checkLogin(PlayMoreCallback callback) {
        // Login is never required for this source.
        callback.onResult(true);
    }

    @Override
    public boolean isTidalSource() {
        return false;
    }

    @Override
    public void setDevice(DeviceItem device) {
    }

    @Override
    public void addAsPreset(Activity activity, View v, String source, String title) {
    }

    @Override
    public boolean[] getMenuFlags() {
        // Ten flags, the same length as the other handlers. Only the last is set.
        return new boolean[]{false, false, false, false, false, false, false, false, false, true};
    }
}
