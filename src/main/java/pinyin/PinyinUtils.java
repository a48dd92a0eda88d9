/*
 * Converts text to lowercase pinyin without tone marks through pinyin4j. toPinyin joins syllables
 * with no separator, and PinyinComparator sorts on that result. Its empty-string fallback on
 * failure therefore makes such text sort before any non-empty pinyin.
 */
package pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public abstract class PinyinUtils {
    public static String toPinyin(String text) {
        return toPinyinWithSeparator(text, "");
    }

    /**
     * Returns lowercase pinyin without tone marks, with separator between syllables. Any exception
     * gives an empty string instead of propagating.
     */
    public static String toPinyinWithSeparator(String text, String separator) {
        // A new format object is built on every call, so calls share no state.
        HanyuPinyinOutputFormat hanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
        hanyuPinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        hanyuPinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
            return PinyinHelper.toHanyuPinyinString(text, hanyuPinyinOutputFormat, separator);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            return "";
        }
    }
}
