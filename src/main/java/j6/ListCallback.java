package j6;

import app.callback6.MusicListCallback;
import com.zentalia.lpmsdeezer.bean.DeezerResult;

/**
 * Receives the Deezer home list, and the message (title and description) the page may carry for
 * the user.
 */
public interface ListCallback extends MusicListCallback {

    default void onResult(DeezerResult message) {
    }
}
