/*
 * Builds one TextView tab per adapter page when setViewPager is called, lays them out in a row,
 * and draws a 6-pixel bar under the tab whose index equals the pager's current item. Selection
 * flows one way: a tab click moves the pager, and the pager's page-change callback marks the
 * matching tab selected and redraws. Distribution and title colors apply only to tabs built later,
 * so they must be set before setViewPager; the indicator color can change at any time.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签条：ViewPager 每页一个标签（页标题），点击标签切换页面，选中的标签下画指示线。
 */
public class SlidingTabLayout extends LinearLayout {

    public interface TabClickListener2 {
        void onClick(int position, View currentTab);
    }

    private ViewPager mViewPager;
    private boolean mDistributeEvenly;
    private ColorStateList mTitleTextColor;
    private TabClickListener2 mOnTabClickListener;
    private final Paint mIndicatorPaint = new Paint();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; clearing this flag lets the indicator bar be
        // drawn.
        setWillNotDraw(false);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setTitleTextColor(ColorStateList color) {
        mTitleTextColor = color;
    }

    /**
     * Only the first color is used, so at least one must be passed.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mIndicatorPaint.setColor(colors[0]);
        invalidate();
    }

    public void setOnTabClickListener(TabClickListener2 listener) {
        mOnTabClickListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Tabs from an earlier call are removed, so calling this again rebuilds the row from the
        // current adapter.
        removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // These paddings are raw pixels, not dp.
            tab.setPadding(16, 24, 16, 24);
            if (mTitleTextColor != null) {
                tab.setTextColor(mTitleTextColor);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                    if (mOnTabClickListener != null) {
                        mOnTabClickListener.onClick(position, v);
                    }
                }
            });
            // Even distribution gives each tab zero width and weight 1, so the tabs share the row
            // equally; otherwise each tab is as wide as its title.
            addView(tab, mDistributeEvenly ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // ViewPager keeps one listener through this setter, so this replaces any set earlier, and
        // a later one replaces this.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection();
            }
        });
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            // The selected state lets a ColorStateList title color mark the current tab.
            getChildAt(i).setSelected(i == mViewPager.getCurrentItem());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The index check covers a current item with no tab built for it, such as when the adapter
        // has more pages than tabs.
        if (mViewPager != null && mViewPager.getCurrentItem() < getChildCount()) {
            View selected = getChildAt(mViewPager.getCurrentItem());
            canvas.drawRect(selected.getLeft(), getHeight() - 6, selected.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
