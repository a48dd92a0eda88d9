package com.zentalia.wiimu.common.utils;

import android.text.TextUtils;

import utils.AppUtils2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtils {

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isDecimal(String decimalString) {
        try {
            if (!isNotEmpty(decimalString)) {
                return false;
            } else if (decimalString.indexOf(46) == -1) {
                return false;
            } else {
                Pattern pattern = Pattern.compile("^[-\\+]?(\\d+\\.\\d*|\\.\\d+)$");
                Matcher matcher = pattern.matcher(decimalString);
                return matcher.matches();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isHttpUrl(String url) {
        return isNotEmpty(url) && url.toLowerCase().startsWith("http");
    }

    public static boolean isBlank(String string) {
        if (isEmpty(string)) {
            return true;
        } else {
            int total = string.length();

            for (int i = 0; i < total; ++i) {
                if (!Character.isWhitespace(string.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static String formatCount(int quantity, String word) {
        return quantity + " " + pluralize(quantity, word);
    }

    public static boolean isEmail(String email) {
        if (isBlank(email)) {
            return false;
        } else {
            String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            if (Pattern.compile(pattern).matcher(email.trim()).matches()) {
                return true;
            }
            return false;
        }
    }


    // 判断一个字符串是否都为数字
    public static boolean isInteger(String strInt) {
        try {
            if (isBlank(strInt)) {
                return false;
            }

            if (strInt.startsWith("-")) {
                strInt = strInt.substring(1);
                if (isBlank(strInt)) {
                    return false;
                }
            }

            for (int i = 0; i < strInt.length(); i++) {
                char strChar = strInt.charAt(i);
                if (strChar < 48 || strChar > 57) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isIpv4(String ipAddress) {
        if (isBlank(ipAddress)) {
            return false;
        } else {
            String pattern = "^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
            return Pattern.compile(pattern).matcher(ipAddress.trim()).matches();
        }
    }

    public static String join(Iterable<?> elements, String delimiter) {
        if (elements == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            Iterator iter = elements.iterator();

            char delim = delimiter.length() == 1 ? delimiter.charAt(0) : '\u0000';
            while (iter.hasNext()) {
                Object e = iter.next();
                sb.append(e);
                if (iter.hasNext()) {
                    if (delim != '\u0000') {
                        sb.append(delim);
                    } else {
                        sb.append(delimiter);
                    }
                }
            }
            return sb.toString();

        }
    }

    public static String substringBeforeLast(String str, String separator) {
        if (!AppUtils2.isEmpty(str) && !AppUtils2.isEmpty(separator)) {
            int idx = str.lastIndexOf(separator);
            return idx == -1 ? str : str.substring(0, idx);
        } else {
            return str;
        }
    }

    public static String substringFrom(String str, String from) {
        if (AppUtils2.isEmpty(str)) {
            return str;
        } else if (AppUtils2.isEmpty(from)) {
            return "";
        } else {
            int idx = str.indexOf(from);
            return idx == -1 ? "" : str.substring(idx);
        }
    }

    public static boolean listContains(List<String> list, String value) {
        return AppUtils2.isNotEmpty(list) && AppUtils2.isNotEmpty(value) ? list.contains(value) : false;
    }

    /// 判断列表是否包含列表类的任意字符
    public static boolean containsAny(List<String> list, List<String> value) {
        if (AppUtils2.isNotEmpty(list) && AppUtils2.isNotEmpty(value)) {
            Iterator iterator = value.iterator();

            String lv;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                lv = (String) iterator.next();
            } while (!list.contains(lv));

            return true;
        } else {
            return false;
        }
    }

    public static boolean equalsChar(CharSequence first, CharSequence second) {
        if (first == second) {
            return true;
        } else if (first != null && second != null) {
            int length = first.length();
            if (length != second.length()) {
                return false;
            } else if (first instanceof String && second instanceof String) {
                return first.equals(second);
            } else {
                for (int i = 0; i < length; ++i) {
                    if (first.charAt(i) != second.charAt(i)) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    public static int lengthOrZero(String text) {
        return isEmpty(text) ? 0 : text.length();
    }

    public static boolean equalsIgnoreCaseNullSafe(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    public static String defaultIfEmpty(String text, String defaultValue) {
        return isEmpty(text) ? defaultValue : text;
    }

    public static String pluralize(int quantity, String string) {
        if (AppUtils2.isEmpty(string)) {
            return string;
        } else {
            return string.endsWith("s") && quantity == 1 ? substringBeforeLast(string, "s") : string;
        }
    }

    public static double toDoubleSafe(String text) {
        try {
            return isBlank(text) ? 0.0D : Double.parseDouble(text);
        } catch (Exception e) {
            return 0.0D;
        }
    }

    public static int toIntSafe(String text) {
        int value = 0;
        try {
            if (isNotEmpty(text)) {
                if (text.contains(".")) {
                    value = (int) toDoubleSafe(text);
                } else {
                    value = Integer.parseInt(text);
                }
            }
        } catch (Exception e) {
            value = 0;
        }

        return value;
    }

    public static long toLongSafe(String text) {
        long value = 0L;
        try {
            if (isNotEmpty(text)) {
                if (text.contains(".")) {
                    value = (long) toDoubleSafe(text);
                } else {
                    value = Long.parseLong(text);
                }
            }
        } catch (Exception e) {
            value = 0L;
        }

        return value;
    }

    public static String bytes2String(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    public static int extractDigitsToInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }

        StringBuilder stringBuilder = new StringBuilder();
        String regEx = "\\d"; // \\d 表示 [0-9]
        Pattern p = Pattern.compile(regEx);
        String str = text;
        Matcher m = p.matcher(str);
        while (m.find()) {
            stringBuilder.append(m.group());
        }
        if (TextUtils.isEmpty(stringBuilder.toString())) {
            return -1;
        }
        return Integer.parseInt(stringBuilder.toString());
    }

    public static List extractIntegers(String text) {
        if (AppUtils2.isEmpty(text)) {
            return Collections.emptyList();
        }

        Pattern compile = Pattern.compile("\\d+");
        Matcher matcher = compile.matcher(text);
        List result = new ArrayList();

        while (matcher.find()) {
            String integers = matcher.group();
            Integer integer = Integer.parseInt(integers);
            result.add(integer);
        }

        return result;
    }

    public static String[] splitByChar(String text, char separator) {
        String[] parts = new String[32];
        int start = 0;
        int end;
        int count = 0;

        String[] result;
        for (; (end = text.indexOf(separator, start)) != -1; start = end + 1) {
            if (count == parts.length) {
                result = new String[2 * parts.length];
                System.arraycopy(parts, 0, result, 0, count);
                parts = result;
            }
            parts[count++] = text.substring(start, end);
        }
        result = new String[count + 1];
        System.arraycopy(parts, 0, result, 0, count);
        result[count] = text.substring(start);
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        return HexCodec.bytesToHex(bytes);
    }

    public static String transformViaTextHelper(String text) {
        return HtmlUtils.decodeNumericEntities(text);
    }

    public static String toHex(String text) {
        return HexCodec.toHex(text);
    }

    public static String hexToString(String hex) {
        return HexCodec.hexToString(hex);
    }

    public static String md5(String text) {
        return digest(text, "MD5", "UTF-8");
    }

    public static String substringAfterLast(String str, String separator) {
        if (AppUtils2.isEmpty(str)) {
            return str;
        } else if (AppUtils2.isEmpty(separator)) {
            return "";
        } else {
            int idx = str.lastIndexOf(separator);
            return idx != -1 ? str.substring(idx + separator.length()) : "";
        }
    }

    public static String digest(String text, String algorithm, String charsetName) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(text.getBytes(charsetName));
            return bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String[] splitLines(String text, boolean skipEmpty) {
        return skipEmpty ? text.split("[\n\r]+") : text.split("\\r?\\n");
    }

    public static int countOccurrences(String text, String separator) {
        return !isBlank(text) && !isBlank(separator) ? text.split(Pattern.quote(separator), -1).length - 1 : 0;
    }

    public static int countOccurrencesAny(String text, List<String> separators) {
        if (!AppUtils2.isEmpty(text) && !AppUtils2.isEmpty(separators)) {
            int count = 0;

            for (Iterator iterator = separators.iterator(); iterator.hasNext(); count += countOccurrences(text, (String) iterator.next())) {
            }

            return count;
        } else {
            return 0;
        }
    }

    public static String joinNonEmpty(String delimiter, String... parts) {
        List nonEmpty = new ArrayList(parts.length);
        String[] items = parts;
        int length = parts.length;

        for (int i = 0; i < length; ++i) {
            String item = items[i];
            if (AppUtils2.isNotEmpty(item)) {
                nonEmpty.add(item);
            }
        }

        int size = nonEmpty.size();
        if (size == 0) {
            return "";
        } else if (size == 1) {
            return (String) nonEmpty.get(0);
        } else {
            return join(nonEmpty, delimiter);
        }
    }

    public static String joinArray(String[] parts, String delimiter) {
        if (parts == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder(Math.max(16, (delimiter.length() + 1) * parts.length));
            char delim = delimiter.length() == 1 ? delimiter.charAt(0) : 0;

            for (int i = 0; i < parts.length; ++i) {
                if (i != 0) {
                    if (delim != 0) {
                        builder.append(delim);
                    } else {
                        builder.append(delimiter);
                    }
                }

                builder.append(parts[i]);
            }

            return builder.toString();
        }
    }

    public static boolean containsIgnoreCase(String text, String part) {
        return !AppUtils2.isEmpty(text) && !AppUtils2.isEmpty(part) ? text.toLowerCase().contains(part.toLowerCase()) : false;
    }

    private abstract static class HexCodec {


        private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

        public static String bytesToHex(byte[] bytes) {
            char[] chars = new char[2 * bytes.length];
            int charIndex = 0;
            int byteIndex = 0;

            while (true) {
                while (true) {
                    if (charIndex >= chars.length) {
                        return new String(chars);
                    }

                    chars[charIndex++] = hexDigits[(bytes[byteIndex] & 255) >>> 4];
                    chars[charIndex++] = hexDigits[bytes[byteIndex] & 15];
                    ++byteIndex;
                }
            }
        }

        public static String toHex(String str) {
            if (StringUtils.isBlank(str))
                return "";
            byte[] bytes = str.getBytes();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(hexDigits[(b & 0xf0) >> 4]);
                sb.append(hexDigits[b & 0x0f]);
            }
            return sb.toString().trim();
        }


        public static String hexToString(String hex) {
            char[] chars = hex.toCharArray();
            int length = hex.length() / 2;
            byte[] bytes = new byte[length];

            for (int i = 0; i < length; ++i) {
                bytes[i] = (byte) (Character.digit(chars[i * 2 + 0], 16) * 16 + Character.digit(chars[i * 2 + 1], 16) & 255);
            }
            return new String(bytes);
        }
    }
}
