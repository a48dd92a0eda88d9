/*
 * Returns a lowercase language-region tag for the device language by testing UserPhoneInfo
 * predicates in a fixed order.
 */
package app.http2;

import com.galsaza.utils.UserPhoneInfo;

public abstract class LanguageTags {
    public static String getLocaleTag() {

        // The first true check wins, so when two predicates match, the earlier one decides; any
        // language not listed falls back to "en-us".
        if (UserPhoneInfo.isLanguageZH())
            return "zh-cn";
        else if (UserPhoneInfo.isLanguageTW_HK())
            return "zh-tw";
        else if (UserPhoneInfo.isLanguageDe())
            return "de-de";
        else if (UserPhoneInfo.isLanguageJapan())
            return "ja-jp";
        else if (UserPhoneInfo.isLanguageKorea())
            return "ko-kr";
        else if (UserPhoneInfo.isLanguageItaly())
            return "it-it";
        else if (UserPhoneInfo.isLanguagePortuguese())
            return "pt-pt";
        else if (UserPhoneInfo.isLanguageFr())
            return "fr-fr";
        else if (UserPhoneInfo.isLanguageNl())
            return "nl-nl";
        else if (UserPhoneInfo.isLanguageSpanish())
            return "es-es";
        else
            return "en-us";

    }
}
