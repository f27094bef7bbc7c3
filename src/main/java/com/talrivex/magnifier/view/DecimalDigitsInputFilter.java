package com.talrivex.magnifier.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave more than the given number of digits after the decimal point
 * (amounts of money: 2), so "12.34" can be typed but not "12.345".
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int mDecimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits) {
        mDecimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the text as it would be after the edit: everything before dstart, the inserted
        // chars, then everything after dend.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        // This counts the digits after the first point. In "12.345" the point is at 2 and the
        // length is 6, so 3 digits exceed 2.
        if (point >= 0 && result.length() - point - 1 > mDecimalDigits) {
            // keep the text that the edit would have replaced
            return dest.subSequence(dstart, dend);
        }
        // Null accepts the edit unchanged.
        return null;
    }
}
