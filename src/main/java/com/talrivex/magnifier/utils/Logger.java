/*
 * Thin wrappers over android.util.Log that write only when the private DEBUG flag is true.
 * One-argument calls use the fixed TAG, and the others use the caller's tag. Each returns Log's
 * result when it writes and -1 when it skips, so with DEBUG false as shown, every call returns -1
 * and logs nothing.
 */
package com.talrivex.magnifier.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志<br>
 * 用戶在修改TAG后，需要修改所有该TAG下的日志<br>
 *
 */
public class Logger
{
    private static final String TAG = "com.tzlc.yqb";
    /**
     * Not final, but nothing in this class sets it, so logging stays off.
     */
    private static boolean DEBUG = false;

    // verbose信息默认使用全局TAG
    public static int v(String log)
    {
        if (DEBUG)
        {
            return Log.v(TAG, log);
        }
        return -1;
    }

    // verbose信息用戶手动指定TAG
    public static int v(String tag, String log)
    {
        // A null or empty tag makes the call a no-op returning -1, even with DEBUG on.
        if (DEBUG && !TextUtils.isEmpty(tag))
        {
            return Log.v(tag, log);
        }
        return -1;
    }

    // debug信息默认使用全局TAG
    public static int d(String log)
    {
        if (DEBUG)
        {
            return Log.d(TAG, log);
        }
        return -1;
    }

    // debug信息用戶手动指定TAG
    public static int d(String tag, String log)
    {
        if (DEBUG && !TextUtils.isEmpty(tag))
        {
            return Log.d(tag, log);
        }
        return -1;
    }

    // info信息默认使用全局TAG
    public static int i(String log)
    {
        if (DEBUG)
        {
            return Log.i(TAG, log);
        }
        return -1;
    }

    // info信息用戶手动指定TAG
    public static int i(String tag, String log)
    {
        if (DEBUG && !TextUtils.isEmpty(tag))
        {
            return Log.i(tag, log);
        }
        return -1;
    }

    // warning信息默认使用全局TAG
    public static int w(String log)
    {
        if (DEBUG)
        {
            return Log.w(TAG, log);
        }
        return -1;
    }

    // warning信息用戶手动指定TAG
    public static int w(String tag, String log)
    {
        if (DEBUG && !TextUtils.isEmpty(tag))
        {
            return Log.w(tag, log);
        }
        return -1;
    }

    // error信息默认使用全局TAG
    public static int e(String log)
    {
        if (DEBUG)
        {
            return Log.e(TAG, log);
        }
        return -1;
    }

    // error信息用戶手动指定TAG
    public static int e(String tag, String log)
    {
        if (DEBUG && !TextUtils.isEmpty(tag))
        {
            return Log.e(tag, log);
        }
        return -1;
    }

    public static int e(String tag, String log, Throwable throwable)
    {
        // Same tag rule as above; the throwable is passed to Log along with the message.
        if (DEBUG && !TextUtils.isEmpty(tag))
        {
            return Log.e(tag, log,throwable);
        }
        return -1;
    }

    public static int e(String tag, Object o)
    {
        // Unlike the other tagged variants, the tag is not checked for emptiness, and a null
        // object is logged as the text "null".
        if(DEBUG){
            return Log.e(tag, o==null?"null":o.toString());
        }
        return -1;
    }
}
