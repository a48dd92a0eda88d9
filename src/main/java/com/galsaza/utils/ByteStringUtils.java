/*
 * Converts between byte arrays and hex strings, and guesses text encodings. bytesToHex and
 * hexToBytes map each byte to two hex characters and back. readIntLE and writeIntLE pack four-byte
 * little-endian ints. decodeHexString decodes a hex string as UTF-8 and switches to GBK when
 * isGarbledText, using isCjkChar, judges the UTF-8 text garbled.
 */
package com.galsaza.utils;

import android.text.TextUtils;

import com.zentalia.wiimu.common.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ByteStringUtils {

    /**
     * 字节数组转16进制
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder s = new StringBuilder("");
        // 判断参数
        if (bytes == null) {
            return "";
        }
        // 判断长度
        if (bytes.length <= 0) {
            return "";
        }
        for (int i = 0; i < bytes.length; i++) {
            // 取出字节的低八位，转化成整数
            String tmp = Integer.toHexString(bytes[i] & 0xff);
            // 对长度进行处理
            if (tmp.length() < 2) {
                s.append(0);
            }
            // 拼接字符串
            s.append(tmp).toString();
        }
        // 返回十六进制打印
        return s.toString();
    }

    /**
     * Convert {@code char} to {@code byte}
     * 需确保char是[0-9A-F]
     *
     * @return byte
     */
    private static byte hexCharToByte(char ch){
        // A digit's value is its position in the uppercase digit string, so 'B' gives 11.
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    /**
     * 从字节数组第offset个位置开始，读取一个小端模式的整数型
     *
     * @param data   字节数组
     * @param offset 开始的数组下标
     * @return int 整数型值
     */
    public static int readIntLE(byte[] data, int offset) {
        // The byte at offset is the least significant. For example, 0x01 0x02 0x00 0x00 gives 513.
        // Masking after each shift drops sign extension from negative bytes. offset + 3 must be
        // within the array.
        return (data[offset] & 0xff) + ((data[offset + 1] << 8) & 0xff00) + ((data[offset + 2] << 16) & 0xff0000) + ((data[offset + 3] << 24) & 0xff000000);
    }

    /**
     * utf8和gbk解码的乱码率哪个高，说明编码接近哪种即可
     * @param str
     * @return
     */
    public static String decodeHexString(String str) {
        if (TextUtils.isEmpty(str))
            return "";

        String speekName = str;
        // Only a string made entirely of hex digits is decoded; any other string is returned as
        // given.
        String dig = speekName.replaceAll("[a-f0-9A-F]", ""); //过滤16进制字符
        int len = dig.length();
        if (len == 0) {
            // With an odd length the last character is ignored, because length / 2 rounds down.
            byte[] baKeyword = new byte[speekName.length() / 2];
            for (int i = 0; i < baKeyword.length; i++) {
                try {
                    Integer integer = Integer.parseInt(speekName.substring(i * 2, i * 2 + 2), 16);
                    baKeyword[i] = (byte) (0xff & integer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            try {
                String decodeName = new String(baKeyword, "UTF-8");
                int storageLen = decodeName.length();
                // If the bytes decode to empty text, the original hex string is returned.
                if (storageLen == 0) {
                    return speekName;
                }
                // GBK is tried only when the UTF-8 text looks garbled. A non-empty GBK result is
                // used even if it also looks garbled.
                if (isGarbledText(decodeName)) {
                    decodeName = new String(baKeyword, "GBK");
                    int storageLen2 = decodeName.length();
                    if (storageLen2 == 0) {
                        return speekName;
                    }
                    speekName = decodeName;
                } else {
                    speekName = decodeName;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return speekName;
    }

    /**
     * 将小端模式的整数型写入到字节数组第offset个位置
     *
     * @param data  字节数组
     * @param offset 要写入的下标位置
     * @param value 要写入的整型值
     */
    public static void writeIntLE(byte[] data, int offset, int value) {
        // This is the inverse of readIntLE: 513 writes 0x01 0x02 0x00 0x00 starting at offset, and
        // the array needs room for four bytes.
        data[offset + 0] = (byte) (value & 0xff);
        data[offset + 1] = (byte) ((value & 0xff00) >> 8);
        data[offset + 2] = (byte) ((value & 0xff0000) >> 16);
        data[offset + 3] = (byte) ((value & 0xff000000) >> 24);
    }


    /**
     * hex string 转几位byte
     * 同c实现
     * 
     * @param hex
     * @return
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        // Null or empty input gives null, not an empty array, and an odd-length string loses its
        // last character.
        int len = hex.length() / 2;
        char[] chars = hex.toCharArray();
        byte[] target = new byte[len];
        for (int i = 0; i < len; i++) {
            // The first character of each pair is the high nibble, so "1F" gives 0x10 | 0x0F = 31.
            int high = hexCharToByte(chars[i * 2]) << 4;
            target[i] = (byte) (high | hexCharToByte(chars[i * 2 + 1]));
        }
        return target;
    }
    
    public static boolean isCjkChar(char input) {
        // Characters in these blocks (CJK ideographs, general and CJK punctuation, half- and
        // full-width forms) are not counted as garbled by isGarbledText.
        return Character.UnicodeBlock.of(input) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || Character.UnicodeBlock.of(input) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || Character.UnicodeBlock.of(input) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || Character.UnicodeBlock.of(input) == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || Character.UnicodeBlock.of(input) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || Character.UnicodeBlock.of(input) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
    
    /**
     * 方法描述：判断一个字符串是否有乱码
     * 
     * @param input 要判断的字符串
     * @return true表示有乱码，false表示没有乱码
     */
    public static boolean isGarbledText(String input) {

        // Whitespace is removed first, then the \p{P} step removes punctuation, so neither counts
        // toward the ratio.
        Pattern p = Pattern.compile("\\s*|\t*|\r*|\n*");
        Matcher m = p.matcher(input);
        String after = m.replaceAll("");

        String temp = after.replaceAll("\\p{P}", "");
        char[] ch = temp.trim().toCharArray();

        float chLength = ch.length;
        float count = 0;
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            // A character counts as garbled when it is neither a letter, a digit nor in an
            // isCjkChar block, such as U+FFFD left by invalid UTF-8. Three such characters out of
            // five give 0.6, which is above 0.4, so the text is garbled.
            if (!Character.isLetterOrDigit(c)) {
                if (!isCjkChar(c)) {
                    count = count + 1;
                    System.out.print(c);
                }
            }
        }
        // Text that is empty after stripping gives 0/0 = NaN, which is not above 0.4, so the
        // result is false.
        float result = count / chLength;
        if (result > 0.4) {
            return true;
        } else {
            return false;
        }

    }
    
    /**
     * 判断字符串是否为纯数字
     *
     * @param value
     * @return
     */
    public static boolean isNumeric(String value) {
        // Blank input is false, and only ASCII 0-9 count as digits, so "-1" and "1.5" are false.
        if (StringUtils.isBlank(value)) return false;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch >= '0' && ch <= '9') {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }
}
