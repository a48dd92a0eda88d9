package model;

import java.util.List;
import media.MediaItem;

/** An on-demand Qingting program or album: its order, length, cover and streams (MediaBitrate). */
public class Album extends MediaItem {
    public long sequence;
    public long duration;
    public String thumb = "";
    public List bitrates;
}
