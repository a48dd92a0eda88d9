/*
 * Sorts device model name strings into families by exact, case-sensitive comparison against fixed
 * lists. Each predicate returns false for null or empty input and true only on a listed match. The
 * first three guard with StringUtils.isBlank, and the last two with TextUtils.isEmpty, which
 * catches only null and zero length.
 */
package com.galsaza.utils;

import android.text.TextUtils;

import com.zentalia.wiimu.common.utils.StringUtils;

public abstract class ModelNames {
    /**
     * Case variants are separate entries because equals is case-sensitive: "Uyesee-i50" and
     * "uyesee-i50" both match, but "UYESEE-I50" does not.
     */
    public static boolean isI50SeriesModel(String modelName) {
        if (StringUtils.isBlank(modelName)) {
            return false;
        }
        return modelName.equals("Uyesee-80X")
                || modelName.equals("Uyesee-160")
                || modelName.equals("Uyesee-i50")
                || modelName.equals("uyesee-i50")
                || modelName.equals("uyesee-160")
                || modelName.equals("uyesee-am160")
                || modelName.equals("HDL-i50")
                || modelName.equals("AAT-i50")
                || modelName.equals("OEM-i50")
                || modelName.equals("a28youyishi");
    }

    /**
     * Spaces inside names such as "iEAST M3" are part of the match, so a trailing space or a
     * different case gives false.
     */
    public static boolean isAcSeriesModel(String modelName) {
        if (StringUtils.isBlank(modelName)) {
            return false;
        }
        return modelName.equals("iEAST-01")
            || modelName.equals("iEAST-4Z")
            || modelName.equals("iEAST-O")
            || modelName.equals("iEAST-9023")
            || modelName.equals("U-AAT3")
            || modelName.equals("iEAST M3")
            || modelName.equals("AAT Audiocast AC-2")
            || modelName.equals("Uyesee-AC1");
    }

    /**
     * Underscore and hyphen forms, and the iEAST and iEast spellings, are each separate entries;
     * "iEAST-03" is not among them, so it returns false.
     */
    public static boolean isMSeriesModel(String modelName) {
        if (StringUtils.isBlank(modelName)) {
            return false;
        }
        return modelName.equals("iEAST-02")
            || modelName.equals("AudioCast-M")
            || modelName.equals("AudioCast_M")
            || modelName.equals("iEAST-M")
            || modelName.equals("M5-AudioCast")
            || modelName.equals("iEAST_03")
            || modelName.equals("iEast-03")
            || modelName.equals("iEast-02")
            || modelName.equals("iEAST_02");
    }

    /**
     * Exactly two names match; a whitespace-only string passes the guard and then fails both
     * comparisons.
     */
    public static boolean isUTrunkSpeaker(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            return false;
        }
        return modelName.equals("U_Trunk_speaker_GM") || modelName.equals("U_Trunk_speaker_PM");
    }

    /**
     * Names are compared verbatim, with variant spellings as separate entries: "AudioCast_03" and
     * "AudoCast_03" both return true, while "AudioCast_02" returns false.
     */
    public static boolean isAudioCastModel(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            return false;
        }
        return modelName.equals("AudioCast_M5_2")
            || modelName.equals("AudioCast_M30")
            || modelName.equals("AudioCast_160")
            || modelName.equals("AudioCast_i50")
            || modelName.equals("AudioCast_01")
            || modelName.equals("AudoCast_03")
            || modelName.equals("AudioCast_03")
            || modelName.equals("AudioCst_05")
            || modelName.equals("AudioCast_05")
            || modelName.equals("AudioCast_04")
            || modelName.equals("iEAST_test")
            || modelName.equals("iEAST_CS01")
            || modelName.equals("iEAST_CS02")
            || modelName.equals("iEAST_CS03")
            || modelName.equals("iEAST_CS04")
            || modelName.equals("U10_AC1")
            || modelName.equals("U10_AC2")
            || modelName.equals("U10_AC3")
            || modelName.equals("U10_aa1_1")
            || modelName.equals("U10_aa1_2")
            || modelName.equals("U10_aa1_3")
            || modelName.equals("U10_aa1_4")
            || modelName.equals("U10_Project_S2v2")
            || modelName.equals("U10_Project_S3")
            || modelName.equals("U10_FACTOR_01")
            || modelName.equals("U10_FACTOR_02")
            || modelName.equals("U10_FACTOR_03")
            || modelName.equals("U10_Playstream_31")
            || modelName.equals("U10_Playstream_32")
            || modelName.equals("U10_Playstream_33")
            || modelName.equals("U10_PCBA01")
            || modelName.equals("U10_PCBA_02")
            || modelName.equals("U10_PCBA_03")
            || modelName.equals("U10_PCBA_04");
    }
}
