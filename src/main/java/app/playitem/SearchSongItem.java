/*
 * Converts a song search hit into an LPiHeartPlayItem that plays from the song URL template keyed
 * by trackId, and also carries artistId, the artist name and the image.
 */
package app.playitem;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

public class SearchSongItem {

    public String artistId = "";
    public String trackId = "";
    public String trackName = "";
    public String artistName = "";
    public String imageUrl = "";

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(trackName);
        playItem.setTrackId(trackId);
        playItem.setTrackArtist(artistName);
        playItem.setTrackImage(imageUrl);
        // artistId is stored separately from trackId; only trackId goes into the URL.
        playItem.setArtistId(artistId);
        playItem.setTrackUrl(String.format(ApiUrls.songUrl(), trackId));
        playItem.setItemRealName("SearchSongItem");
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }
}
