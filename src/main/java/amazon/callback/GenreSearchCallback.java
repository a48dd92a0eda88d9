/*
 * Receives an AmazonMusicGenreSearchResult on success, or the exception raised instead.
 */
package amazon.callback;

import com.zentalia.linkplayamazonmusicsdk.model.AmazonMusicGenreSearchResult;

public interface GenreSearchCallback {
    void onResult(AmazonMusicGenreSearchResult result);
    void onFailure(Exception e);
}
