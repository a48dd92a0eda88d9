/*
 * Builds the localized labels of the music-library pages by asking ResourceUtils for a string by
 * its resource name, and every constant and helper goes through localize(key, defaultText). The
 * constants are computed once, when the class is first loaded, so they keep the text found at that
 * moment. The remaining public methods are alternate names that add nothing beyond passing through
 * or supplying a null default.
 */
package veltefen;

import app.resources3.ResourceUtils;

/**
 * Texts of the music-library pages, looked up by resource name. A name the resources lack gives
 * the default text, or the name itself when there is no default; plain texts pass through.
 */
public abstract class StringResources {

    public static final String cancel = localize("devicelist_Cancel", "Cancel");

    /**
     * cancelText is the very string held by cancel and is not looked up a second time.
     */
    public static final String cancelText = cancel;

    public static final String DONE = localize("mymusic_Done", "Done");

    public static final String EDIT = localize("mymusic_Edit", "Edit");

    public static final String CONFIRM = localize("mymusic_Confirm", "Confirm");

    public static final String retry = localize("adddevice_Retry", "Retry");

    public static final String ok = localize("devicelist_OK", "OK");

    public static final String notNow = localize("devicelist_Not_now", "Not now");

    public static final String gotIt = localize("devicelist_Got_it", "Got it");

    public static final String settings = localize("adddevice_Settings", "Settings");

    public static final String bluetoothName = localize("devicelist_Bluetooth", "Bluetooth");

    public static final String spdifName = localize("devicelist_SPDIF", "SPDIF");

    public static final String opticalInName = localize("devicelist_Optical", "Optical");

    public static final String NOT_PAIRED = localize("devicelist_Not_paired", "Not paired");

    public static final String defaultSubTitle = "";

    public static final String connectLabel = localize("devicelist_Connect", "Connect");

    public static final String disconnectLabel = localize("devicelist_Disconnect", "Disconnect");

    /** The label of a casting output's change button while it has speakers, and while it has none. */
    public static final String enabledLabel = localize("devicelist_Change", "Change");

    public static final String disabledLabel = localize("devicelist_Enable", "Enable");

    public static final String trackSingular = localize("mymusic__Song", "Song");

    public static final String trackPlural = localize("mymusic__Songs", "Songs");

    public static final String albumSingular = localize("mymusic__Album", "Album");

    public static final String albumPlural = localize("mymusic__Albums", "Albums");

    public static String localize(String key, String defaultText) {
        // A null from ResourceUtils means the name is unknown. Any non-null result, even an empty
        // one, is returned as found.
        String text = ResourceUtils.getStringOrNull(key);
        if (text != null) {
            return text;
        }
        // For example, localize("mymusic_Done", "Done") with no such resource returns "Done",
        // while a null or "" default returns "mymusic_Done", so a missing text shows its key
        // instead of a blank.
        return defaultText == null || defaultText.isEmpty() ? key : defaultText;
    }

    public static String localize(String key) {
        return localize(key, null);
    }

    public static String localizeText(String key, String defaultText) {
        return localize(key, defaultText);
    }

    public static String getString(String key, String defaultText) {
        return localize(key, defaultText);
    }

    public static String getString(String key) {
        return localize(key, null);
    }

    public static String get(String key, String defaultText) {
        return localize(key, defaultText);
    }

    /**
     * Because the text doubles as the key and no default is given, a text with no matching
     * resource comes back unchanged.
     */
    public static String translate(String text) {
        return localize(text, null);
    }
}
