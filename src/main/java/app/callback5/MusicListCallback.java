/*
 * Receives a play music list result, or an exception on failure.
 */
package app.callback5;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

public interface MusicListCallback {
    void onMusicList(LPPlayMusicList musicList);
    void onError(Exception e);
}
