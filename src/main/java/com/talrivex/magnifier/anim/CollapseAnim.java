/*
 * Shrinks a view's height over 300 ms, starting from the height measured when the animation was
 * built, and hides the view on the last frame.
 */
package com.talrivex.magnifier.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把一个 View 从它的高度收起到 0，然后隐藏
 */
public class CollapseAnim extends Animation {
    private final View mView;
    private final int mInitialHeight;

    public CollapseAnim(View view) {
        mView = view;
        // The height is read once, here. A view that has not been measured yet gives 0.
        mInitialHeight = view.getMeasuredHeight();
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At the last frame the view is hidden instead of being set to height 0.
        if (interpolatedTime == 1) {
            mView.setVisibility(View.GONE);
        } else {
            // For example, an initial height of 200 at 0.25 gives 200 - 50 = 150.
            mView.getLayoutParams().height = mInitialHeight - (int) (mInitialHeight * interpolatedTime);
            mView.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
