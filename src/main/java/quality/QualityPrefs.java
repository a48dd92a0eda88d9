/*
 * Stores the chosen playback quality as an enum ordinal in private shared preferences. getQuality
 * writes a language-based default on the first read, and saveQuality overwrites it. A null context
 * or preferences object falls back to a default quality and writes nothing.
 */
package quality;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.utils.UserPhoneInfo;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

public abstract class QualityPrefs {

    public static EQuality getQuality(Context context) {
        if (context == null) return EQuality.FLUENCY_DEFINITION;
        SharedPreferences prefs = context.getSharedPreferences("qualityName",
                Context.MODE_PRIVATE);
        if (prefs == null) return EQuality.FLUENCY_DEFINITION;
        // On first read, the default depends on the phone language: a Chinese setting stores and
        // returns SUPER_DEFINITION, and any other language HIGH_DEFINITION; commit writes
        // synchronously before the value is returned.
        if (!prefs.contains("qualityIndex")) {
            if (UserPhoneInfo.isLanguageZH()) {
                prefs.edit().putInt("qualityIndex", EQuality.SUPER_DEFINITION.ordinal()).commit();
                return EQuality.SUPER_DEFINITION;
            } else {
                prefs.edit().putInt("qualityIndex", EQuality.HIGH_DEFINITION.ordinal()).commit();
                return EQuality.HIGH_DEFINITION;
            }
        }
        // The stored int is used as an index into values(), so it matches the saved quality only
        // while EQuality keeps its constant order.
        int index = prefs.getInt("qualityIndex", EQuality.HIGH_DEFINITION.ordinal());
        return EQuality.values()[index];
    }

    public static void saveQuality(Context context, EQuality quality) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences("qualityName",
                Context.MODE_PRIVATE);
        if (prefs == null) return;
        // commit blocks until the value is written; quality must be non-null, since ordinal is
        // called on it.
        prefs.edit().putInt("qualityIndex", quality.ordinal()).commit();
    }
}
