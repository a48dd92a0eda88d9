/*
 * Encrypts a string with AES in CBC mode and returns it as Base64 text. Because the cipher is
 * created with NoPadding, it pads the input itself with zero bytes. The key is the raw bytes of
 * the key string, which must be 16, 24 or 32 bytes long, or cipher init throws
 * InvalidKeyException.
 */
package com.lp.ble.utils;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static AesUtil instance;

    private AesUtil() {
    }

    /**
     * 加密
     */
    public static String encrypt(String content, String encoding, String secretKey, String iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] srcBuf = content.getBytes();
        int contentLength = srcBuf.length;
        // The padding always adds 1 to 16 zero bytes, up to the next multiple of 16 (bytes come
        // from the default charset). So 20 bytes become 32, and exactly 16 bytes also become 32,
        // with a full block of zeros added.
        int modLength = contentLength / 16;
        int paddingLength = modLength * 16 + 16 - contentLength;
        byte[] newContent = new byte[paddingLength + contentLength];
        System.arraycopy(srcBuf, 0, newContent, 0, contentLength);

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
        IvParameterSpec mIv = new IvParameterSpec(new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, mIv);
        byte[] encrypted = cipher.doFinal(newContent);
        CryptoUtils.toHexString(encrypted);
        // Base64.DEFAULT wraps long output and ends with a newline, which buildSetupString strips.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Creates one shared instance on first call; encrypt is static, so the instance carries no
     * state.
     */
    public static AesUtil getInstance() {
        if (instance == null){
            instance = new AesUtil();
        }
        return instance;
    }
}
