/*
 * Converts a live-radio station record into an LPiHeartPlayItem that is always flagged as radio
 * and uses the live-radio URL template keyed by trackId.
 */
package app.playitem;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

public class LiveRadioItem {
    
    public String trackId = "";
    public String trackName = "";
    public String subtitle = "";
    public String description = "";
    public String imageUrl = "";
    

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(trackName);
        playItem.setTrackId(trackId);
        playItem.setTrackImage(imageUrl);
        playItem.setRadio(true);
        playItem.setTrackUrl(String.format(ApiUrls.liveRadioUrl(),trackId));
        // subtitle and description are not copied to the play item; they remain only in the JSON.
        playItem.setItemRealName("LiveRadio");
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }
}
