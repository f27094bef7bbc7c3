/*
 * Passes each log level, plain printing and toasts unchanged to the library's SimpleLogger, so the
 * app's debug output goes through one place.
 */
package com.talrivex.magnifier.debug;

import android.content.Context;

import cn.talretia.lib.debug.SimpleLogger;

public class LogPrinter {

    public static void log_e(String tag, String msg) {
        SimpleLogger.log_e(tag, msg);
    }

    public static void log_d(String tag, String msg) {
        SimpleLogger.log_d(tag, msg);
    }

    public static void log_v(String tag, String msg) {
        SimpleLogger.log_v(tag, msg);
    }

    public static void log_i(String tag, String msg) {
        SimpleLogger.log_i(tag, msg);
    }

    public static void log_w(String tag, String msg) {
        SimpleLogger.log_w(tag, msg);
    }

    public static void print(String msg) {
        SimpleLogger.print(msg);
    }

    /**
     * Unlike the log methods, a toast needs a context, which is passed through as given.
     */
    public static void showToast(Context context, String msg) {
        SimpleLogger.showToast(context, msg);
    }

}
