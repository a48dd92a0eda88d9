/*
 * Converts a recommendation entry into an LPiHeartPlayItem whose stream kind comes from type:
 * artist entries play as custom radio and live entries as live radio, both keyed by trackId.
 */
package app.playitem;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

import java.util.Map;

public class ForYouItem {
    public String trackId = "";
    public String trackName = "";
    public String artistName = "";
    public String type = "";
    public String album = "";
    public String imageUrl = "";
    /**
     * Raw map, null by default; it travels only in the JSON attached below.
     */
    public Map extras = null;
    public String description = "";
    public String playerInfo = "";

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(trackName);
        playItem.setTrackArtist(artistName);
        playItem.setTrackId(trackId);
        playItem.setTrackImage(imageUrl);

        // type is upper-cased, so "artist" and "Live" both match; ARTIST is tested first, and any
        // other type leaves the track URL unset.
        if(!TextUtils.isEmpty(type)){
            if(type.toUpperCase().contains("ARTIST")){
                playItem.setTrackUrl(String.format(ApiUrls.customRadioUrl(), trackId));
            } else if(type.toUpperCase().contains("LIVE")){
                playItem.setRadio(true);
                playItem.setTrackUrl(String.format(ApiUrls.liveRadioUrl(), trackId));
            }
        }
        playItem.setItemRealName("ForYouItem");
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }
}
