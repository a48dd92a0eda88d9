/*
 * Receives an LPPlayMusicList once a play list has been loaded.
 */
package amazon.callback;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

public interface PlayListCallback {
    void onPlayListLoaded(LPPlayMusicList playList);
}
