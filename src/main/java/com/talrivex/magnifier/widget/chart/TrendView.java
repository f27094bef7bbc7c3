/*
 * Feeds ChartView the day's minute prices, followed by at most one floating price. The previous
 * close is passed as the reference, which ChartView keeps in range when it is positive.
 */
package com.talrivex.magnifier.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.talrivex.magnifier.model.chart.TrendViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分时图：当天每分钟的价格（TrendViewModel），再加上最新推送的价格（浮动点），以昨收价为参考。
 */
public class TrendView extends ChartView {
    private static final int MINUTES_OF_DAY = 24 * 60;

    private List<TrendViewModel> mChartModels = new ArrayList<>();
    private Double mFloatingPrice;
    private Double mPreClosePrice;

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChartModels(List<TrendViewModel> chartModels) {
        // Null becomes an empty list, so getPrices and getCapacity never meet null.
        mChartModels = chartModels == null ? new ArrayList<TrendViewModel>() : chartModels;
        invalidate();
    }

    public void addFloatingPrice(Double price) {
        // This replaces rather than appends: each new push moves the single floating point.
        mFloatingPrice = price;
        invalidate();
    }

    public Double getPreClosePrice() {
        return mPreClosePrice;
    }

    public void setPreClosePrice(Double preClosePrice) {
        mPreClosePrice = preClosePrice;
        invalidate();
    }

    @Override
    protected List<Float> getPrices() {
        List<Float> prices = new ArrayList<>();
        for (TrendViewModel model : mChartModels) {
            prices.add(model.getLastPrice());
        }
        if (mFloatingPrice != null) {
            prices.add(mFloatingPrice.floatValue());
        }
        return prices;
    }

    @Override
    protected int getCapacity() {
        // Math.min(MINUTES_OF_DAY, 240) is 240, so the axis holds at least 240 points and grows to
        // fit every minute plus the floating point; 300 minutes give 301.
        return Math.max(mChartModels.size() + 1, Math.min(MINUTES_OF_DAY, 240));
    }

    @Override
    protected Float getReferencePrice() {
        return mPreClosePrice == null ? null : mPreClosePrice.floatValue();
    }
}
