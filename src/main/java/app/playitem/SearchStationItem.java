/*
 * Converts a station search hit into an LPiHeartPlayItem that plays from the live-radio URL
 * template keyed by stationId, showing the subtitle as the artist line.
 */
package app.playitem;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

public class SearchStationItem {
    public String stationId = "";
    public String stationName = "";
    public String subtitle = "";
    public String imageUrl = "";


    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(stationName);
        playItem.setTrackId(stationId);
        playItem.setTrackArtist(subtitle);
        playItem.setTrackImage(imageUrl);
        // Uses the live-radio template but, unlike LiveRadioItem, does not set the radio flag.
        playItem.setTrackUrl(String.format(ApiUrls.liveRadioUrl(), stationId));
        playItem.setItemRealName("SearchStationItem");
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }
}
