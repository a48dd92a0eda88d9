package entity;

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
}
