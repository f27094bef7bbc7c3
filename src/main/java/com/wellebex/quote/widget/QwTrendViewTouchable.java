/*
 * Draws a day's price line and average line over a middle line that stands for the previous close,
 * scaled so that the view model's maximum offset from the close reaches the top or bottom edge.
 * setTrendViewModel stores the model and invalidates, and onDraw reads the trends afresh each time
 * it runs, so no path is kept between frames. The price line is red when the last point is at or
 * above the close and green below it.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quotewidget.R;

/**
 * The day's trend: the price line and the average line over the 240 minutes of a trading day,
 * the previous close as the middle line, red above it and green below.
 */
public class QwTrendViewTouchable extends View {
    /**
     * Points are spaced over 240 slots, so a partial day fills only the left part of the view:
     * with 120 points the last x is width*119/239, about half the width.
     */
    private static final int MINUTES_OF_DAY = 240;

    private TrendViewModel mViewModel;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QwTrendViewTouchable(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.quote_trend_background_color));
    }

    public void setTrendViewModel(TrendViewModel viewModel) {
        mViewModel = viewModel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(getResources().getColor(R.color.solid_dark_gray));
        canvas.drawLine(0, height / 2, width, height / 2, mPaint);
        // With no model, or a model whose trends have no points, only the middle line is drawn.
        StockTrendData trends = mViewModel != null ? mViewModel.getTrends() : null;
        if (trends == null || trends.getPoints().isEmpty()) {
            return;
        }
        double preClose = trends.getPreClosePrice();
        double offset = mViewModel.getMaxOffset();
        // A zero offset would divide by zero in the y formulas, so the band falls back to 1% of
        // the close: with a close of 50.00 the edges stand at 49.50 and 50.50.
        if (offset == 0) {
            offset = preClose * 0.01;
        }
        Path price = new Path();
        Path average = new Path();
        int index = 0;
        for (StockTrendData.TrendPoint point : trends.getPoints()) {
            // width is a float, so the division is in floats: index 0 gives x 0 and index 239
            // gives the full width.
            float x = width * index / (MINUTES_OF_DAY - 1);
            // The close maps to half the height and a price one offset above it maps to 0, e.g.
            // height 200, close 10, offset 0.5 and price 10.25 give y = 100 - 0.5*100 = 50; prices
            // beyond the offset fall outside the view.
            float y = (float) (height / 2 - (point.price - preClose) / offset * height / 2);
            float avgY = (float) (height / 2 - (point.avgPrice - preClose) / offset * height / 2);
            // The first point opens both paths with moveTo and every later point joins them with
            // lineTo.
            if (index == 0) {
                price.moveTo(x, y);
                average.moveTo(x, avgY);
            } else {
                price.lineTo(x, y);
                average.lineTo(x, avgY);
            }
            index++;
        }
        StockTrendData.TrendPoint last = trends.getPoints().get(trends.getPoints().size() - 1);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(getResources().getColor(last.price >= preClose ? R.color.solid_red : R.color.solid_green));
        canvas.drawPath(price, mPaint);
        mPaint.setColor(getResources().getColor(R.color.solid_yellow));
        canvas.drawPath(average, mPaint);
    }
}
