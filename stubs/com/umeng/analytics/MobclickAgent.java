/* Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): no statistics are sent; errors are only logged. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, error);
    }

    public static void onKillProcess(Context context) {
    }
}
