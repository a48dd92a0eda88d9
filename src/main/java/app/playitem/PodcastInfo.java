package app.playitem;

/** A podcast show opened from the station pages: its id, title and cover. */
public class PodcastInfo {

    public String id = "";
    public String title = "";
    public String imageUrl = "";
}
