package stations;

/** A Qingting radio station whose programs are listed by its id; displayName is the name shown for its tracks. */
public class RadioStation extends Station {
    public long id;
    public String displayName = "";
}
