package com.talrivex.magnifier.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.talrivex.magnifier.App;

/**
 * Toasts shown from anywhere with the application context. A new toast replaces the one still on
 * screen, so quick successive messages do not queue up.
 */
public class ToastUtil {

    /**
     * Holds the last toast made so the next one can cancel it. Toasts are built on the application
     * context, so no screen is kept alive by this field.
     */
    private static Toast sToast;

    public static void showShortToastMsg(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToastMsg(int resId) {
        show(App.getAppContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToastMsg(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showLongToastMsg(int resId) {
        show(App.getAppContext().getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * Shows a short toast just below the given view, where the user's eyes are (the input field
     * the message is about).
     */
    public static void makeText(String msg, View anchor) {
        Toast toast = createToast(msg, Toast.LENGTH_SHORT);
        if (toast == null) {
            return;
        }
        int[] location = new int[2];
        // Screen coordinates, because the toast's offsets below are measured from the screen's top
        // left and not from the anchor's parent.
        anchor.getLocationOnScreen(location);
        // x is the anchor's left edge; y is its top plus its height, which puts the toast's top at
        // the anchor's bottom edge.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0], location[1] + anchor.getHeight());
        toast.show();
    }

    public static void makeText(int resId, View anchor) {
        makeText(App.getAppContext().getString(resId), anchor);
    }

    private static void show(String msg, int duration) {
        Toast toast = createToast(msg, duration);
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * @return null for an empty message, which is not shown
     */
    private static Toast createToast(String msg, int duration) {
        // Null or empty text shows nothing and leaves the toast already on screen where it is.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        if (sToast != null) {
            // Cancelled before the new one is made, so the old toast leaves at once instead of
            // finishing its time.
            sToast.cancel();
        }
        sToast = Toast.makeText(App.getAppContext(), msg, duration);
        return sToast;
    }
}
