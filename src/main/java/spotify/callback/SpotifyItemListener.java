/*
 * Callbacks for a click and a long click on a SpotifyPlayItem, a text query and a refresh request.
 */
package spotify.callback;

import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

public interface SpotifyItemListener {
    void onItemClick(SpotifyPlayItem spotifyPlayItem);

    void onItemLongClick(SpotifyPlayItem spotifyPlayItem);

    void onQuery(String str);

    void onRefresh();
}
