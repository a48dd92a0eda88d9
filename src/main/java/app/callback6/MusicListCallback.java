/*
 * Callback pair: one method receives a loaded LPPlayMusicList, the other receives the failure.
 */
package app.callback6;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

public interface MusicListCallback {

    void onMusicListLoaded(LPPlayMusicList musicList);

    void onError(Exception error);
}
