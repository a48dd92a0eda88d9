/*
 * Compares two strings case-insensitively by their pinyin and treats a blank conversion result as
 * an empty string; subclasses supply compare.
 */
package pinyin;

import com.zentalia.wiimu.common.utils.StringUtils;

import java.util.Comparator;

public abstract class PinyinComparator implements Comparator {
    public static int compareByPinyin(String left, String right) {
        return toPinyin(left).compareToIgnoreCase(toPinyin(right));
    }

    private static String toPinyin(String text) {
        String pinyin = PinyinUtils.toPinyin(text);
        return StringUtils.isBlank(pinyin) ? "" : pinyin;
    }
}
