/*
 * Inflates a fixed row layout into itself and fills the icon, label, value and divider from the
 * element's styled attributes, once, in the constructor. After that only the value changes,
 * through setContentText writing to the view held in mContentView.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * One row of the about screen: an icon, a label, a value on the right and a divider below.
 * Layout attributes: about_img_left (the icon), about_text and about_textColor (the label),
 * about_content and about_contentColor (the value), about_is_show_line (the divider, shown by
 * default).
 */
public class AboutItem extends LinearLayout {

    /**
     * Only the value view is kept, since it is the one child changed after construction.
     */
    private TextView mContentView;

    public AboutItem(Context context) {
        this(context, null);
    }

    public AboutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot true the layout's views become children of this item, so the
        // findViewById calls below must come after this line or they find nothing.
        LayoutInflater.from(context).inflate(R.layout.layout_about_item, this, true);
        ImageView imageView = (ImageView) findViewById(R.id.about_item_img);
        TextView textView = (TextView) findViewById(R.id.about_item_text);
        mContentView = (TextView) findViewById(R.id.about_item_content);

        // From the one-argument constructor attrs is null, so no attribute has a value: the icon
        // is hidden, label and value get null text and the divider shows.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AboutItem);
        if (a.hasValue(R.styleable.AboutItem_about_img_left)) {
            imageView.setImageDrawable(a.getDrawable(R.styleable.AboutItem_about_img_left));
        } else {
            imageView.setVisibility(GONE);
        }
        textView.setText(a.getText(R.styleable.AboutItem_about_text));
        if (a.hasValue(R.styleable.AboutItem_about_textColor)) {
            // The colour is set only when given, so the layout's own colour stays otherwise and
            // the 0 default is never used.
            textView.setTextColor(a.getColor(R.styleable.AboutItem_about_textColor, 0));
        }
        mContentView.setText(a.getText(R.styleable.AboutItem_about_content));
        if (a.hasValue(R.styleable.AboutItem_about_contentColor)) {
            mContentView.setTextColor(a.getColor(R.styleable.AboutItem_about_contentColor, 0));
        }
        boolean showLine = a.getBoolean(R.styleable.AboutItem_about_is_show_line, true);
        findViewById(R.id.about_item_line).setVisibility(showLine ? VISIBLE : GONE);
        // Recycled after the last read; the array must not be read after this.
        a.recycle();
    }

    public void setContentText(String content) {
        mContentView.setText(content);
    }
}
