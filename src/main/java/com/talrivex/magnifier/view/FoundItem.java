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
 * One entry of the found tab: an icon, a title, a note on the right, a mark (the unread badge)
 * and a divider below. Layout attributes: img_left (the icon), found_title and found_titleColor,
 * content and contentColor (the note), img_right (the mark, hidden until setRightImgViewShow),
 * is_show_line (the divider, shown by default).
 */
public class FoundItem extends LinearLayout {

    private ImageView mRightImageView;

    public FoundItem(Context context) {
        this(context, null);
    }

    public FoundItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the children belong to this layout and findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_found_item, this, true);
        ImageView leftImageView = (ImageView) findViewById(R.id.found_item_img_left);
        TextView titleView = (TextView) findViewById(R.id.tv_title_found);
        TextView contentView = (TextView) findViewById(R.id.found_item_content);
        mRightImageView = (ImageView) findViewById(R.id.found_item_img_right);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FoundItem);
        if (a.hasValue(R.styleable.FoundItem_img_left)) {
            leftImageView.setImageDrawable(a.getDrawable(R.styleable.FoundItem_img_left));
        } else {
            // Without an icon the view is GONE, so the title moves to the left edge.
            leftImageView.setVisibility(GONE);
        }
        titleView.setText(a.getText(R.styleable.FoundItem_found_title));
        // Colours are set only when given. Otherwise the colour from the item layout stays.
        if (a.hasValue(R.styleable.FoundItem_found_titleColor)) {
            titleView.setTextColor(a.getColor(R.styleable.FoundItem_found_titleColor, 0));
        }
        contentView.setText(a.getText(R.styleable.FoundItem_content));
        if (a.hasValue(R.styleable.FoundItem_contentColor)) {
            contentView.setTextColor(a.getColor(R.styleable.FoundItem_contentColor, 0));
        }
        // Without the attribute, the image from the item layout stays.
        if (a.hasValue(R.styleable.FoundItem_img_right)) {
            mRightImageView.setImageDrawable(a.getDrawable(R.styleable.FoundItem_img_right));
        }
        // The mark is always hidden at first, whatever the attributes say. INVISIBLE keeps its
        // space, so the note does not shift when the mark appears.
        mRightImageView.setVisibility(INVISIBLE);
        // The divider shows unless the layout sets the attribute to false.
        boolean showLine = a.getBoolean(R.styleable.FoundItem_is_show_line, true);
        findViewById(R.id.found_item_line).setVisibility(showLine ? VISIBLE : GONE);
        a.recycle();
    }

    /**
     * Shows or hides the mark: View.VISIBLE, INVISIBLE or GONE.
     */
    public void setRightImgViewShow(int visibility) {
        // GONE, unlike INVISIBLE, also frees the mark's space.
        mRightImageView.setVisibility(visibility);
    }
}
