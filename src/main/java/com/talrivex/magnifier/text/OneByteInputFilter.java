/*
 * Limits an EditText to a byte budget. It counts the kept text before and after the edited range
 * with Util.computeLenthByByte and trims the incoming text to what remains. filter returns "" to
 * reject the input, or a shorter prefix from fixSplit when the input would reach or pass the
 * budget.
 */
package com.talrivex.magnifier.text;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.talrivex.magnifier.utils.Util;

/**
 * 过滤掉输入字符，使得最后的结果不大于预期给定的字节数。中文为2个字节。
 */
public class OneByteInputFilter implements InputFilter
{
    private final int mMax;

    public OneByteInputFilter(int max)
    {
        this.mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // 获取已有内容
        CharSequence placeStart = dest.subSequence(0, dstart);
        CharSequence placeEnd = dest.subSequence(dend, dest.length());
        // 已有内容占用的长度
        int placeStartLength = Util.computeLenthByByte(placeStart.toString());
        int placeEndLength = Util.computeLenthByByte(placeEnd.toString());
        // 剩余长度
        int supply = this.mMax - placeStartLength - placeEndLength;
        // 是否超出剩余长度，做出相应的调整。
        String s = null; // null keeps the input unchanged.
        // When no budget is left, every inserted character is dropped.
        if (supply <= 0)
        {
            s = "";
        } else
        {
            CharSequence mayAppend = source.subSequence(start, end);
            int appendLength = Util.computeLenthByByte(mayAppend.toString());
            if (appendLength >= supply)
            {
                s = fixSplit(mayAppend.toString(), supply, false);
                // fixSplit returns null when even the first character does not fit, e.g. one
                // multi-byte character with supply 1 counts 2, which is more than 1; that case
                // becomes "" so the insert is rejected instead of kept whole.
                if (TextUtils.isEmpty(s))
                {
                    s = "";
                }
            }
        }
        return s;
    }

    /**
     * Walks s counting 2 for each char whose default-charset encoding has more than one byte and 1
     * otherwise, keeping the longest prefix whose count stays within sum; e.g. "a中b" with sum 3
     * yields "a" at count 1, then "a中" at count 3, where the loop stops.
     */
    private static String fixSplit(String s, int sum, boolean debug)
    {
        int counter = 0;
        String fixString = null;
        for (int i = 0; i < s.length() && counter < sum; i++)
        {
            String compose = "" + s.charAt(i);
            int length = compose.getBytes().length;
            if (length > 1)
            {
                counter += 2;
                if (counter <= sum)
                {
                    fixString = s.substring(0, i + 1);
                }
            } else if (length == 1)
            {
                if (counter <= sum)
                {
                    fixString = s.substring(0, i + 1);
                }
                counter++;
            }
        }
        return fixString;
    }
}
