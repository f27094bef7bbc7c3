/*
 * Keeps the last 60 pushed prices and hands them to ChartView, whose x axis holds exactly 60
 * points, so a full list spans the whole width.
 */
package com.talrivex.magnifier.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.talrivex.magnifier.model.chart.LightningViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪电图：最近 MAX_POINTS 个行情推送的价格；暂停绘制时（setDrawable(false)）不再加点。
 */
public class LightningView extends ChartView {
    private static final int MAX_POINTS = 60;

    private final List<Float> mPrices = new ArrayList<>();
    private boolean mDrawable = true;

    public LightningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(boolean drawable) {
        mDrawable = drawable;
    }

    public void clearData() {
        mPrices.clear();
        invalidate();
    }

    public void addData(LightningViewModel model) {
        // Pushes that arrive while paused, or that carry no price, are dropped rather than queued.
        if (!mDrawable || model == null || model.getLastPrice() == null) {
            return;
        }
        mPrices.add(model.getLastPrice());
        // One add at a time keeps the size at most 61 here, so dropping the oldest entry once
        // restores the limit.
        if (mPrices.size() > MAX_POINTS) {
            mPrices.remove(0);
        }
        invalidate();
    }

    @Override
    protected List<Float> getPrices() {
        return mPrices;
    }

    @Override
    protected int getCapacity() {
        return MAX_POINTS;
    }
}
