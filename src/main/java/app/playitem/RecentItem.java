/*
 * Models a recently played entry. getLookupId picks the id that StationItemBase.isCurrentStation
 * compares, and toPlayItem builds an LPiHeartPlayItem as live or custom radio.
 */
package app.playitem;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

public class RecentItem extends StationItemBase{
    public String libraryId = "";
    public String trackName = "";
    public String sourceType = "";
    public String stationId = "";
    public String searchType = "";
    public String imageUrl = "";
    public String trackArtist = "";
    public String genre = "";
    public boolean pinned = false;

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    protected String getLookupId() {
        // Decided by sourceType, which is upper-cased and must be non-null: "live" gives
        // libraryId, and any other value gives stationId.
        if (sourceType.toUpperCase().contains("LIVE")) {
            return libraryId;
        } else {
            return stationId;
        }
    }

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(trackName);
        playItem.setTrackArtist(trackArtist);
        playItem.setTrackImage(imageUrl);
        // The play type comes from searchType, not sourceType, and the match is case-sensitive. LR
        // plays libraryId as live radio, CR plays stationId as custom radio, and anything else
        // sets no id or URL.
        if(!TextUtils.isEmpty(searchType)){
            if(searchType.contains("LR")){
                playItem.setRadio(true);
                playItem.setTrackId(libraryId);
                playItem.setTrackUrl(String.format(ApiUrls.liveRadioUrl(), libraryId));
            } else if(searchType.contains("CR")){
                playItem.setTrackId(stationId);
                playItem.setTrackUrl(String.format(ApiUrls.customRadioUrl(), stationId));
            }
        }
        playItem.setItemRealName("RecentItem");
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }
}
