/*
 * Receives a favorite operation result, or an exception on failure.
 */
package app.tidal;

import com.zentalia.lpmstidal.bean.TidalFavoriteResult;

public interface TidalFavoriteCallback {
    void onFavoriteResult(TidalFavoriteResult result);
    void onError(Exception e);
}
