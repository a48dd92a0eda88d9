package app.request2;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.List;

/**
 * onSuccess receives the loaded music lists. onError receives the failure.
 */
public interface Callback2 {

    void onSuccess(List<LPPlayMusicList> list);

    void onError(Exception e);
}
