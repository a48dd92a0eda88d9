/*
 * Keeps Pandora credentials in static fields and persists them as one delimited string in shared
 * preferences; saveLoginInfo updates both, while getLoginInfo reads the stored copy and logout
 * clears only the in-memory fields.
 */
package com.galsaza.action.pandora;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraLoginSessions implements Serializable {
    public static String Name = "";
    public static String Pwd = "";
    public static String Proxy = "";

    public static String[] getLoginInfo() {
        return PandoraPrefs.loadLoginInfo();
    }

    public static String[] getLoginProxyInfo() {
        return getLoginProxyInfo(Proxy);
    }

    /**
     * Both name and password must contain a non-whitespace character; the proxy is not checked.
     */
    public static boolean isLoginOK() {
        if (Name != null && Name.trim().length() > 0 && Pwd != null && Pwd.trim().length() > 0)
            return true;
        else
            return false;
    }

    public static void logout() {
        Name = "";
        Pwd = "";
        Proxy = "";
    }

    public static void saveLoginInfo(SourceItemPandora p) {
        saveLoginInfo(p.Login_username, p.Login_password, p.Http_proxy);
    }

    public static void saveLoginInfo(String name, String pwd, String proxy) {
        Name = name;
        Pwd = pwd;
        Proxy = proxy;
        PandoraPrefs.saveLoginInfo2(name, pwd, proxy);
    }

    /**
     *
     * @param Proxy ip:port
     * @return ip,port
     */
    public static String[] getLoginProxyInfo(String Proxy) {
        if (Proxy == null || !Proxy.contains(":"))
            return new String[] { "", "" };

        // Splits at the last colon, so "host:8080" gives {"host", "8080"} and "a:b:80" gives
        // {"a:b", "80"}.
        String ip = Proxy.substring(0, Proxy.lastIndexOf(":"));
        String port = Proxy.substring(Proxy.lastIndexOf(":") + 1);
        return new String[] { ip, port };
    }

    private static abstract class PandoraPrefs {
        static final SharedPreferences prefs = WAApplication.instance.getSharedPreferences("pandora_shared", Context.MODE_PRIVATE);

        public static String[] loadLoginInfo() {
            // The marker string serves as both the preference key and the separator between name,
            // password and proxy.
            String str = prefs.getString("#EXT_ASSERT#", null);
            if (str == null) {
                return new String[] { "", "", "" };
            }

            // String.split drops trailing empty parts, so an empty proxy yields a two-element
            // array, and an empty password and proxy yield one element.
            String array[] = str.split("#EXT_ASSERT#");

            return array;
        }

        public static void saveLoginInfo2(String name, String pwd, String proxy) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("#EXT_ASSERT#", name + "#EXT_ASSERT#" + pwd + "#EXT_ASSERT#" + proxy);
            // commit writes synchronously on the calling thread.
            edit.commit();
        }
    }
}
