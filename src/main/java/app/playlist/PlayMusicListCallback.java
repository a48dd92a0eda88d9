/*
 * Callback pair delivering an LPPlayMusicList result or the exception instead.
 */
package app.playlist;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

public interface PlayMusicListCallback {

	void onSuccess(LPPlayMusicList body);

	void onError(Exception e);
}
