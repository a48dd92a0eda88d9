/*
 * Turns locale strings into display names and a support check, using fixed tables of seven
 * language names and eight region names. A string is either one code such as "en-GB" or two codes
 * split by a space, such as "en-GB fr-FR". Each static method asks the single LocaleTable to
 * resolve the string to an entry, which is cached by the raw string, and then queries that entry.
 */
package app.network2;

import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/***
 * Provides display names for language and region codes.
 */
public abstract class LocaleNames {

    public static boolean isSupported(String locale) {
        return LocaleTable.getInstance().resolve(locale).isSupported();
    }

    public static String getRegionNames(String locale) {
        return LocaleTable.getInstance().resolve(locale).getRegionNames();
    }

    public static String getDisplayName(String locale) {
        return LocaleTable.getInstance().resolve(locale).getDisplayName();
    }

    static class LocaleTable {

        /**
         * Holds at most 20 resolved entries; an evicted string is rebuilt on its next lookup.
         */
        private LruCache resolverCache = new LruCache(20);
        private Map languageNames = new HashMap(20);
        private Map regionNames = new HashMap(20);

        private LocaleEntry createResolver(String locale) {
            // Splits on a single space and uses only the first two parts, so any third code is
            // ignored.
            String[] splits = locale.split(" ");
            if (splits.length == 1) {
                return new SingleLocaleEntry(splits[0]);
            } else {
                return new CompositeLocaleEntry(splits[0], splits[1]);
            }
        }

        private LocaleEntry resolve(String locale) {
            // Keyed by the exact input string, so "en-GB" and "en-gb" get separate entries.
            LocaleEntry result = (LocaleEntry) resolverCache.get(locale);
            if (result == null) {
                result = createResolver(locale);
                resolverCache.put(locale, result);
            }
            return result;
        }

        /***
         * This method populates the map of language and region names.
         */
        private void populateNames() {

            languageNames.put("en", "English");
            languageNames.put("fr", "Français");
            languageNames.put("es", "Español");
            languageNames.put("de", "Deutsch");
            languageNames.put("it", "Italiano");
            languageNames.put("hi", "हिन्दी");
            languageNames.put("pt", "Português");

            regionNames.put("GB", "United Kingdom");
            regionNames.put("FR", "France");
            regionNames.put("ES", "Espana");
            regionNames.put("DE", "Deutschland");
            regionNames.put("IT", "Italia");
            regionNames.put("IN", "भारत");
            regionNames.put("BR", "Brasil");
            regionNames.put("US", "United States");
        }

        public static LocaleTable getInstance() {
            return InstanceHolder.instance;
        }

        private LocaleTable() {
            populateNames();
        }

        interface LocaleEntry {

            boolean isSupported();

            String getDisplayName();

            String getRegionNames();
        }

        /**
         * A non-static inner class, like SingleLocaleEntry, so it reads the enclosing table's
         * maps; the superclass part holds the first code.
         */
        class CompositeLocaleEntry extends SingleLocaleEntry {

            private SingleLocaleEntry secondary;

            public CompositeLocaleEntry(String primary, String secondary) {
                super(primary);
                this.secondary = new SingleLocaleEntry(secondary);
            }

            @Override
            public boolean isSupported() {
                // Supported only when both codes are: "en-GB fr-FR" is supported, but "en-GB
                // fr-CA" is not.
                return super.isSupported() && secondary.isSupported();
            }

            @Override
            public String getDisplayName() {
                // Example: "en-GB fr-FR" gives "English/Français", and its region names give
                // "United Kingdom/France".
                return super.getLanguageName() + "/" + secondary.getLanguageName();
            }

            @Override
            public String getRegionNames() {
                return super.getRegionName() + "/" + secondary.getRegionName();
            }
        }

        class SingleLocaleEntry implements LocaleEntry {

            private String languageCode;
            private String regionCode;
            private String rawCode;
            private String separator;

            public SingleLocaleEntry(String rawCode) {
                this(rawCode, "-");
            }

            public SingleLocaleEntry(String rawCode, String separator) {
                this.rawCode = rawCode;
                this.separator = separator;
                // Only the first two parts of the split are kept; with no separator, as in "en",
                // both codes stay null.
                String[] codes = rawCode.split(separator);
                if (codes.length > 1) {
                    this.languageCode = codes[0];
                    this.regionCode = codes[1];
                }
            }

            @Override
            public boolean isSupported() {
                // Both codes must be in the tables: "en-GB" is true, while "en-CA" and a bare "en"
                // are false.
                if (languageNames.containsKey(languageCode)) {
                    if (regionNames.containsKey(regionCode)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getDisplayName() {
                // Example: "fr-FR" gives "Français (France)"; a code missing from a table prints
                // as "null".
                return String.format("%s (%s)", getLanguageName(), getRegionName());
            }

            @Override
            public String getRegionNames() {
                // A single entry has no region list; only the composite form returns one.
                return "";
            }

            protected String getRegionName() {
                return (String) regionNames.get(regionCode);
            }

            protected String getLanguageName() {
                return (String) languageNames.get(languageCode);
            }
        }

        private abstract static class InstanceHolder {

            /**
             * Created by class initialization on the first getInstance call, which also fills the
             * name tables through the constructor.
             */
            static LocaleTable instance = new LocaleTable();
        }
    }
}
