/*
 * Converts a station record into an LPiHeartPlayItem, choosing the live-radio or the
 * featured-station URL template by type, and attaches the record as JSON.
 */
package app.playitem;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

public class IHeartStationItem {

    public String libraryId = "";
    public String subtitle = "";
    public String trackName = "";
    public String type = "";
    public String imageUrl = "";
    public String trackId = "";

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(trackName);
        playItem.setTrackId(trackId);
        playItem.setTrackImage(imageUrl);
        if(!TextUtils.isEmpty(type)){
            // Matching uses the lower-cased type, with live tested before featured. Other types
            // get no URL, and this method never sets the radio flag, even for live entries.
            if(type.toLowerCase().contains("live")){
                playItem.setTrackUrl(String.format(ApiUrls.liveRadioUrl(),trackId));
            } else if(type.toLowerCase().contains("featured")){
                playItem.setTrackUrl(String.format(ApiUrls.featuredStationUrl(), trackId));
            }
        }
        playItem.setItemRealName("JalsaLinStation");
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }
}
