/*
 * Holds one stock's candle list and scans it on each call for the highest high and the lowest low.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockKlineItem;

import java.util.ArrayList;

/** What the K-line chart of one stock draws: its candles, oldest first, and their price range. */
public class KlineViewModel {
    private final Stock stock;
    private ArrayList<StockKlineItem> stockDatas = new ArrayList<StockKlineItem>();

    public KlineViewModel(Stock stock) {
        this.stock = stock;
    }

    public ArrayList<StockKlineItem> getStockDatas() {
        return stockDatas;
    }

    public void setStockDatas(ArrayList<StockKlineItem> stockDatas) {
        // Null becomes an empty list, so the scans never meet null.
        this.stockDatas = stockDatas != null ? stockDatas : new ArrayList<StockKlineItem>();
    }

    public double getHighest() {
        // Starting at 0 makes an empty list give 0.
        double highest = 0;
        for (StockKlineItem item : stockDatas) {
            highest = Math.max(highest, item.highPrice);
        }
        return highest;
    }

    public double getLowest() {
        double lowest = Double.MAX_VALUE;
        for (StockKlineItem item : stockDatas) {
            lowest = Math.min(lowest, item.lowPrice);
        }
        // An empty list would leave Double.MAX_VALUE, so 0 is returned instead; lows of 10.2 and
        // 9.8 give 9.8.
        return stockDatas.isEmpty() ? 0 : lowest;
    }
}
