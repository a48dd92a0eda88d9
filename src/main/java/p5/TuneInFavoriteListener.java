package p5;

import com.zentalia.linkplaytuneinsdk.bean.TuneInFavoriteResult;

/**
 * Receives the user's TuneIn follows.
 */
public interface TuneInFavoriteListener {
    void onResult(TuneInFavoriteResult result);

    void onError(Exception e);
}
