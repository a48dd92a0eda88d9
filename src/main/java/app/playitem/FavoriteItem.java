/*
 * Models a saved favorite whose sourceType decides how it plays. LR entries become live radio on
 * libraryId, and CR entries become custom radio on the artist, song or mood id that searchType
 * names. getLookupId serves StationItemBase.isCurrentStation, and getSelectedId returns the id the
 * entry stands for.
 */
package app.playitem;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;

import api.ApiUrls;

public class FavoriteItem extends StationItemBase{
    public String libraryId = "";
    public String trackName = "";
    public String sourceType = "";

    public String searchType = "";
    public String artistId = "";
    public String songId = "";
    public String stationName = "";
    public String moodId = "";

    public String imageUrl = "";
    public String trackArtist = "";
    public boolean radioFlag = false;

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    protected String getLookupId() {
        // Both strings are upper-cased here and must be non-null. LR wins over CR. A CR entry
        // whose searchType has neither ARTIST nor TRACK, such as MOOD, returns null, so
        // isCurrentStation is false for it.
        if (sourceType.toUpperCase().contains("LR")) {
            return libraryId;
        } else if (sourceType.toUpperCase().contains("CR")) {
            if (searchType.toUpperCase().contains("ARTIST")) {
                return artistId;
            }
            if (searchType.toUpperCase().contains("TRACK")) {
                return songId;
            }
        }
        return null;
    }

    public LPPlayItem toPlayItem(){
        LPiHeartPlayItem playItem = new LPiHeartPlayItem();
        playItem.setTrackName(trackName);
        playItem.setTrackArtist(trackArtist);
        playItem.setTrackImage(imageUrl);
        playItem.setItemType(4);
        if(!TextUtils.isEmpty(sourceType)){
            // These checks are case-sensitive, unlike getLookupId: a sourceType of "lr" matches
            // there, but here it leaves the item with no id or URL.
            if(sourceType.contains("LR")){
                playItem.setRadio(true);
                playItem.setTrackId(libraryId);
                playItem.setTrackUrl(String.format(ApiUrls.liveRadioUrl(), libraryId));
            } else if(sourceType.contains("CR")){
                // In this branch the URL uses artistId whatever searchType is; for searchType
                // "mood" the id becomes moodId while the URL still carries artistId.
                playItem.setTrackUrl(String.format(ApiUrls.customRadioUrl(), artistId));
                if(searchType.toUpperCase().contains("ARTIST")){
                    playItem.setTrackId(artistId);
                }else if(searchType.toUpperCase().contains("TRACK")){
                    playItem.setTrackId(songId);
                }else if(searchType.toUpperCase().contains("MOOD")){
                    playItem.setTrackId(moodId);
                }
            }
        }
        playItem.setItemRealName("FavoriteItem");
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }

    /**
     * Returns libraryId unless sourceType contains CR and searchType names ARTIST, TRACK or MOOD;
     * for example, CR with "Track" gives songId.
     */
    public String getSelectedId(){
        if(!TextUtils.isEmpty(sourceType) && sourceType.contains("CR")){
            if(searchType.toUpperCase().contains("ARTIST")){
                return artistId;
            }else if(searchType.toUpperCase().contains("TRACK")){
                return songId;
            }else if(searchType.toUpperCase().contains("MOOD")){
                return moodId;
            }
        }
        return libraryId;
    }
}
