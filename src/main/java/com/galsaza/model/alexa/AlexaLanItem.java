package com.galsaza.model.alexa;

import java.io.Serializable;
import java.util.Locale;

/**
 * An Alexa language (a code such as "en-US"), optionally for another country, or a header row
 * (type 2) with a title and subtitle. Names are the locale's display names.
 */
public class AlexaLanItem implements Serializable {
    public String code = "";
    public String language = "";
    public String country = "";
    public String name = "";
    public String displayName = "";
    public String description = "";
    public String title = "";
    public String subtitle = "";
    public String message = "";
    public int type = 0;
    public int configState = 0;

    public AlexaLanItem(String code) {
        this.code = code;
        this.language = code;
        this.name = getLanguageName(code);
        this.displayName = name;
    }

    public AlexaLanItem(String code, String country) {
        this(code);
        this.country = country;
        this.name = getLanguageCountryName(code, country);
        this.displayName = name;
        this.description = new Locale("", country).getDisplayCountry();
    }

    public AlexaLanItem(String title, String subtitle, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    /** The display name of a language code such as "en-US". */
    public static String getLanguageName(String code) {
        if (code == null || code.length() == 0) return "";
        return Locale.forLanguageTag(code).getDisplayName();
    }

    /** The display name of the language of code, spoken in country (a two-letter code). */
    public static String getLanguageCountryName(String code, String country) {
        if (country == null || country.length() == 0) return getLanguageName(code);
        Locale lang = Locale.forLanguageTag(code);
        return new Locale(lang.getLanguage(), country).getDisplayName();
    }
}
