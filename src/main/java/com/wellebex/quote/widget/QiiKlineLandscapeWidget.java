/*
 * Draws one stock's candles from a KlineViewModel. Each redraw reads the highest and lowest prices
 * and splits the width into equal slots. Prices are mapped linearly, so the lowest sits at the
 * bottom edge and the highest at the top.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quotewidget.R;

import java.util.List;

/**
 * K-line candles, oldest on the left: a wick from low to high and a body from open to close, red
 * when the close is at or above the open, green below; the space is shared by all candles.
 */
public class QiiKlineLandscapeWidget extends View {
    private KlineViewModel mViewModel;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QiiKlineLandscapeWidget(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.quote_trend_background_color));
    }

    public void setViewModel(KlineViewModel viewModel) {
        mViewModel = viewModel;
        invalidate();
    }

    /**
     * Redraws without replacing the view model, for when its candles have changed.
     */
    public void invalidateKlineView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewModel == null || mViewModel.getStockDatas().isEmpty()) {
            return;
        }
        List<StockKlineItem> items = mViewModel.getStockDatas();
        double highest = mViewModel.getHighest();
        double lowest = mViewModel.getLowest();
        // A flat range falls back to 1, so y never divides by zero.
        double range = highest > lowest ? highest - lowest : 1;
        float height = getHeight();
        // Width 300 and 10 candles give slots of 30 px. Candle 0 centres at 15, and its body spans
        // 70% of the slot, from 4.5 to 25.5.
        float slot = (float) getWidth() / items.size();
        for (int i = 0; i < items.size(); i++) {
            StockKlineItem item = items.get(i);
            float center = slot * i + slot / 2;
            mPaint.setColor(getResources().getColor(
                    item.closePrice >= item.openPrice ? R.color.solid_red : R.color.solid_green));
            canvas.drawLine(center, y(item.highPrice, lowest, range, height), center,
                    y(item.lowPrice, lowest, range, height), mPaint);
            float top = y(Math.max(item.openPrice, item.closePrice), lowest, range, height);
            float bottom = y(Math.min(item.openPrice, item.closePrice), lowest, range, height);
            // When open equals close the body would have no height, so it is kept at least 1 px
            // tall.
            canvas.drawRect(center - slot * 0.35f, top, center + slot * 0.35f, Math.max(bottom, top + 1), mPaint);
        }
    }

    private static float y(double price, double lowest, double range, float height) {
        // With height 200, lowest 10 and range 5, price 12.5 maps to 200 - 2.5 / 5 * 200 = 100,
        // which is mid-height.
        return (float) (height - (price - lowest) / range * height);
    }
}
