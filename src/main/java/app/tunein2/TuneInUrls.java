/*
 * Builds TuneIn web and API URLs whose query carries the partner id, serial, a latitude and
 * longitude pair and version 2.0. Partner id and serial come from SessionHelper's current user
 * info, and location comes from LocationHelper at call time. When location is absent or switched
 * off, the latlon value is just a comma.
 */
package app.tunein2;

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.linkplaytuneinsdk.bean.TuneInUserInfo;

import session.SessionHelper;

public abstract class TuneInUrls {

    private static String authorizeUrlFormat = "https://tunein.com/authorize/?response_type=code&partnerid=%s&serial=%s&redirect_uri=%s&state=%s&version=%s";

    public static String upsellUrl = "https://tunein.com/premium/upsell/customupsell/?upsellscreen.override.ispartnerupsell=true&redirectURI=://exampleapp&source=ExampleBrand";

    public static String getRootCategoriesUrl() {
        return "https://api.radiotime.com/categories/root?" + buildQueryString(true);
    }

    public static String getHomeCategoriesUrl(){
        return "https://api.radiotime.com/categories/home?" + buildQueryString(true);
    }

    public static String getFollowsUrl() {
        return "https://api.radiotime.com/profiles/me/follows?" + buildQueryString(true);
    }

    /**
     * The values go into the format as they are, with no URL encoding applied here.
     */
    public static String getAuthorizeUrl() {
        TuneInUserInfo userInfo = SessionHelper.getUserInfo();

        return String.format(authorizeUrlFormat,
                SessionHelper.getPartnerId(userInfo),
                SessionHelper.getSerial(userInfo),
                LPMSTuneInManager.getInstance().getRedirectUri(userInfo),
                SessionHelper.getState(),
                "2.0");
    }

    /**
     * With false, or no stored location, latlon is ",". For example partnerId p, latitude 1.5,
     * longitude 2.5 and serial s give partnerId=p&latlon=1.5,2.5&version=2.0&serial=s.
     */
    public static String buildQueryString(boolean contain_location) {
        String latitude = "";
        String longitude = "";

        if (contain_location) {
            // Can schedule a location request as a side effect when no latitude is stored yet.
            latitude = LocationHelper.getInstance().getLatitude();
            longitude = LocationHelper.getInstance().getLongitude();
        }

        TuneInUserInfo userInfo = SessionHelper.getUserInfo();

        return String.format("partnerId=%s&latlon=%s,%s&version=%s&serial=%s",
                SessionHelper.getPartnerId(userInfo),
                latitude,
                longitude,
                "2.0",
                SessionHelper.getSerial(userInfo));
    }
}
