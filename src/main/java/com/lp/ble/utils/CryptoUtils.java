package com.lp.ble.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Hex forms of BLE payloads, and the AES form of the SSID and password sent to the device. */
public abstract class CryptoUtils {

    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String IV = "0000000000000000";

    public static String toHexString(byte[] bytes) {
        String hex = BleUtils.bytesToHex(bytes);
        return hex == null ? "" : hex.toUpperCase();
    }

    public static String toHex(byte[] bytes) {
        return toHexString(bytes);
    }

    public static String encode(byte[] bytes) {
        return toHexString(bytes);
    }

    /** Same cipher as AesUtil (AES/CBC, zero-padded to 16 bytes, Base64 without line breaks). */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return AesUtil.encrypt(text, "utf-8", KEY, IV).replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    /** Reverses encrypt; text that is not in that form comes back unchanged. */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(new byte[16]));
            byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            int length = plain.length;
            while (length > 0 && plain[length - 1] == 0) {
                length--;
            }
            return new String(plain, 0, length, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }
}
