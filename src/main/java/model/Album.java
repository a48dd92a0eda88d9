package model;

import com.galsaza.model.AlbumInfo;

import java.util.List;
import media.MediaItem;

/** An on-demand Qingting program or album: its order, length, cover and streams (MediaBitrate). */
public class Album extends MediaItem {
    public long sequence;
    public long duration;
    public String thumb = "";
    public List bitrates;

    /** The track the device plays: the file URL (uniqueId), texts, the page's cover or else the own thumb. */
    public static AlbumInfo toAlbumInfo(Album item) {
        if (item == null) {
            return null;
        }
        AlbumInfo info = new AlbumInfo();
        info.id = String.valueOf(item.id);
        info.title = item.title;
        info.album = item.album;
        info.artist = item.artist;
        info.creator = item.creator;
        info.albumArtURI = item.picUrl == null || item.picUrl.isEmpty() ? item.thumb : item.picUrl;
        info.playUri = item.uniqueId;
        info.duration = item.duration * 1000L;
        info.sourceType = item.source;
        return info;
    }
}
