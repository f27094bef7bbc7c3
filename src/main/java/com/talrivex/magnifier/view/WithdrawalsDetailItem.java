/*
 * Inflates the row layout, then reads its styled attributes once, in the constructor, to set label
 * text, value text, colors and divider visibility; after that only the value can change, through
 * setContentText.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * One row of the withdrawal details: a label on the left, its value on the right, and a divider
 * below. Layout attributes: detail_text and detail_textColor (the label), detail_content and
 * detail_contentColor (the value), detail_is_show_line (the divider, shown by default).
 */
public class WithdrawalsDetailItem extends LinearLayout {

    /**
     * Kept as a field because setContentText changes it after construction; the label is set once
     * and not kept.
     */
    private TextView mContentView;

    public WithdrawalsDetailItem(Context context) {
        this(context, null);
    }

    public WithdrawalsDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_withdrawals_detail, this, true);
        TextView textView = (TextView) findViewById(R.id.tv_withdrawals_detail_text);
        mContentView = (TextView) findViewById(R.id.tv_withdrawals_detail_content);

        // attrs is null when the row is built in code through the one-argument constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WithdrawalsDetailItem);
        textView.setText(a.getText(R.styleable.WithdrawalsDetailItem_detail_text));
        // The color is set only when the attribute is present, so otherwise the inflated layout's
        // own text color stays and the 0 default is never used.
        if (a.hasValue(R.styleable.WithdrawalsDetailItem_detail_textColor)) {
            textView.setTextColor(a.getColor(R.styleable.WithdrawalsDetailItem_detail_textColor, 0));
        }
        mContentView.setText(a.getText(R.styleable.WithdrawalsDetailItem_detail_content));
        if (a.hasValue(R.styleable.WithdrawalsDetailItem_detail_contentColor)) {
            mContentView.setTextColor(a.getColor(R.styleable.WithdrawalsDetailItem_detail_contentColor, 0));
        }
        boolean showLine = a.getBoolean(R.styleable.WithdrawalsDetailItem_detail_is_show_line, true);
        findViewById(R.id.withdrawals_detail_line).setVisibility(showLine ? VISIBLE : GONE);
        // recycle returns the TypedArray to the framework, so a must not be read after this line.
        a.recycle();
    }

    /**
     * Replaces only the value text; its color from the layout is kept.
     */
    public void setContentText(String content) {
        mContentView.setText(content);
    }
}
