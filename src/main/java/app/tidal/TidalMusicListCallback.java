/*
 * Receives a play music list, or an exception on failure.
 */
package app.tidal;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

public interface TidalMusicListCallback {
    void onMusicList(LPPlayMusicList musicList);
    void onError(Exception exception);
}
