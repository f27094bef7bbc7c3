/*
 * Measures the view's full content height at the parent's width, sets its height to 0 and makes it
 * visible, then grows it over 300 ms. On the last frame it switches to wrap_content.
 */
package com.talrivex.magnifier.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把一个隐藏的 View 从高度 0 展开到它的内容高度
 */
public class ExpandAnim extends Animation {
    private final View mView;
    private final int mTargetHeight;

    public ExpandAnim(View view) {
        mView = view;
        // The width is fixed to the parent's width and the height is left unbounded, so the
        // content gets its full height. The parent must already be laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mTargetHeight = view.getMeasuredHeight();
        // The height is set to 0 before the view becomes visible, so its full height never
        // flashes.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, 200 at 0.5 gives 100. At the end, WRAP_CONTENT lets the view follow later
        // changes in its content.
        mView.getLayoutParams().height = interpolatedTime == 1
                ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (mTargetHeight * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
