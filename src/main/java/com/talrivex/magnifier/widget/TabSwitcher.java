package com.talrivex.magnifier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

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

    private Part mCheckedPart = Part.Left;
    private OnTabSwitchListener mOnTabSwitchListener;

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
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
            getChildAt(part.ordinal()).setSelected(part == mCheckedPart);
        }
    }
}
