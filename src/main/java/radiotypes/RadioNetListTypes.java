package radiotypes;

/** The radio.net categories the pages list (the category names the API takes). */
public final class RadioNetListTypes {
    public static final String GENRES = "_genre";
    public static final String TOPICS = "_topic";
    public static final String COUNTRIES = "_country";
    public static final String LANGUAGES = "_language";
    public static final String CITIES = "_city";
    /** The worldwide city list, which is also offered grouped by country. */
    public static final String WORLD_CATEGORY = CITIES;
    public static final String WORLD_CODE = WORLD_CATEGORY;
    /** The category under which the countries of the worldwide list are asked for. */
    public static final String WORLD_QUERY_CATEGORY = COUNTRIES;
    public static final String WORLD_COUNTRY_CODE = WORLD_QUERY_CATEGORY;

    private RadioNetListTypes() {
    }
}
