/*
 * Computes the sig value for QQ FM requests. generateSignature sorts the parameters by key, joins
 * them as key=value pairs, URL-encodes the method and that string into a GET base string, takes an
 * HMAC-SHA1 keyed with a fixed string ending in &, and returns the Base64 result URL-encoded. The
 * single instance is created lazily by getInstance.
 */
package app.lanbetro;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.EncryptUtils;
import logging.Logger2;

public class QqfmUtil {

    private static QqfmUtil instance;
    String tag = "qqfm";

    public String token = "";

    private QqfmUtil() {
    }

    public static String urlEncode(String str) {
        String result = "";

        try {
            result = java.net.URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static QqfmUtil getInstance() {
        if(instance == null) {
            instance = new QqfmUtil();
        }

        return instance;
    }

    /**
     * TreeMap orders String keys naturally, so the signature does not depend on the caller's map
     * order; a null map gives an empty one.
     */
    private Map sortParams(Map map) {
        TreeMap sortedMap = new TreeMap();
        if(map != null && map.size() > 0) {
            sortedMap.putAll(map);
        }

        return sortedMap;
    }

    public String generateSignature(String method, Map params) {
        Map sortedParams = this.sortParams(params);
        StringBuffer sb = new StringBuffer();

        Entry entry;
        for(Iterator encodedStr = sortedParams.entrySet().iterator(); encodedStr.hasNext(); sb.append("&")) {
            entry = (Entry)encodedStr.next();
            sb.append((String)entry.getKey());
            sb.append("=");
            sb.append((String)entry.getValue());
        }

        // With no parameters nothing was appended, so the string stays empty instead of throwing.
        if(sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // For example, method /v1/x with a=1 gives GET&%2Fv1%2Fx&a%3D1.
        String sourceStr = String.format("GET&%s&%s", new Object[]{urlEncode(method), urlEncode(sb.toString())});
        Logger2.log(this.tag, "QQFMUtil --> generateSigature(): sourceStr " + sourceStr);
        String sig = null;

        try {
            byte[] signed = EncryptUtils.encryptHmacSHA1(sourceStr.getBytes(), "YOUR_QQFM_APP_SECRET&".getBytes());
            sig = EncodeUtils.base64Encode2String(signed);
            // Base64 can contain +, / and =, which are encoded so they survive in the query; if
            // signing throws, sig stays null and the URL ends in sig=null.
            sig = urlEncode(sig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger2.log(this.tag, "QQFMUtil --> generateSigature(): sig " + sig);
        return sig;
    }
}
