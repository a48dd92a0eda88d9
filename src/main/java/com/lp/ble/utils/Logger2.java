package com.lp.ble.utils;

import android.util.Log;

public abstract class Logger2 {

    private static LogPrinter printer;

    public interface LogPrinter{
        void print(String tag, String msg);
    }

    public static void logError(String tag, String msg){
        if (printer != null){
            printer.print(tag, msg);
            return;
        }
        Log.e(tag, msg);
    }

    public static void logInfo(String tag, String msg){
        if (printer != null){
            printer.print(tag, msg);
            return;
        }
        Log.i(tag, msg);
    }

    public static void setPrinter(LogPrinter printer) {
        Logger2.printer = printer;
    }
}
