package com.wellebex.quote.model;

/** One candle: its time (yyyyMMdd for days and weeks, yyyyMMddHHmm for minutes), OHLC and volume. */
public class StockKlineItem {
    /**
     * A long, because the 12 digits of yyyyMMddHHmm do not fit in an int.
     */
    public long time;
    public double openPrice;
    public double highPrice;
    public double lowPrice;
    public double closePrice;
    public long volume;
}
