package entity;

import com.galsaza.model.AlbumInfo;

import java.util.List;
import java.util.Map;
import media.MediaItem;

/** A live Qingting radio channel: category, frequency, listeners, thumbs (small/medium/large) and media ids. */
public class LiveChannel extends MediaItem {
    public long categoryId;
    public long linkId;
    public String freq = "";
    public long audienceCount;
    public Map thumbs;
    public List mediaIds;

    /** The live stream the device plays: its address (uniqueId), title, description and large thumb. */
    public static AlbumInfo toAlbumInfo(LiveChannel channel) {
        if (channel == null) {
            return null;
        }
        AlbumInfo info = new AlbumInfo();
        info.id = String.valueOf(channel.id);
        info.title = channel.title;
        info.subtitle = channel.description;
        info.albumArtURI = channel.thumbs == null ? "" : (String) channel.thumbs.get("large_thumb");
        info.playUri = channel.uniqueId;
        info.sourceType = channel.source;
        return info;
    }
}
