package com.zentalia.lpmdpkit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Toasts shown on the main thread, and the small text helpers the music services share: login
 * input trimming, and the encryption of stored credentials (AES under a key made from the device
 * uuid and the caller's key) and of service requests (Blowfish, hex).
 */
public abstract class ToastUtils2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) return;
        final Context app = context != null ? context.getApplicationContext() : Utils.getApp();
        MAIN.post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
    }

    public static void show(String msg) {
        show(null, msg);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void shortToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showErrorToast(Context context, String msg) {
        show(context, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        LogUtils.log(tag, msg);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNumber(String s) {
        return !TextUtils.isEmpty(s) && s.matches("-?\\d+");
    }

    /** The format with the value put in its %s, or the two joined when it has none. */
    public static String getText(String format, String value, Context context) {
        if (format == null) return value;
        return format.contains("%s") ? String.format(Locale.getDefault(), format, value) : format + value;
    }

    /** The app's name as the launcher shows it; null without a context. */
    public static String getProductName(Context context) {
        return context == null ? null : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Login input with the surrounding blanks removed; "" for null. */
    public static String formatLoginData(String s) {
        return s == null ? "" : s.trim();
    }

    public static String encrypt(String uuid, String text, String key) {
        return aes(Cipher.ENCRYPT_MODE, uuid + key, text);
    }

    public static String decrypt(String uuid, String text, String key) {
        return aes(Cipher.DECRYPT_MODE, uuid + key, text);
    }

    public static String decrypt(String uuid, String text, Context context) {
        return decrypt(uuid, text, context.getPackageName());
    }

    public static String decrypt(String key, String text) {
        return aes(Cipher.DECRYPT_MODE, key, text);
    }

    /** A password for the speaker, encrypted with its uuid: the reverse of decrypt(uuid, text, context). */
    public static String buildCredential(String uuid, String password, Context context) {
        return encrypt(uuid, password, context.getPackageName());
    }

    /** The login data of a web sign-in for the speaker: the code, encrypted with its uuid, and the client id, as JSON. */
    public static String buildLoginParams(String uuid, String code, String clientId) {
        try {
            return new org.json.JSONObject().put("code", encrypt(uuid, code, Utils.getApp().getPackageName()))
                    .put("client_id", clientId).toString();
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    /** Encrypts with this install's key, the one the saved-account stores decrypt with. */
    public static String encryptPassword(Context context, String password) {
        String key = context.getSharedPreferences("pandora_account_key", Context.MODE_PRIVATE).getString("key", null);
        if (key == null) {
            key = java.util.UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("pandora_account_key", Context.MODE_PRIVATE).edit().putString("key", key).apply();
        }
        return aes(Cipher.ENCRYPT_MODE, key, password);
    }

    private static String aes(int mode, String key, String text) {
        if (TextUtils.isEmpty(text) || key == null) return text;
        try {
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.error("ToastUtils2", "crypt failed: " + e.getMessage());
            return null;
        }
    }

    /** Blowfish/ECB of the text, zero-padded to whole blocks, as lower-case hex. */
    public static String encodingToBlowfishHex(String key, String text, Context context) {
        if (key == null || text == null) return "";
        try {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            data = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher.doFinal(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            LogUtils.error("ToastUtils2", "blowfish failed: " + e.getMessage());
            return "";
        }
    }
}
