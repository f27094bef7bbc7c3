/*
 * Wraps ViewPager so that both touch entry points return false while swiping is off: the pager
 * then neither takes drags from its pages nor handles touches itself, while setCurrentItem still
 * changes pages.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, for pages that are switched by tabs only.
 */
public class ScrollableViewPager extends ViewPager {

    private boolean mScrollable = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, the && returns before the superclass ever sees the event.
        return mScrollable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mScrollable && super.onTouchEvent(event);
    }
}
