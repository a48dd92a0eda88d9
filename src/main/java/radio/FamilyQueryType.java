package radio;

/** What a station-family query returns. */
public final class FamilyQueryType {
    public static final String FAMILY = "podcast";

    private FamilyQueryType() {
    }
}
