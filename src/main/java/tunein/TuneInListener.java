package tunein;

import com.zentalia.linkplaytuneinsdk.bean.TuneInGenreSearchResult;

/**
 * Receives a TuneIn search answer.
 */
public interface TuneInListener {
    void onSuccess(TuneInGenreSearchResult result);

    void onError(Exception e);
}
