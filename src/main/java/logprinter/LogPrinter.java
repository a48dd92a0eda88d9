package logprinter;

/** Where AppUtils2 sends its log lines: priority is an android.util.Log level. */
public interface LogPrinter {
    void log(int priority, String tag, String msg, Throwable throwable);
}
