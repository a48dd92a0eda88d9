package lp.callback;

public interface LogListener {
    void e(String tag, String msg);
    void i(String tag, String msg);
    void d(String tag, String msg);
    void w(String tag, String msg);
}
