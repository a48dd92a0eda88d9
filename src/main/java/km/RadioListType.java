package km;

/** The lists of a station family: its other stations, or its podcasts. */
public final class RadioListType {
    public static final String RadioListTypeFamilyList = "station";
    public static final String RadioListTypePodcasts = "podcast";

    private RadioListType() {
    }
}
