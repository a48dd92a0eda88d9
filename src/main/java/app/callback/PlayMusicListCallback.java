/*
 * Callback that reports either an LPPlayMusicList result or an exception.
 */
package app.callback;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

public interface PlayMusicListCallback {

    void onSuccess(LPPlayMusicList result);

    void onError(Exception ex);
}
