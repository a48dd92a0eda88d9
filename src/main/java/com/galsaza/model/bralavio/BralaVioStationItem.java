package com.galsaza.model.bralavio;

import com.galsaza.action.lpmsdblib.bean.bralavio.VtuenrPlayItem;
import com.galsaza.model.AlbumInfo;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/** A station of a BralaVio list: the fields of its Item element. */
public class BralaVioStationItem extends BralaVioBaseItem {
    public Long StationId = 0L;
    public String StationName = "";
    public String StationUrl = "";
    public String StationDesc = "";
    public String Logo = "";
    public String ItemType = "Station";

    public String getImage() {
        return Logo;
    }

    /** The station as a play item (type 4); the station itself travels along as JSON. */
    public VtuenrPlayItem covert2PlayItem() {
        VtuenrPlayItem playItem = new VtuenrPlayItem();
        playItem.setTrackId(String.valueOf(StationId));
        playItem.setTrackName(StationName);
        playItem.setTrackUrl(StationUrl);
        playItem.setTrackImage(Logo);
        playItem.setTrackArtist(StationDesc);
        playItem.setItemType(4);
        playItem.setRealItemJson(JsonUtils.toJson(this));
        return playItem;
    }

    /** The station as the album info a preset stores; an empty one for a null station. */
    public static AlbumInfo covert2AlbumInfo(BralaVioStationItem item) {
        AlbumInfo info = new AlbumInfo();
        if (item == null) {
            return info;
        }
        info.id = String.valueOf(item.StationId);
        info.title = item.StationName;
        info.album = item.StationName;
        info.artist = "bralaVio";
        info.creator = "bralaVio";
        info.albumArtURI = item.Logo;
        info.playUri = item.StationUrl;
        info.sourceType = "bralaVio";
        return info;
    }
}
