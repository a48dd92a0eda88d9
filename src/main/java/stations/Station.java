package stations;

/** A Qingting station as a search lists it: title and cover. */
public class Station {
    public String title = "";
    public String imageUrl = "";
}
