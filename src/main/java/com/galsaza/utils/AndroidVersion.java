/*
 * A single shared instance answers SDK level checks against Build.VERSION.SDK_INT. Every check is
 * "this level or later" except isAndroid7, which matches one level exactly.
 */
package com.galsaza.utils;

public final class AndroidVersion {
    
    public final static AndroidVersion instance = new AndroidVersion();

    private AndroidVersion() {}
    
    /**
     * True only on API level 24 itself, not on later releases.
     */
    public final boolean isAndroid7() {
        return android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N;
    }

    public final boolean isAndroidOOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /**
     * Holds for R and every later level, as do the S, T, 14 and 15 checks despite their names.
     */
    public final boolean isAndroidR() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R;
    }

    public final boolean isAndroidS() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S;
    }

    public final boolean isAndroidT() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU;
    }

    public final boolean isAndroid14() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    public final boolean isAndroid15() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    /**
     * Returns the same result as isAndroid14.
     */
    public final boolean isAndroid14OrLater() {
        return isAndroid14();
    }
}
