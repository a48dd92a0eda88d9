/*
 * Receives a token, an index and an LPPlayMusicList separately, or a failure exception.
 */
package amazon.callback;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

public interface MusicListCallback {
    void onToken(String token);
    void onIndex(int index);
    void onMusicList(LPPlayMusicList list);
    void onFailure(Exception e);
}
