/*
 * Wires the first two children declared in the layout as Left and Right, using each enum
 * constant's ordinal as its child index, and keeps which one is checked. A click or a call to
 * switchPart changes the checked part, marks that child selected and the other not, then tells the
 * listener; choosing the part already checked does nothing. The text, color and background setters
 * work on those same two children, casting them to TextView where text is involved.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 两段式切换按钮：布局中的前两个子 View 分别是左、右两段，点击切换选中的一段并通知监听者
 */
public class TabSwitcher extends LinearLayout {

    public enum Part {
        Left, Right
    }

    public interface OnTabSwitchListener {
        void onTabSwitch(TabSwitcher tabSwitcher, Part checkedPart);
    }

    /**
     * Left is checked from the start; onFinishInflate shows that without calling the listener.
     */
    private Part mCheckedPart = Part.Left;
    private OnTabSwitchListener mOnTabSwitchListener;

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs at least two children: Left.ordinal() is 0 and Right.ordinal() is 1, so any
        // further children get no click handling.
        for (final Part part : Part.values()) {
            getChildAt(part.ordinal()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPart(part);
                }
            });
        }
        updateParts();
    }

    public void setOnTabSwitchListener(OnTabSwitchListener listener) {
        mOnTabSwitchListener = listener;
    }

    /** 左、右两段的文字（两段为 TextView 时） */
    public void setText(int leftTextId, int rightTextId) {
        ((TextView) getChildAt(Part.Left.ordinal())).setText(leftTextId);
        ((TextView) getChildAt(Part.Right.ordinal())).setText(rightTextId);
    }

    /** 两段的文字颜色：颜色状态列表，选中与否不同 */
    public void setTextColor(int colorListId) {
        ColorStateList colors = getResources().getColorStateList(colorListId);
        for (Part part : Part.values()) {
            ((TextView) getChildAt(part.ordinal())).setTextColor(colors);
        }
    }

    /** 左、右两段的背景 */
    public void setPartBackground(int leftResId, int rightResId) {
        getChildAt(Part.Left.ordinal()).setBackgroundResource(leftResId);
        getChildAt(Part.Right.ordinal()).setBackgroundResource(rightResId);
    }

    public Part getCheckedPart() {
        return mCheckedPart;
    }

    /** 选中一段；选中的一段有变化时通知监听者 */
    public void switchPart(Part part) {
        if (part == mCheckedPart) {
            return;
        }
        mCheckedPart = part;
        updateParts();
        if (mOnTabSwitchListener != null) {
            mOnTabSwitchListener.onTabSwitch(this, part);
        }
    }

    private void updateParts() {
        for (Part part : Part.values()) {
            // Selected state lets state lists in the children's backgrounds and text colors show
            // which part is checked.
            getChildAt(part.ordinal()).setSelected(part == mCheckedPart);
        }
    }
}
