package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockTrendData;

/** What the trend chart of one stock draws: the day's trend, and its price range around the previous close. */
public class TrendViewModel {
    private final Stock stock;
    private StockTrendData trends;

    public TrendViewModel(Stock stock) {
        this.stock = stock;
    }

    public StockTrendData getTrends() {
        return trends;
    }

    public void setTrends(StockTrendData trends) {
        this.trends = trends;
    }

    /** The largest distance of a price from the previous close, so that the close sits mid-chart. */
    public double getMaxOffset() {
        // Covers both the price and the average line so that neither runs off the chart. With
        // close 10.00 and prices 10.30 and 9.80 it gives 0.30. It is 0 when there is no trend or
        // no points.
        double offset = 0;
        if (trends != null) {
            for (StockTrendData.TrendPoint point : trends.getPoints()) {
                offset = Math.max(offset, Math.abs(point.price - trends.getPreClosePrice()));
                offset = Math.max(offset, Math.abs(point.avgPrice - trends.getPreClosePrice()));
            }
        }
        return offset;
    }
}
