/*
 * Builds view animations. setBreathAnim and setRotateAnim only configure a caller-supplied
 * AnimatorSet, which the caller must start, while restoreView creates and starts its own set to
 * return a view to full size and opacity.
 */
package com.talrivex.magnifier.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimUtil
{
    // 设置呼吸动画
    public static void setBreathAnim(View v, AnimatorSet animatorSet)
    {
        ValueAnimator anim0 = ObjectAnimator.ofFloat(v, "scaleX", new float[]{1.01f, 0.9f});
        ValueAnimator anim1 = ObjectAnimator.ofFloat(v, "scaleY", new float[]{1.01f, 0.9f});
        ValueAnimator anim2 = ObjectAnimator.ofFloat(v, "scaleX", new float[]{0.9f, 1.01f});
        ValueAnimator anim3 = ObjectAnimator.ofFloat(v, "scaleY", new float[]{0.9f, 1.01f});

        ValueAnimator anim4 = ObjectAnimator.ofFloat(v, "alpha", new float[]{1f, 0.7f});
        ValueAnimator anim5 = ObjectAnimator.ofFloat(v, "alpha", new float[]{0.7f, 1f});

        animatorSet.play(anim0).with(anim1).with(anim4);
        // Every call in this chain refers to anim2, so anim5 runs with anim2 and this whole
        // grow-and-brighten phase starts when anim0 ends.
        animatorSet.play(anim2).with(anim3).after(anim0).with(anim5);
        // Applies to every child, so each phase lasts 1000 ms and one breath takes about 2 s.
        animatorSet.setDuration(1000);
    }

    // 设置旋转动画
    public static void setRotateAnim(View v, AnimatorSet animatorSet)
    {
        final ValueAnimator anim0 = ObjectAnimator.ofFloat(v, "rotation", new float[]{0f, 180f});
        final ValueAnimator anim1 = ObjectAnimator.ofFloat(v, "rotation", new float[]{180f, 360f});

        animatorSet.play(anim0).before(anim1);
        // Each half-turn lasts 2000 ms, so a full 360-degree turn takes about 4 s.
        animatorSet.setDuration(2000);
    }

    // 用于恢复view的缩放, 渐变等效果
    public static void restoreView(View v)
    {
        float scaleY = v.getScaleY();
        float scaleX = v.getScaleX();
        float alpha = v.getAlpha();
        // Starting from the current values lets a view stopped mid-animation, e.g. at scale 0.95,
        // ease back to 1.0 instead of jumping.
        ValueAnimator anim0 = ObjectAnimator.ofFloat(v, "scaleX", new float[]{scaleX, 1.0f});
        ValueAnimator anim1 = ObjectAnimator.ofFloat(v, "scaleY", new float[]{scaleY, 1.0f});
        ValueAnimator anim4 = ObjectAnimator.ofFloat(v, "alpha", new float[]{alpha, 1.0f});
        final AnimatorSet set = new AnimatorSet();
        set.play(anim0).with(anim1).with(anim4);
        set.setDuration(300);
        set.start();
    }
}
