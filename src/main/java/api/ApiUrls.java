package api;

/**
 * Addresses of the internet-radio service (jalsaLin). The play formats take one id through
 * String.format and become the SearchUrl the speaker plays. The base is a setting: the account's
 * apiUrl replaces it once the speaker reports one.
 */
public final class ApiUrls {

    private static String baseUrl = "https://api.iheart.com";

    /** Set when the user logs out from the settings page, so the main page closes on return. */
    public static boolean logoutByUser = false;

    private ApiUrls() {
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        if (url != null && url.length() > 0) {
            baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
    }

    public static String liveRadioUrl() {
        return baseUrl + "/api/v2/content/liveStations/%s";
    }

    public static String customRadioUrl() {
        return baseUrl + "/api/v2/playlists/custom/ARTIST/%s";
    }

    public static String featuredStationUrl() {
        return baseUrl + "/api/v2/playlists/custom/FEATURED/%s";
    }

    public static String songUrl() {
        return baseUrl + "/api/v2/playlists/custom/TRACK/%s";
    }

    public static String episodeUrl() {
        return baseUrl + "/api/v3/podcast/episodes/%s";
    }

    public static String getLiveRadioUrl() {
        return liveRadioUrl();
    }

    public static String getLiveStationUrl() {
        return liveRadioUrl();
    }

    public static String getStationUrlFormat() {
        return liveRadioUrl();
    }

    public static String getLibraryUrl() {
        return liveRadioUrl();
    }

    public static String getCustomRadioUrl() {
        return customRadioUrl();
    }

    public static String artistRadioUrl() {
        return customRadioUrl();
    }

    public static String getStationUrl() {
        return customRadioUrl();
    }

    public static String getFeaturedStationUrl() {
        return featuredStationUrl();
    }

    public static String getTrackUrlFormat() {
        return episodeUrl();
    }
}
