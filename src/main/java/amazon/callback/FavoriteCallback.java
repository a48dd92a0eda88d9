/*
 * Receives an AmazonMusicFavoriteResult, or the exception raised instead.
 */
package amazon.callback;

import com.zentalia.linkplayamazonmusicsdk.model.AmazonMusicFavoriteResult;

public interface FavoriteCallback {
    void onResult(AmazonMusicFavoriteResult result);
    void onFailure(Exception e);
}
