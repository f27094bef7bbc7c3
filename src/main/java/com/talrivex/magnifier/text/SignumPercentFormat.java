/*
 * Formats a fraction as a percentage with exactly scale fraction digits, adding "+" only for
 * positive values; e.g. scale 2 and 0.0123 give "+1.23%" in an English locale, negatives keep the
 * formatter's minus sign, and zero gets no sign.
 */
package com.talrivex.magnifier.text;

import java.text.NumberFormat;

/**
 * 构建带有加减号的百分比形式
 *
 */
public class SignumPercentFormat
{
    private NumberFormat mPercentFormat;

    public SignumPercentFormat(int scale)
    {
        mPercentFormat = NumberFormat.getPercentInstance();
        mPercentFormat.setMaximumFractionDigits(scale);
        mPercentFormat.setMinimumFractionDigits(scale);
    }

    public String format(double d)
    {
        String signum = "";
        if (d > 0)
        {
            signum = "+";
        }
        signum = signum + mPercentFormat.format(d);
        return signum;
    }
}
