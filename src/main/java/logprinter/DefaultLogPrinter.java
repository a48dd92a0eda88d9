package logprinter;

import android.util.Log;

/** Prints each line to logcat at its own priority, with the throwable's stack trace. */
public class DefaultLogPrinter implements LogPrinter {

    @Override
    public void log(int priority, String tag, String msg, Throwable throwable) {
        String text = String.valueOf(msg);
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag == null ? "UI" : tag, text);
    }
}
