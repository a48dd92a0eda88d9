package album;

import java.util.Map;

/** A Qingting search hit that lists albums: its category id, title, cover and thumbs (small/medium/large). */
public class Source {
    public long id;
    public String title = "";
    public String picUrl = "";
    public Map thumbs;
}
