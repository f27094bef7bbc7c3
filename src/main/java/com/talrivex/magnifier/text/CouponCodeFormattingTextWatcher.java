/*
 * Reformats an EditText after each edit by writing back TextUtil.addSeparator applied to the
 * trimmed text, the interval and the separator, then moving the cursor to the end. mSelfChange
 * mutes the callback that this write-back fires, and mPreviousText holds the last text so that a
 * one-character deletion at the end passes through unchanged.
 */
package com.talrivex.magnifier.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talrivex.magnifier.utils.TextUtil;

/**
 * 输入时每隔固定字符数插入分隔符，用于格式化优惠码。<br/>
 *
 */
public class CouponCodeFormattingTextWatcher implements TextWatcher
{
    private static final String SEPARATOR = " ";
    private static final int INTERVAL = 4;
    private final EditText mEditText;
    private final int mInterval;
    private final String mSeparator;
    private boolean mSelfChange;
    private String mPreviousText;

    /**
     * Change the format while typing.
     *
     * @param editText the edit user watch the type.
     */
    public CouponCodeFormattingTextWatcher(EditText editText)
    {
        mEditText = editText;
        mInterval = INTERVAL;
        mSeparator = SEPARATOR;
    }

    /**
     * Change the format while typing.
     *
     * @param editText  the edit user watch the type.
     * @param interval  insert the separator every interval.
     * @param separator the separator.
     */
    public CouponCodeFormattingTextWatcher(EditText editText, int interval, String separator)
    {
        mEditText = editText;
        mInterval = interval;
        mSeparator = separator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (!mSelfChange)
        {
            // A backspace at the end, e.g. "1234 5" becoming "1234 ", is kept as typed, because
            // reformatting it could put back what the user just removed; only the stored text is
            // updated.
            if (mPreviousText != null && mPreviousText.length() > s.length()
                    && s.toString().equals(mPreviousText.substring(0, mPreviousText.length() - 1)))
            {
                mPreviousText = s.toString();

            } else
            {
                // Set before setText because setText calls afterTextChanged again on the same
                // thread, and cleared afterwards so the next user edit is handled.
                mSelfChange = true;
                mEditText.setText(TextUtil.addSeparator(s.toString().trim(), mInterval, mSeparator));
                mPreviousText = mEditText.getText().toString();
                mEditText.setSelection(mEditText.getText().toString().length());
                mSelfChange = false;
            }
        }
    }
}
