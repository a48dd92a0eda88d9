/*
 * Singleton that signs request parameters. sign merges the caller's map over fixed base parameters
 * (app key, device id, client OS type, package id, access token) in a TreeMap, so keys are in
 * sorted order. It then passes that map with the app secret to SignatureUtils.buildSignature. The
 * instance is created on first getInstance call.
 */
package app.renvalio;

import com.galsaza.AudioPro.R;

import java.util.Map;
import java.util.TreeMap;

import signing.SignatureUtils;
import com.blankj.utilcode.util.DeviceUtils;
import v4.AppContext;

public class XmlyRequestSigner
{
    private static XmlyRequestSigner instance = null;

    public static XmlyRequestSigner getInstance()
    {
        if (instance == null)
        {
            instance = new XmlyRequestSigner();
        }
        return instance;
    }


    /**
     * The device id is fixed at construction; accessToken and userId start empty and are public
     * for callers to set, and only accessToken goes into the signed parameters.
     */
    public String deviceId;
    public String accessToken;
    public String userId;

    private XmlyRequestSigner()
    {
        deviceId = DeviceUtils.getUniqueDeviceId();
        accessToken = "";
        userId = "";
    }

    private Map buildParams(Map map)
    {
        Map map1 = new TreeMap();
        map1.put("app_key", getAppKey());
        map1.put("device_id", deviceId);
        map1.put("client_os_type", "2");
        map1.put("pack_id", "com.galsaza");
        map1.put("access_token", accessToken);
        // Caller entries are applied last, so a key such as access_token in the map replaces the
        // base value; a null or empty map signs just the base parameters.
        if (map != null && map.size() > 0)
        {
            map1.putAll(map);
        }
        return map1;
    }

    public String sign(Map map)
    {
        return SignatureUtils.buildSignature(getAppSecret(), buildParams(map));
    }

    /**
     * Key and secret are read from string resources on each call.
     */
    public String getAppKey()
    {
        return AppContext.getString(R.string.xmly_app_key);
    }

    public String getAppSecret()
    {
        return AppContext.getString(R.string.xmly_app_secret);
    }
}
