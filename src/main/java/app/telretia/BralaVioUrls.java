/*
 * Builds the service's request URLs. Each endpoint exists on a main host and a backup host, and
 * the boolean argument picks the backup. Most results are String.format patterns whose slots
 * callers fill in order: the favorite patterns take the token and then a station id, the login
 * pattern takes only the token, and the search pattern takes the keyword, the token, then the
 * first and last item numbers.
 */
package app.telretia;

import android.text.TextUtils;

public abstract class BralaVioUrls {

    private static String getMainHost() {
        return "https://uyesee.bralavio.com/setupapp/uyesee/asp/browsexml/";
    }

    private static String getBackupHost() {
        return "https://uyesee2.bralavio.com/setupapp/uyesee/asp/browsexml/";
    }

    public static String getAppKey() {
        return "YOUR_APP_KEY";
    }

    public static String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    public static boolean isFavoriteUrl(String hrefURL) {
        // A null or empty URL never matches; otherwise this is a plain substring test on the
        // endpoint name, as in isRecentUrl below.
        return !TextUtils.isEmpty(hrefURL) && hrefURL.contains("FavXML.asp?empty=");
    }

    public static boolean isRecentUrl(String hrefURL) {
        return !TextUtils.isEmpty(hrefURL) && hrefURL.contains("RecentXML.asp?empty=");
    }

    public static String getTokenUrl(boolean isBackup) {
        // Sent as is, with no format arguments; BralaVioService.getToken reads the reply.
        if (isBackup) {
            return getBackupHost() + "loginXML.asp?token=0";
        } else {
            return getMainHost() + "loginXML.asp?token=0";
        }
    }

    /**
     * getLoginUrl targets the backup host and getLoginUrlMain the main host; neither carries a mac
     * parameter.
     */
    public static String getLoginUrl() {
        return getBackupHost() + "loginXML.asp";
    }

    public static String getLoginUrlMain() {
        return getMainHost() + "loginXML.asp";
    }

    public static String getLoginMacUrl(boolean isBackup) {
        if (isBackup) {
            return getBackupHost() + "loginXML.asp?mac=%s&dlang=eng";
        } else {
            return getMainHost() + "loginXML.asp?mac=%s&dlang=eng";
        }
    }

    public static String getAddFavoriteUrl(boolean isBackup) {
        if (isBackup) {
            return getBackupHost() + "AddFav.asp?empty=&mac=%s&stationid=%s";
        } else {
            return getMainHost() + "AddFav.asp?empty=&mac=%s&stationid=%s";
        }
    }

    public static String getRemoveFavoriteUrl(boolean isBackup) {
        if (isBackup) {
            return getBackupHost() + "RemoveFavs.asp?empty=&mac=%s&ID=%s&ShowID=0&sFavName=My__Favorites&dlang=eng";
        } else {
            return getMainHost() + "RemoveFavs.asp?empty=&mac=%s&ID=%s&ShowID=0&sFavName=My__Favorites&dlang=eng";
        }
    }

    public static String getFavoritesUrl(boolean isBackup) {
        // Callers append sFavName and mac after empty=, so this is a prefix rather than a format
        // pattern.
        if (isBackup) {
            return getBackupHost() + "FavXML.asp?empty=";
        } else {
            return getMainHost() + "FavXML.asp?empty=";
        }
    }

    public static String getSearchUrl(boolean isBackup) {
        if (isBackup) {
            return getBackupHost() + "/Search.asp?sSearchtype=2&search=%s&mac=%s&dlang=eng&startitems=%d&enditems=%d&fver=3";
        } else {
            return getMainHost() + "/Search.asp?sSearchtype=2&search=%s&mac=%s&dlang=eng&startitems=%d&enditems=%d&fver=3";
        }
    }
}
