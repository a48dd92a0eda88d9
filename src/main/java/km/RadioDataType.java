package km;

/** The kind of a radio.net item (RadioItem.dataType) and of the lists the pages request. */
public final class RadioDataType {
    public static final String STATION = "station";
    public static final String STATIONS = STATION;
    public static final String RadioDataTypePlaylists = STATION;
    public static final String TYPE_STREAM = STATION;
    public static final String PODCAST = "podcast";
    public static final String RadioDataTypePodcasts = PODCAST;
    public static final String FAVORITE_PODCASTS = PODCAST;
    public static final String EPISODE = "episode";
    public static final String PODCAST_EPISODE = EPISODE;
    public static final String TYPE_EPISODE = EPISODE;
    /** A station played from its stream address as it is, without the stream title. */
    public static final String LOCAL_RADIO = "direct";
    public static final String TYPE_DIRECT = LOCAL_RADIO;

    private RadioDataType() {
    }
}
