package model;

import java.util.List;
import java.util.Map;
import media.MediaItem;

/** An on-demand Qingting channel (a show): category, thumbs, latest program and program counts. */
public class Channel extends MediaItem {
    public long categoryId;
    public long linkId;
    public long autoPlay;
    public long recordEnabled;
    public String latestProgram = "";
    public long star;
    public Map thumbs;
    public List programCounts;
}
