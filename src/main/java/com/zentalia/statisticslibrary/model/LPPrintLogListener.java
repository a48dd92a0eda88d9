package com.zentalia.statisticslibrary.model;

/** Where the statistics library writes its log lines. */
public interface LPPrintLogListener {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void w(String tag, String msg);
}
