package constants;

/** Sort orders and query parts of the radio.net station and podcast lists. */
public final class NetConstants {
    public static final String SORT_MOST_HEARD = "RANK";
    public static final String MOST_HEARD = SORT_MOST_HEARD;
    public static final String PODCASTS = SORT_MOST_HEARD;
    public static final String SORT_ALPHABETICAL = "STATION_NAME";
    public static final String A_TO_Z = SORT_ALPHABETICAL;
    public static final String TYPE_ALPHA = SORT_ALPHABETICAL;
    public static final String LIST_TYPE_AZ = SORT_ALPHABETICAL;
    public static final String TYPE_COUNTRY = "COUNTRY";
    public static final String LIST_TYPE_COUNTRY = TYPE_COUNTRY;
    /** The sort order of search results. */
    public static final String searchParam = SORT_MOST_HEARD;

    private NetConstants() {
    }
}
