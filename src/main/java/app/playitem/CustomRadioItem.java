/*
 * Converts a custom-radio track record into an LPiHeartPlayItem. It copies the name, artist and
 * id, builds the track URL from the custom-radio template, and attaches the record itself as JSON.
 */
package app.playitem;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

public class CustomRadioItem {

    public String trackId = "";
    public String trackName = "";
    public String trackAlbum = "";
    public String trackSubtitle = "";
    public String trackTag = "";
    public String trackArtist = "";

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(trackName);
        playItem.setTrackArtist(trackArtist);
        playItem.setTrackId(trackId);
        // trackId is the only argument formatted into the ApiUrls.customRadioUrl() template.
        playItem.setTrackUrl(String.format(ApiUrls.customRadioUrl(), trackId));
        playItem.setItemRealName("CustomRadio");
        // trackAlbum, trackSubtitle and trackTag reach the play item only through this JSON.
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }
}
