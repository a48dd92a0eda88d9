package y7;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/** Receives a loaded play list, or the exception that stopped the load. */
public interface PlayListCallback {
    void onLoaded(LPPlayMusicList playList);

    void onError(Exception e);
}
