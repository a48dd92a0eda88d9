package media;

/** A Qingting FM item (album, program, live or on-demand channel): ids, texts and its unique media key. */
public class MediaItem {
    public long id;
    public String title = "";
    public String subtitle = "";
    public String summary = "";
    public String label = "";
    public String description = "";
    public String type = "";
    public String source = "";
    public String uniqueId = "";
    public String updateTime = "";
    public long chatGroupId;
    /** Cover and texts a page sets from the album, source or station the item was listed under. */
    public String picUrl = "";
    public String creator = "";
    public String album = "";
    public String artist = "";
}
