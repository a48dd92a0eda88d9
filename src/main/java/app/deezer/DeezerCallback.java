/*
 * Callback that delivers a DeezerEntry result, or a Throwable on failure.
 */
package app.deezer;

import com.galsaza.model.deezer.DeezerEntry;

public interface DeezerCallback {

    void onEntry(DeezerEntry result);

    void onError(Throwable t);

}
