package pinyin;

import com.zentalia.wiimu.common.utils.StringUtils;

import java.util.Comparator;

/**
 * compare stays abstract. compareByPinyin treats blank conversions as empty, so they sort first.
 */
public abstract class PinyinComparator implements Comparator {
    public static int compareByPinyin(String str, String str2) {
        return toPinyin(str).compareToIgnoreCase(toPinyin(str2));
    }

    private static String toPinyin(String str) {
        String pinyin = PinyinUtils.toPinyin(str);
        return StringUtils.isBlank(pinyin) ? "" : pinyin;
    }
}
