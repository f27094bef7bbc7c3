package cn.talretia.lib.debug;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.talretia.library.debug.BuildConfig;

/**
 * Debug output of the library: logcat lines, plain prints and toasts, written only while
 * {@link BuildConfig#DEBUG} is on. The message may be any object; null is logged as "null".
 */
public class SimpleLogger {

    public static void log_e(String tag, Object msg) {
        // String.valueOf(Object) turns null into "null", so Log never receives a null message.
        if (BuildConfig.DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void log_d(String tag, Object msg) {
        if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void log_v(String tag, Object msg) {
        if (BuildConfig.DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void log_i(String tag, Object msg) {
        if (BuildConfig.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void log_w(String tag, Object msg) {
        if (BuildConfig.DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        // On Android, System.out also ends up in logcat under the tag System.out.
        if (BuildConfig.DEBUG) System.out.println(msg);
    }

    public static void showToast(Context context, String msg) {
        // Toast needs a Looper thread, so call this from the main thread.
        if (BuildConfig.DEBUG) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
