/*
 * Draws a price chart in onDraw. It asks the subclass for its prices and x-axis capacity, then
 * finds their lowest and highest price, widened to take in a positive reference price. It draws
 * mBaselines evenly spaced horizontal lines, labelled with prices from the highest at the top to
 * the lowest at the bottom, and a line joining the non-null prices. setProduct only picks the
 * label format, and setBaselines sets the line count and asks for a redraw.
 */
package com.talrivex.magnifier.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.util.List;

/**
 * Base of the price charts: horizontal base lines labelled with prices, and a price line through
 * the points the subclass gives, scaled between their lowest and highest price.
 */
public abstract class ChartView extends View {

    protected Product mProduct;
    private int mBaselines = 4;
    private final Paint mGridPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridPaint.setColor(Color.GRAY);
        mTextPaint.setColor(Color.LTGRAY);
        mTextPaint.setTextSize(18);
        mLinePaint.setColor(Color.rgb(0xC9, 0xA2, 0x27));
        mLinePaint.setStrokeWidth(3);
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

    public void setBaselines(int baselines) {
        // Kept at least 2, so the divisor mBaselines - 1 in onDraw is never zero.
        mBaselines = Math.max(2, baselines);
        invalidate();
    }

    /** The prices to draw, oldest first; null entries are skipped. */
    protected abstract List<Float> getPrices();

    /** How many points the x axis holds. */
    protected abstract int getCapacity();

    /** A price that must stay in range (the previous close), or null. */
    protected Float getReferencePrice() {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Float> prices = getPrices();
        Float reference = getReferencePrice();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Float price : prices) {
            if (price != null) {
                min = Math.min(min, price);
                max = Math.max(max, price);
            }
        }
        if (reference != null && reference > 0) {
            min = Math.min(min, reference);
            max = Math.max(max, reference);
        }
        // This happens only when the list is empty or all null and no positive reference is given;
        // nothing is drawn then, not even base lines.
        if (min > max) {
            return;
        }
        // A flat series would divide by zero below, so it is widened by 1 on each side; a single
        // price 5 then sits at mid-height between 6 and 4.
        if (max - min < 1e-6) {
            max += 1;
            min -= 1;
        }
        float height = getHeight();
        float width = getWidth();
        for (int i = 0; i < mBaselines; i++) {
            // With 4 lines and height 300, y runs 0, 100, 200, 300, and the labels run from max
            // down to min.
            float y = height * i / (mBaselines - 1);
            canvas.drawLine(0, y, width, y, mGridPaint);
            float price = max - (max - min) * i / (mBaselines - 1);
            String label = mProduct == null ? String.valueOf(price) : FinancialUtil.formatPriceBasedOnFuturesType(price, mProduct);
            // The label is kept at least 24 px down, so the top label, whose line is at y = 0,
            // stays on screen.
            canvas.drawText(label, 4, Math.max(y - 4, 24), mTextPaint);
        }
        // This is the x step per index: capacity 60 over width 590 gives 10 px. A null entry still
        // takes its index, so later points keep their place and the line joins across the gap.
        float step = width / Math.max(1, getCapacity() - 1);
        // The value -1 marks that no point has been placed yet, so the first non-null price only
        // starts the line.
        float lastX = -1;
        float lastY = -1;
        for (int i = 0; i < prices.size(); i++) {
            Float price = prices.get(i);
            if (price == null) {
                continue;
            }
            float x = i * step;
            float y = (max - price) / (max - min) * height;
            if (lastX >= 0) {
                canvas.drawLine(lastX, lastY, x, y, mLinePaint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
