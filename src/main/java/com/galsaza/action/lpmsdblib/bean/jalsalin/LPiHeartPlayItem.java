/*
 * Wraps a radio-service item as a play item and keeps that item as JSON text together with a name,
 * so that convertToRealItem can later rebuild the exact service class. radio is a separate flag
 * carried alongside; nothing in this class sets or reads it except its own accessors.
 */
package com.galsaza.action.lpmsdblib.bean.jalsalin;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import app.playitem.CustomRadioItem;
import app.playitem.EpisodeItem;
import app.playitem.FavoriteItem;
import app.playitem.ForYouItem;
import app.playitem.IHeartStationItem;
import app.playitem.LiveRadioItem;
import app.playitem.RecentItem;
import app.playitem.SearchArtistItem;
import app.playitem.SearchPodcastItem;
import app.playitem.SearchSongItem;
import app.playitem.SearchStationItem;


/**
 * A jalsaLin (radio) play item. Like the other source items it keeps the service's own item as
 * JSON in realItemJson, with that item's simple class name in itemRealName; radio marks a live
 * station rather than an on-demand track.
 */
public class LPiHeartPlayItem extends LPPlayItem {
    private String realItemJson;
    /**
     * itemRealName chooses the class that convertToRealItem parses into, so it must match one of
     * the case strings below exactly, including letter case.
     */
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

    /** The service item back from realItemJson, by the name its toPlayItem stored; null for another name. */
    public Object convertToRealItem() {
        // Both fields are needed: without the name the target class is unknown, and without the
        // JSON there is nothing to parse, so a missing value in either gives null.
        if (itemRealName == null || realItemJson == null) {
            return null;
        }
        // Each name maps to exactly one class, and the match is exact and case-sensitive, so
        // "episode" or "EpisodeItem" matches no case. The result is returned as Object, so callers
        // must test its type before they use it.
        switch (itemRealName) {
            case "CustomRadio":
                return JsonUtils.fromJson(realItemJson, CustomRadioItem.class);
            case "Episode":
                return JsonUtils.fromJson(realItemJson, EpisodeItem.class);
            case "FavoriteItem":
                return JsonUtils.fromJson(realItemJson, FavoriteItem.class);
            case "ForYouItem":
                return JsonUtils.fromJson(realItemJson, ForYouItem.class);
            // The name "JalsaLinStation" parses into IHeartStationItem, so the string and the
            // class name differ here; change both together if either changes.
            case "JalsaLinStation":
                return JsonUtils.fromJson(realItemJson, IHeartStationItem.class);
            case "LiveRadio":
                return JsonUtils.fromJson(realItemJson, LiveRadioItem.class);
            case "RecentItem":
                return JsonUtils.fromJson(realItemJson, RecentItem.class);
            case "SearchArtistItem":
                return JsonUtils.fromJson(realItemJson, SearchArtistItem.class);
            case "SearchPodcastItem":
                return JsonUtils.fromJson(realItemJson, SearchPodcastItem.class);
            case "SearchSongItem":
                return JsonUtils.fromJson(realItemJson, SearchSongItem.class);
            case "SearchStationItem":
                return JsonUtils.fromJson(realItemJson, SearchStationItem.class);
            // An unknown name returns null rather than throwing, the same result as a missing
            // field.
            default:
                return null;
        }
    }
}
