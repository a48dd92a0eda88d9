package signing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature of the audio service's open API: the parameters joined as "k=v&k=v" in the
 * map's order, Base64-encoded, HMAC-SHA1 signed with the app secret, then MD5 as lowercase hex.
 */
public final class SignatureUtils {

    private SignatureUtils() {
    }

    /** The signature of params (pass a sorted map); "" when signing fails. */
    public static String buildSignature(String secret, Map params) {
        StringBuilder sb = new StringBuilder();
        for (Object o : params.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] encoded = Base64.encode(sb.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = MessageDigest.getInstance("MD5").digest(mac.doFinal(encoded));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
