/*
 * Converts an artist search hit into an LPiHeartPlayItem that plays as custom radio keyed by
 * artistId, with the artist name used as the track name.
 */
package app.playitem;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

public class SearchArtistItem {
    public String artistId = "";
    public String artistName = "";
    public String imageUrl = "";

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(artistName);
        playItem.setTrackId(artistId);
        playItem.setTrackImage(imageUrl);
        // artistId fills both the track id and the custom-radio URL template.
        playItem.setTrackUrl(String.format(ApiUrls.customRadioUrl(), artistId));
        playItem.setItemRealName("SearchArtistItem");
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }
}
