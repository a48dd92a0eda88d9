package com.galsaza.model.menubar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the bits of a MenuBarCapability (bit n of a mask is 1 &lt;&lt; n), the audio formats a
 * device decodes, and maps a DLNA play medium to its input ("plm_...") type.
 */
public class MenuBarUtils {
    /** Audio formats by their bit in audio_type_support. */
    private static final String[] AUDIO_TYPES = {"PCM", "AC3", "EAC3", "DTS", "DTS-HD", "TRUEHD", "ATMOS", "MAT"};

    private static final Map<String, String> MEDIUM_TO_PLM = new HashMap<>();

    static {
        String[][] pairs = {
                {"line-in", "plm_line-in"}, {"secord_linein", "plm_line-in2"}, {"auxin", "plm_aux-in"},
                {"bluetooth", "plm_bluetooth"}, {"fm", "plm_radio"}, {"songlist-local", "plm_udisk"},
                {"songlist-local_tf", "plm_tfcard"}, {"optical", "plm_optical"}, {"external_usb", "plm_ext_usb"},
                {"pcusb", "plm_ext_usb"}, {"usb_dac", "plm_ext_usb"}, {"rca", "plm_rca"},
                {"co_axial", "plm_coaxial"}, {"co-axial", "plm_coaxial"}, {"xlr", "plm_xlr"},
                {"hdmi", "PLM_HDMI"}, {"cd", "PLM_CD"}, {"phono", "plm_phono"},
                {"second_optical", "plm_optical2"}, {"second_co_axial", "plm_coaxial2"}, {"arc", "plm_arc"},
                {"dab", "DAB"}};
        for (String[] p : pairs) MEDIUM_TO_PLM.put(p[0], p[1]);
    }

    private static boolean bit(long mask, int n) {
        return n >= 0 && n < 64 && (mask & (1L << n)) != 0;
    }

    /**
     * Play mode (input) n or music service n is supported: bit n of plm_support, or of the stream mask (the callers
     * pass streams_all where the device reports it, else streams).
     */
    public static boolean isSupported(MenuBarCapability cap, int n) {
        return cap != null && (bit(cap.plmSupport, n) || bit(cap.streams, n));
    }

    /** The device has feature n, capability bit n (the play view's more menu asks for 21, the alarm clock). */
    public static boolean isSupport(MenuBarCapability cap, int n) {
        return cap != null && bit(cap.capability, n);
    }

    /** Capability bit n; of a languages-only capability (ChooseLanguageActivity's), language bit n. */
    public static boolean hasCapability(MenuBarCapability cap, int n) {
        return cap != null && bit(cap.capability | cap.languages, n);
    }

    public static boolean supportsCapability(MenuBarCapability cap, int n) {
        return hasCapability(cap, n);
    }

    public static boolean hasMenuItem(MenuBarCapability cap, int n) {
        return hasCapability(cap, n);
    }

    public static boolean isMenuItemEnabled(MenuBarCapability cap, int n) {
        return hasCapability(cap, n);
    }

    public static boolean hasStreamCapability(MenuBarCapability cap, int n) {
        return cap != null && bit(cap.streams, n);
    }

    public static boolean hasLanguage(MenuBarCapability cap, int n) {
        return cap != null && bit(cap.languages, n);
    }

    /** A hex string such as "0x1a2" (the prefix is optional). */
    public static long parseHexValue(String hex) {
        String s = hex.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        return Long.parseUnsignedLong(s, 16);
    }

    /** The input type ("plm_...") of a DLNA play medium; "PLM_CLOUD_PLAY" for network play. */
    public static String parseMediumType(String medium) {
        if (medium == null) return "PLM_CLOUD_PLAY";
        String plm = MEDIUM_TO_PLM.get(medium.trim().toLowerCase(Locale.ROOT));
        return plm == null ? "PLM_CLOUD_PLAY" : plm;
    }

    public static String toPlayMedium(String medium) {
        return parseMediumType(medium);
    }

    public static boolean codecMatches(String coding, String codec) {
        return coding != null && codec != null && coding.trim().equalsIgnoreCase(codec);
    }

    public static boolean matchesCoding(String coding, String codec) {
        return codecMatches(coding, codec);
    }

    /** The device decodes this format: its bit is set in audioTypeSupport. Unknown formats pass. */
    public static boolean isAudioTypeSupported(String coding, int audioTypeSupport) {
        if (coding == null) return true;
        for (int i = 0; i < AUDIO_TYPES.length; i++) {
            if (AUDIO_TYPES[i].equalsIgnoreCase(coding.trim())) return bit(audioTypeSupport, i);
        }
        return true;
    }

    public static boolean isCodingSupported(String coding, int audioTypeSupport) {
        return isAudioTypeSupported(coding, audioTypeSupport);
    }

    public static boolean isCodecSupported(String coding, int audioTypeSupport) {
        return isAudioTypeSupported(coding, audioTypeSupport);
    }

    public static boolean isFormatSupported(String coding, int audioTypeSupport) {
        return isAudioTypeSupported(coding, audioTypeSupport);
    }
}
