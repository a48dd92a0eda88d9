package com.galsaza.model.deezer;

import com.galsaza.action.lpmsdblib.bean.deezer.DeezerPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One entry of the speaker's Deezer browse API (a track, album, artist, playlist, folder or
 * action): its JSON fields as the API names them. content holds a folder's entries and paging.
 */
public class DeezerEntry implements Serializable {
    public String id = "";
    public String title = "";
    public String description = "";
    public String url = "";
    public int duration = 0;
    public int tracks = 0;
    public DeezerEntry artist;
    public DeezerEntry album;
    public List<Map<String, String>> images;
    public Object streams;
    public DeezerContent content;
    public List<DeezerEntry> actions;
    public List<DeezerEntry> fields;
    public List<Option> options;

    /** The URL of the last (largest) image; "" when there is none. */
    public static String getImageUrl(List<Map<String, String>> images) {
        if (images == null || images.isEmpty()) return "";
        Map<String, String> image = images.get(images.size() - 1);
        String url = image == null ? null : image.get("url");
        return url == null ? "" : url;
    }

    /** This entry as a play item of the given step type, the entry itself kept in it as JSON. */
    public DeezerPlayItem covert2DeezerPlayItem(int stepType) {
        DeezerPlayItem item = new DeezerPlayItem();
        item.setTrackId(url);
        item.setTrackName(title);
        item.setTrackUrl(url);
        item.setTrackImage(getImageUrl(images));
        item.setTrackArtist(artist != null ? artist.title : "");
        item.setAlbumName(album != null ? album.title : "");
        item.setTrackDuration(duration);
        item.setStepType(stepType);
        item.setRealItemJson(JsonUtils.toJson(this));
        return item;
    }
}
