package com.galsaza.action.lpmsdblib.bean.torraria;

import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tracks;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * A Torraria play item that keeps the service item it was made from as JSON (realItemJson) with
 * its simple class name (itemRealName), as VeltabexPlayItem does.
 */
public class TorrariaPlayItem extends LPPlayItem {
    private String itemRealName;
    private String realItemJson;

    public String getItemRealName() {
        return itemRealName;
    }

    public void setItemRealName(String itemRealName) {
        this.itemRealName = itemRealName;
    }

    public String getRealItemJson() {
        return realItemJson;
    }

    public void setRealItemJson(String realItemJson) {
        this.realItemJson = realItemJson;
    }

    /**
     * A play item for a Torraria object: its id and name, the item type (1 playlist or post, 2
     * album, 3 artist, 4 station, 5 track, 0 a member list) and the object itself as JSON.
     */
    public static TorrariaPlayItem of(Object item, String id, String name, int itemType) {
        TorrariaPlayItem playItem = new TorrariaPlayItem();
        playItem.setTrackId(id);
        playItem.setTrackName(name);
        playItem.setItemType(itemType);
        playItem.setItemRealName(item.getClass().getSimpleName());
        playItem.setRealItemJson(JsonUtils.toJson(item));
        return playItem;
    }

    /** The stored Album, Artist, Tracks, Playlists or Station; null for any other name. */
    public Object convertToRealItem() {
        if (itemRealName == null || realItemJson == null) {
            return null;
        }
        switch (itemRealName) {
            case "Album":
                return JsonUtils.fromJson(realItemJson, Album.class);
            case "Artist":
                return JsonUtils.fromJson(realItemJson, Artist.class);
            case "Tracks":
                return JsonUtils.fromJson(realItemJson, Tracks.class);
            case "Playlists":
                return JsonUtils.fromJson(realItemJson, Playlists.class);
            case "Station":
                return JsonUtils.fromJson(realItemJson, Station.class);
            default:
                return null;
        }
    }
}
