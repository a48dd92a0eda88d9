/*
 * Converts a podcast search hit into an LPiHeartPlayItem carrying title, author, id and image,
 * tagged SearchPodcastItem, with the hit attached as JSON.
 */
package app.playitem;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

public class SearchPodcastItem {

    public String podcastId = "";
    public String title = "";
    public String author = "";
    public String imageUrl = "";

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(title);
        playItem.setTrackId(podcastId);
        playItem.setTrackArtist(author);
        playItem.setTrackImage(imageUrl);
        // No track URL is set here, unlike the other search items.
        playItem.setItemRealName("SearchPodcastItem");
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }
}
