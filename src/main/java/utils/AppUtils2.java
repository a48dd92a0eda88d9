/*
 * Static helpers with two swappable hooks: a LogPrinter that takes over logging and an
 * ActivityProvider that takes over activity lookup. When a hook is unset, Android's Log or the
 * utility library is used. Main-thread work either goes through the library or is queued on one
 * shared main-looper Handler, and background work goes to the library's cached pool. Preferences
 * use the library's default store, and toLetters builds pinyin sort keys. Each hook is a plain
 * static field that is read once into a local before use.
 */
package utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.config.SourceConfig;
import logprinter.LogPrinter;

/**
 * Small helpers the whole app shares: empty checks, logging through the installed printer, the
 * application and top activity, main-thread and background runs, toasts and preferences.
 */
public final class AppUtils2 {

    /**
     * Lets the app supply its own activity tracking; with none set, the library's lookups are
     * used.
     */
    public interface ActivityProvider {
        Activity getTopActivity();

        List getActivityList();
    }

    private static final String LOG_TAG = "UI";

    /**
     * Bound to the main looper once, so post and postDelayed run on the main thread whatever
     * thread calls them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until setLogPrinter is called; print then falls back to Log.println.
     */
    private static LogPrinter logPrinter;

    private static ActivityProvider activityProvider;

    private AppUtils2() {
    }

    /** Null, an empty CharSequence, Collection, Map or array. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map) value).isEmpty();
        }
        // Arrays of any element type, primitives included, are measured by reflection; any other
        // object counts as not empty.
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    /** A play-mode (PLM) input type the app knows how to show and select (see SourceConfig). */
    public static boolean isPlmAvailable(String plmType) {
        // True only for a non-empty type that is a key of SourceConfig's input source names.
        return !isEmpty(plmType) && SourceConfig.INSTANCE.getInputSourceNames().containsKey(plmType);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /** A file path that names something: not null or empty. */
    public static boolean isValidPath(String path) {
        return path != null && !path.isEmpty();
    }

    /** A directory given as its path segments: at least one segment, none empty. */
    public static boolean isValidDir(String[] segments) {
        if (segments == null || segments.length == 0) return false;
        for (String segment : segments) {
            if (isEmpty(segment)) return false;
        }
        return true;
    }

    public static boolean isEqual(Object first, Object second) {
        // Two nulls are equal; a null and a non-null never are.
        return first == null ? second == null : first.equals(second);
    }

    /** Network names compare without the quotes Android puts around an SSID. */
    public static boolean isSameNetwork(String first, String second) {
        return isEqual(unquote(first), unquote(second));
    }

    private static String unquote(String name) {
        // Only a surrounding pair of quotes is stripped: "\"Home\"" gives Home, while a single
        // quote character or an unquoted name is returned as it is.
        if (name != null && name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    public static Object cast(Object value, Class type) {
        // Returns null when value is null or not of the type, instead of throwing
        // ClassCastException.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static void setLogPrinter(LogPrinter printer) {
        logPrinter = printer;
    }

    private static void print(int priority, String msg, Throwable throwable) {
        // Read once into a local so that a concurrent setLogPrinter cannot change it between the
        // check and the call.
        LogPrinter printer = logPrinter;
        if (printer != null) {
            printer.log(priority, LOG_TAG, msg, throwable);
        } else if (throwable != null) {
            // With no printer, the stack trace is appended to the message on a new line.
            Log.println(priority, LOG_TAG, msg + '\n' + Log.getStackTraceString(throwable));
        } else {
            // String.valueOf writes a null message as "null".
            Log.println(priority, LOG_TAG, String.valueOf(msg));
        }
    }

    /**
     * log and logInfo both write at INFO.
     */
    public static void log(String msg) {
        print(Log.INFO, msg, null);
    }

    public static void logInfo(String msg) {
        print(Log.INFO, msg, null);
    }

    public static void logDebug(String msg) {
        print(Log.DEBUG, msg, null);
    }

    public static void logTrace(String msg) {
        print(Log.VERBOSE, msg, null);
    }

    public static void logError(Throwable throwable) {
        // The throwable's toString is the message, and the throwable itself goes along for its
        // stack trace.
        print(Log.ERROR, String.valueOf(throwable), throwable);
    }

    public static void setActivityProvider(ActivityProvider provider) {
        activityProvider = provider;
    }

    public static Activity getTopActivity() {
        ActivityProvider provider = activityProvider;
        // Falls back to the library's top activity when no provider is set.
        return provider != null ? provider.getTopActivity() : ActivityUtils.getTopActivity();
    }

    /** The app's open activities, from the installed provider when there is one. */
    public static List<Activity> getActivityList() {
        ActivityProvider provider = activityProvider;
        return provider != null ? provider.getActivityList() : ActivityUtils.getActivityList();
    }

    public static Application getApp() {
        // The application the utility library was initialised with.
        return Utils.getApp();
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    /** Always queued on the main thread, even from it. */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Queued on the same main-looper handler as post, after delayMillis.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void execute(Runnable runnable) {
        // Runs on the library's shared cached pool, so runnables may run at the same time and in
        // any order.
        ThreadUtils.getCachedPool().execute(runnable);
    }

    public static void showToast(CharSequence msg) {
        ToastUtils.showShort(msg);
    }

    public static void putString(String key, String value) {
        SPUtils.getInstance().put(key, value);
    }

    public static void putInt(String key, int value) {
        SPUtils.getInstance().put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        SPUtils.getInstance().put(key, value);
    }

    public static String getString(String key) {
        return SPUtils.getInstance().getString(key);
    }

    public static int getInt(String key) {
        // A missing key reads as 0.
        return SPUtils.getInstance().getInt(key, 0);
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return SPUtils.getInstance().getBoolean(key);
    }

    public static long availableMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) getApp().getSystemService(Context.ACTIVITY_SERVICE);
        // Fills info with the system's current figures; availMem is in bytes.
        am.getMemoryInfo(info);
        return info.availMem;
    }

    public static boolean isLowMemory(long minBytes) {
        // True when available bytes are below minBytes; an equal amount counts as enough.
        return availableMemory() < minBytes;
    }

    /** Chinese characters become their pinyin (no tones, lower case); the rest stays. */
    public static String toLetters(String text) {
        if (isEmpty(text)) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // Works one char at a time, so a character stored as two chars gets no pinyin and passes
        // through unchanged.
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // Gives null for a non-Chinese char, which is then appended unchanged; for a
                // character with several readings, only the first is used.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format above is a valid combination.
            }
            if (pinyin != null && pinyin.length > 0) {
                // For example, "中文 A" gives "zhongwen A".
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String sortKey(String name) {
        // toLetters only lower-cases the pinyin, so the whole key is lower-cased here; Locale.ROOT
        // keeps the result the same under any device language, so "Beijing北京" gives
        // "beijingbeijing".
        return toLetters(name).toLowerCase(Locale.ROOT);
    }
}
