/*
 * Static helpers for the BLE layer. They convert byte arrays to integers and hex and copy byte
 * ranges. They walk advertisement records made of length-type-data structures to pull out one
 * field, and build the Wi-Fi setup string sent to a device. Other helpers map a device status code
 * to a connection result, choose a country code from the current locale and gunzip bytes into a
 * string. All three scan-record parsers use the same walk: read a length byte, read a type byte,
 * take length minus one data bytes, then jump past them.
 */
package com.lp.ble.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import ble.BleManager;

import com.lp.ble.manager.BLEConnectApResult;
import logging.Logger2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public abstract class BleUtils {

    /**
     * matchCountryCode searches this list in order and the first contained code wins, so the order
     * matters for inputs longer than two letters.
     */
    private static String countryCodes[] = {
            "JP", "CA", "FR", "MX", "GT", "SV", "BG", "FI", "KW", "MT",
            "PL", "SI", "UA", "PH", "VN", "KR", "GB", "ES", "BR", "PA",
            "NI", "HR", "GR", "LV", "MA", "PT", "ZA", "AE", "SG", "AU",
            "IN", "DE", "IT", "XZ", "PE", "BH", "CZ", "HU", "LI", "NL",
            "RO", "SE", "HK", "KR", "AT", "US", "CN", "RU", "PR", "AR",
            "BY", "DK", "IS", "LT", "NO", "SA", "CH", "ID", "TW", "NZ",
            "AU", "IE", "CO", "EC", "BE", "EE", "IL", "LU", "OM", "SK",
            "TN", "MY", "TH", "UM",
    };

    /**
     * Least significant byte first: {0x01, 0x02} gives 0x0201. Null gives 0, and with more than
     * four bytes the highest-index ones are shifted out of the int.
     */
    public static int bytesToIntLE(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        int addr = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            addr = addr << 8 | bytes[i] & 0xFF;
        }
        return addr;
    }


    /**
     * Most significant byte first: {0x01, 0x02} gives 0x0102. Masking with 0xFF stops sign
     * extension, so {0xFF} gives 255, not -1. Unlike bytesToIntLE there is no null check, so null
     * throws NullPointerException.
     */
    public static int bytesToIntBE(byte[] bytes) {
        int addr = 0;
        for (int i = 0; i < bytes.length; i++) {
            addr = addr << 8 | bytes[i] & 0xFF;
        }
        return addr;
    }

    /**
     * Two lowercase hex digits per byte, zero-padded so 0x0a becomes "0a"; null or empty input
     * returns null rather than an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * Returns null instead of throwing when original is null or the range falls outside it. A
     * negative length still throws, because the array is allocated before the try.
     */
    public static byte[] copyRange(byte[] original, int from, int length) {
        byte[] newBytes = new byte[length];
        try {
            System.arraycopy(original, from, newBytes, 0, length);
            return newBytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the data of the first type 0xff structure, decoded with the platform default
     * charset, or "" when none is found. For example, {0x03, 0xff, 'A', 'B'} has length 3 and type
     * 0xff, with data from index 2 up to 4, so the result is "AB".
     */
    public static String parseDeviceName(byte[] scanRecord) {
        String name = "";
        if (scanRecord == null || scanRecord.length <= 0) {
            return name;
        }
        int index = 0;
        while (index < scanRecord.length) {
            // Read as a signed byte, so a length byte of 0x80 or more becomes negative and ends
            // the walk at the next check.
            int fieldLen = scanRecord[index++];
            if (fieldLen == 0) {
                break;
            }
            if ((fieldLen - 1) < 0) {
                break;
            }
            int type = toUnsigned(scanRecord[index++]);
            if (type == 0) {
                break;
            }
            if (index > index + fieldLen) {
                break;
            }
            // copyOfRange pads with zero bytes when the declared length runs past the end of the
            // record.
            byte[] nameByte = Arrays.copyOfRange(scanRecord, index, index + fieldLen - 1);

            switch (type) {
                case 0xff: { // Manufacturer Specific data
                    return new String(nameByte);
                }
                default:
                    break;
            }
            // The type byte was already consumed, so only fieldLen minus one data bytes are
            // skipped.
            index += (fieldLen - 1);
        }
        return name;
    }

    /**
     * The SSID and the encrypted keyword are placed into a fixed text frame; any exception from
     * encoding or encryption makes the result null, and newlines from the wrapped Base64 output
     * are removed.
     */
    public static String buildSetupString(String ssid, String keyword) {
        try {
            ssid = CryptoUtils.encode(ssid.getBytes());
            keyword = AesUtil.getInstance().encrypt(keyword, "ascii", "YOUR_AES_KEY_16B", "0000000000000000");
            return String.format("LP0.1:NET:SSID:%s:PASS:%s", ssid, keyword).replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Maps device status codes 1 to 11 to results; 7 and every unlisted code, including 0 and
     * negatives, map to LP_CONNECT_AP_OTHER_ERROR.
     */
    public static BLEConnectApResult toConnectResult(int status) {
        BLEConnectApResult result;
        switch (status) {
            case 1:
                result = BLEConnectApResult.LP_CONNECT_AP_NO_SSID;
                break;
            case 2:
                result = BLEConnectApResult.LP_CONNECT_AP_WIFI_TIMEOUT;
                break;
            case 3:
                result = BLEConnectApResult.LP_CONNECT_AP_DHCP_TIMEOUT;
                break;
            case 4:
                result = BLEConnectApResult.LP_CONNECT_AP_PASSWORD_ERROR;
                break;
            case 5:
                result = BLEConnectApResult.LP_CONNECT_AP_NO_SUPPORT_SECRET;
                break;
            case 6:
                result = BLEConnectApResult.LP_CONNECT_AP_PARAMETER_ERROR;
                break;
            case 7:
                result = BLEConnectApResult.LP_CONNECT_AP_OTHER_ERROR;
                break;
            case 8:
                result = BLEConnectApResult.LP_CONNECT_Type_Connect_Router_Success_App_Not_Found;
                break;
            case 9:
                result = BLEConnectApResult.LP_CONNECT_Type_User_Close_Bluetooth;
                break;
            case 10:
                result = BLEConnectApResult.LP_CONNECT_Type_Found_Device_But_Not_Online;
                break;
            case 11:
                result = BLEConnectApResult.LP_CONNECT_AP_RETRY;
                break;
            default:
                result = BLEConnectApResult.LP_CONNECT_AP_OTHER_ERROR;
                break;
        }
        return result;
    }


    /**
     * Same lookup as detectCountry, but with the context from BleManager and a fallback to "XZ" if
     * anything is thrown on the way, even an Error.
     */
    private static String detectDefaultCountry() {
        try {
            Context context = BleManager.getInstance().getContext();
            Locale locale = null;
            // Prefers the locale from the resource configuration, then the JVM default; getCountry
            // returns "" for a language-only locale, which maps to "XZ".
            if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
                locale = context.getResources().getConfiguration().locale;
            }
            if (locale == null) {
                locale = Locale.getDefault();
            }
            String country = locale != null ? locale.getCountry() : "";
            return matchCountryCode(country);
        } catch (Exception e) {
            return matchCountryCode("");
        } catch (Throwable t) {
            return matchCountryCode("");
        }
    }

    /**
     * Has no exception handling; a null context falls back to Locale.getDefault.
     */
    public static String detectCountry(Context context) {
        Locale locale = null;
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String country = locale != null ? locale.getCountry() : "";
        return matchCountryCode(country);
    }

    public static String getCountryCode() {
        return detectDefaultCountry();
    }


    /**
     * Widens a byte without sign extension: (byte) 0xff gives 255.
     */
    public static int toUnsigned(byte b) {
        return 0xFF & b;
    }

    /**
     * Returns the data bytes of the last type 0xff structure, or null if there is none, because
     * each match overwrites the one before. For example, {0x03, 0xff, 0x12, 0x34, 0x00} copies
     * {0x12, 0x34}, then the zero length at index 4 ends the walk. A truncated field makes
     * copyRange return null, which replaces any earlier match. An out-of-range read is caught and
     * logged, and whatever was found before it is returned.
     */
    public static byte[] parseServiceData(byte[] scanRecord) {
        byte[] serviceData = null;
        if (scanRecord == null) {
            return null;
        }
        try {
            int index = 0;
            while (index < scanRecord.length) {
                int fieldLen = scanRecord[index++] & 0xFF;
                if (fieldLen == 0) {
                    break;
                }
                int type = scanRecord[index++] & 0xFF;
                switch (type) {
                    case 0xff: { // Manufacturer Specific data
                        int b1 = scanRecord[index];
                        int b2 = scanRecord[index + 1];
                        serviceData = BleUtils.copyRange(scanRecord, index, fieldLen - 1);
                        break;
                    }
                }
                index += (fieldLen - 1);
            }
        } catch (Exception e) {
            Log.e("LPBLEServiceManager", "unable to parse scan record: " + Arrays.toString(scanRecord));
        }
        return serviceData;
    }

    /**
     * Same walk as parseServiceData, but it keeps the data of the last type 0x03 structure.
     */
    public static byte[] parseManufacturerData(byte[] scanRecord) {
        byte[] manufacturerData = null;
        if (scanRecord == null) {
            return null;
        }
        try {
            int index = 0;
            while (index < scanRecord.length) {
                int fieldLen = scanRecord[index++] & 0xFF;
                if (fieldLen == 0) {
                    break;
                }
                int type = scanRecord[index++] & 0xFF;
                switch (type) {
                    case 0x03: { // Complete list of 16-bit service UUIDs
                        manufacturerData = BleUtils.copyRange(scanRecord, index, fieldLen - 1);
                        break;
                    }
                }
                index += (fieldLen - 1);
            }
        } catch (Exception e) {
            Log.e("LPBLEServiceManager", "unable to parse scan record: " + Arrays.toString(scanRecord));
        }
        return manufacturerData;
    }

    /**
     * Upper-cases the input and returns the first listed code it contains, so "us" gives "US";
     * null, empty or unmatched input gives "XZ".
     */
    private static String matchCountryCode(String country) {
        if (TextUtils.isEmpty(country)) {
            return "XZ";
        }

        for (int i = 0; i < countryCodes.length; i++) {
            String code = countryCodes[i];
            if (country.toUpperCase().contains(code.toUpperCase())) {
                return code;
            }
        }
        return "XZ";
    }

    /**
     * Decompresses a complete gzip stream in 256-byte reads and decodes the result with the
     * platform default charset. On an IOException, including input that is not gzip, the result is
     * "", because res is only assigned after the full read. Null data throws before the try.
     */
    public static String gunzip(byte[] data) {
        String res = "";
        ByteArrayOutputStream baout = new ByteArrayOutputStream();
        ByteArrayInputStream bain = new ByteArrayInputStream(data);
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(bain);

            byte[] buf = new byte[256];
            int r;
            while ((r = gzip.read(buf)) >= 0) {
                baout.write(buf, 0, r);
            }

            res = baout.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.logError("LPBLEServiceManager", "unzip IOException:" + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            try {
                baout.close();
                bain.close();
                if (gzip != null) {
                    gzip.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
}
