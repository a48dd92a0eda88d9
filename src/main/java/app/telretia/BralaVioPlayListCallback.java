/*
 * Delivers the favorites play list built by getFavorites, or its exception.
 */
package app.telretia;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

public interface BralaVioPlayListCallback {

	void onSuccess(LPPlayMusicList playList);

	void onError(Exception e);

}
