package com.galsaza.action.lpmsdblib.bean.jalsalin;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;


/**
 * A jalsaLin (radio) play item. Like the other source items it keeps the service's own item as
 * JSON in realItemJson, with that item's simple class name in itemRealName; radio marks a live
 * station rather than an on-demand track.
 */
public class LPiHeartPlayItem extends LPPlayItem {
    private String realItemJson;
    private String itemRealName;
    private boolean radio;

    public String getRealItemJson() {
        return realItemJson;
    }

    public void setRealItemJson(String realItemJson) {
        this.realItemJson = realItemJson;
    }

    public String getItemRealName() {
        return itemRealName;
    }

    public void setItemRealName(String itemRealName) {
        this.itemRealName = itemRealName;
    }

    public boolean isRadio() {
        return radio;
    }

    public void setRadio(boolean radio) {
        this.radio = radio;
    }

    /** The item this entry was made from (an app.playitem item), or null for an unknown kind. */
    public Object convertToRealItem() {
        String kind = realItemClassName();
        if (null == kind) {
            return null;
        }
        try {
            return JsonUtils.fromJson(realItemJson, Class.forName("app.playitem." + kind));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private String realItemClassName() {
        if (null == itemRealName) {
            return null;
        }
        switch (itemRealName) {
            case "CustomRadio":
                return "CustomRadioItem";
            case "Episode":
                return "EpisodeItem";
            case "JalsaLinStation":
                return "IHeartStationItem";
            case "LiveRadio":
                return "LiveRadioItem";
            case "FavoriteItem":
            case "ForYouItem":
            case "RecentItem":
            case "SearchArtistItem":
            case "SearchPodcastItem":
            case "SearchSongItem":
            case "SearchStationItem":
                return itemRealName;
            default:
                return null;
        }
    }
}
