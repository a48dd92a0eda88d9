/*
 * Converts an episode record into an LPiHeartPlayItem with name, artist, artist id and track id, a
 * URL from the episode template, the tag "Episode", and the record as JSON.
 */
package app.playitem;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

public class EpisodeItem {

    public String trackId = "";
    public String artistId = "";
    public String trackArtist = "";
    public String trackName = "";
    public String trackAlbum = "";
    public int duration = 0;
    public String description = "";

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(trackName);
        playItem.setTrackArtist(trackArtist);
        playItem.setArtistId(artistId);
        playItem.setTrackId(trackId);
        playItem.setTrackUrl(String.format(ApiUrls.episodeUrl(), trackId));
        playItem.setItemRealName("Episode");
        // duration, description and trackAlbum are not set on the play item; they survive only in
        // this JSON.
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }

}
