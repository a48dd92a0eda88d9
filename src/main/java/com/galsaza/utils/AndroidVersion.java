package com.galsaza.utils;

/**
 * Single shared instance of SDK level checks. Every method is an "at least" test except
 * isAndroid7, which matches API 24 exactly and excludes 7.1 (API 25).
 */
public final class AndroidVersion {
    
    public final static AndroidVersion instance = new AndroidVersion();

    private AndroidVersion() {}
    
    public final boolean isAndroid7() {
        return android.os.Build.VERSION.SDK_INT == 24;
    }

    public final boolean isAndroidOOrLater() {
        return android.os.Build.VERSION.SDK_INT >= 26;
    }

    public final boolean isAndroidR() {
        return android.os.Build.VERSION.SDK_INT >= 30;
    }

    public final boolean isAndroidS() {
        return android.os.Build.VERSION.SDK_INT >= 31;
    }

    public final boolean isAndroidT() {
        return android.os.Build.VERSION.SDK_INT >= 33;
    }

    public final boolean isAndroid14() {
        return android.os.Build.VERSION.SDK_INT >= 34;
    }

    public final boolean isAndroid15() {
        return android.os.Build.VERSION.SDK_INT >= 35;
    }

    public final boolean isAndroid14OrLater() {
        return isAndroid14();
    }
}
