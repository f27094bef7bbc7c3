package com.talrivex.magnifier.utils;

import android.util.TypedValue;

import com.talrivex.magnifier.App;

/**
 * Conversions of sizes into pixels with the screen's density and the user's font scale.
 */
public class DisplayUtil {

    public static float convertDp2Px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                App.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * Follows the user's font-size setting, so use it for text and dp for layout.
     */
    public static float convertSp2Px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                App.getAppContext().getResources().getDisplayMetrics());
    }
}
