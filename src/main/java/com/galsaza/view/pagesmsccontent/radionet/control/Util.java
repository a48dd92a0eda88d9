/*
 * Static helpers around per-app SharedPreferences and the RadioNet account. Small getters and
 * setters persist device toggles (LED, touch control and volume indicator light, each defaulting
 * to on), a JSON list of open network streams, default preferences, and the RadioNet state and
 * credentials in the "radionetconfig" file. login and logout post forms to the RadioNet partner
 * API. On success they update the stored state and broadcast a Message through RadioNetMessenger:
 * what 1 carries login details, and what 2 marks logout. A shared LocationListener keeps the last
 * location fix in lastLocation.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.OpenNetWorkStream;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.HttpClient2;
import app.net.retry.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import radio.RadioAccountState;

public abstract class Util {
    private static final String LED_STATUS = "LED_STATUS";
    private static final String LEDSTATUS = "LEDSTATUS";
    private static final String OPEN_NETWORKS_STREAM = "OPEN_NETWORKS_STREAM";
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Written by LOCATION_LISTENER on each fix. It stays null until the first fix, and a disabled
     * provider does not clear it.
     */
    static Location lastLocation = null;
    public static final LocationListener LOCATION_LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Util.lastLocation = location;
            Util.logLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only logs a null location; lastLocation keeps its previous value.
            Util.logLocation(null);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public static boolean isLedStatusOn(Context context) {
        // A missing key defaults to true, so LED status reads as on until it is explicitly set.
        return context.getSharedPreferences(LED_STATUS, Context.MODE_PRIVATE).getBoolean(LEDSTATUS, true);
    }

    public static List getOpenNetworks(Context context) {
        // Reads the list that saveOpenNetworks stores under key "data", deserialised as
        // OpenNetWorkStream elements. When nothing has been saved, the empty default string is
        // handed to the JSON helper.
        return (List) JsonUtils.fromJsonType(context.getSharedPreferences(OPEN_NETWORKS_STREAM, Context.MODE_PRIVATE).getString("data", ""), new TypeToken<List<OpenNetWorkStream>>() {
        });
    }

    public static boolean isTouchControlOn(Context context) {
        return context.getSharedPreferences("Touch_Control", Context.MODE_PRIVATE).getBoolean("TouchControlsStatus", true);
    }

    public static boolean isVolumeIndicatorLightOn(Context context) {
        return context.getSharedPreferences("Volume_Indicator_Light", Context.MODE_PRIVATE).getBoolean("VolumeIndicatorLight", true);
    }

    public static void setLedStatus(Context context, boolean isLedOn) {
        SharedPreferences mPreference = context.getSharedPreferences(LED_STATUS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putBoolean(LEDSTATUS, isLedOn);
        // apply writes asynchronously, unlike the commit used for open networks and the RadioNet
        // settings.
        editor.apply();
    }

    public static void saveOpenNetworks(Context context, List openNetworks) {
        SharedPreferences mPreference = context.getSharedPreferences(OPEN_NETWORKS_STREAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString("data", GsonUtil.toJson3(openNetworks));
        // commit writes synchronously, so the list is stored by the time this returns.
        editor.commit();
    }

    /**
     * Stores isLedOn as the touch-control flag that isTouchControlOn reads.
     */
    public static void setTouchControlStatus(Context context, boolean isLedOn) {
        SharedPreferences mPreference = context.getSharedPreferences("Touch_Control", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putBoolean("TouchControlsStatus", isLedOn);
        editor.apply();
    }

    public static void setVolumeIndicatorLight(Context context, boolean isLedOn) {
        SharedPreferences mPreference = context.getSharedPreferences("Volume_Indicator_Light", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putBoolean("VolumeIndicatorLight", isLedOn);
        editor.apply();
    }

    public static String getRadioNetState(Context context) {
        // An unset state reads as "logout", the same value logout writes.
        return context.getSharedPreferences("radionetconfig", Context.MODE_PRIVATE).getString("state", "logout");
    }

    public static String getDefaultPreference(String preferencePrefix) {
        // Reads the app-wide default preferences through WAApplication.instance, so no Context
        // argument is needed. A missing key gives an empty string.
        return PreferenceManager.getDefaultSharedPreferences(WAApplication.instance).getString(preferencePrefix, "");
    }

    /**
     * Returns a new map with keys "username" and "password", each an empty string when not saved.
     * playItem reads "username" from it.
     */
    public static HashMap getRadioNetCredentials(Context context) {
        SharedPreferences mRadioNetConfig = context.getSharedPreferences("radionetconfig", Context.MODE_PRIVATE);
        String username = mRadioNetConfig.getString("username", "");
        String password = mRadioNetConfig.getString("password", "");
        HashMap credentials = new HashMap();
        credentials.put("username", username);
        credentials.put("password", password);
        return credentials;
    }

    public static void login(final Context context, final String username, final String password) {
        String url = String.format("https://%s/info/partner_v3/user/login", RadioNetApi.apiHost);
        // The login fields go as form parameters built with the HttpHeader name/value type; only
        // Accept-Language is sent as an actual header.
        List params = new ArrayList<HttpApiBase.HttpHeader>() {
            {
                add(new HttpApiBase.HttpHeader("login", username));
                add(new HttpApiBase.HttpHeader("password", password));
                add(new HttpApiBase.HttpHeader("apikey", RadioNetApi.apiKey));
            }
        };
        List headers = new ArrayList<HttpApiBase.HttpHeader>() {
            {
                add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
            }
        };
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                // Errors are only printed; stored state and credentials stay as they were, and no
                // message is broadcast.
                e.printStackTrace();
            }

            @Override
            public void onSuccess(Object rsp) {
                // A null response changes nothing and broadcasts nothing.
                if (rsp == null) {
                    return;
                }
                ApiResponse respData = (ApiResponse) rsp;
                Message msgLoginSuccess = new Message();
                // what 1 marks login; the map gives observers the login name, password and new
                // state.
                msgLoginSuccess.what = 1;
                HashMap<String, String> msgObj = new HashMap<>();
                msgObj.put("login", username);
                msgObj.put("pass", password);
                msgObj.put("state", RadioAccountState.STATE_LOGIN);
                msgLoginSuccess.obj = msgObj;
                // notifyObservers runs synchronously before the credentials and state are saved,
                // so an observer that reads preferences during notification still sees the old
                // values.
                RadioNetMessenger.getInstance().dispatchMessage(msgLoginSuccess);
                Util.saveRadioNetCredentials(context, username, password);
                Util.setRadioNetState(context, RadioAccountState.STATE_LOGIN);
            }
        };
        HttpClient2.getInstance().postFormWithHeadersCallback(url, callback, headers, params);
    }

    public static void logout(final Context context) {
        String url = String.format("https://%s/info/partner_v3/user/logout", RadioNetApi.apiHost);
        List params = new ArrayList<HttpApiBase.HttpHeader>() {
            {
                add(new HttpApiBase.HttpHeader("apikey", RadioNetApi.apiKey));
            }
        };
        List headers = new ArrayList<HttpApiBase.HttpHeader>() {
            {
                add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
            }
        };
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                // A failed logout request still marks the account as logged out locally but
                // broadcasts nothing.
                Util.setRadioNetState(context, "logout");
            }

            @Override
            public void onSuccess(Object rsp) {
                if (rsp == null) {
                    return;
                }
                ApiResponse respData = (ApiResponse) rsp;
                // Saved credentials are left in place; only the state changes.
                Util.setRadioNetState(context, "logout");
                Message msgLogoutSuccess = new Message();
                // what 2 marks logout and carries no payload.
                msgLogoutSuccess.what = 2;
                RadioNetMessenger.getInstance().dispatchMessage(msgLogoutSuccess);
            }
        };
        HttpClient2.getInstance().postFormWithHeadersCallback(url, callback, headers, params);
    }

    public static void setRadioNetState(Context context, String state) {
        SharedPreferences mRadioNetConfig = context.getSharedPreferences("radionetconfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mRadioNetConfig.edit();
        editor.putString("state", state);
        // commit stores the state before returning, so a getRadioNetState call right after sees
        // the new value.
        editor.commit();
    }

    public static void saveRadioNetCredentials(Context context, String username, String password) {
        SharedPreferences mRadioNetConfig = context.getSharedPreferences("radionetconfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mRadioNetConfig.edit();
        editor.putString("username", username);
        editor.putString("password", password);
        editor.commit();
    }

    public static void setDefaultPreference(String preferencePrefix, String preferenceValue) {
        SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(WAApplication.instance);
        // Written with commit, which blocks until the value is stored.
        defaultSp.edit().putString(preferencePrefix, preferenceValue).commit();
    }

    // Reads the coordinates without using them and hands the location back.
    private static Location logLocation(Location location) {
        if (location != null) {
            location.getLatitude();
            location.getLongitude();
        }
        return location;
    }
}
