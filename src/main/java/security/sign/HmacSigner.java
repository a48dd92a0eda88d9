/*
 * Computes HMAC-SHA1 digests with the platform Mac class and renders them as lowercase hex; the
 * string entry point turns both inputs into bytes, signs them and hex-encodes the result.
 */
package security.sign;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class HmacSigner {


    private static final char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    public static String toHex(byte[] bytes) {
        // Two hex characters per byte, so a 20-byte SHA-1 MAC gives 40 characters.
        char[] chars = new char[bytes.length << 1];
        int i = 0;
        for (byte aByte : bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, which maps to "ff"
            // instead of a negative array index.
            int b = aByte & 0xFF;
            chars[i++] = HEX_CHARS[b >>> 4];
            chars[i++] = HEX_CHARS[b & 0x0F];
        }

        return new String(chars);
    }

    public static byte[] hmacSha1(byte[] value, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        // A null value or key gives null rather than reaching the key spec.
        if (value == null || key == null) {
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        byte[] result = mac.doFinal(value);
        return result;
    }


    public static String hmacSha1Hex(String value, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        if (value == null || key == null) {
            return null;
        }
        // getBytes uses the platform default charset, so non-ASCII text can give different bytes,
        // and so a different signature, where that charset differs.
        return hmacSha1ToHex(value.getBytes(), key.getBytes());
    }


    public static String hmacSha1ToHex(byte[] value, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] macData = hmacSha1(value, key);
        String resultHex = toHex(macData);
        return resultHex;
    }


}
