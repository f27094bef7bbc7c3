package com.wellebex.quote.model;

import java.util.ArrayList;

/** The day's trend: the previous close and a point per traded minute. */
public class StockTrendData {

    /** One minute: time as HHmm, last price, average price, volume of that minute. */
    public static class TrendPoint {
        /**
         * HHmm as an int: 9:30 is 930 and 13:05 is 1305.
         */
        public int time;
        public double price;
        public double avgPrice;
        public long volume;
    }

    private double preClosePrice;
    private int date;
    /**
     * Final and handed out by getPoints, so callers fill the list in place.
     */
    private final ArrayList<TrendPoint> points = new ArrayList<TrendPoint>();

    public double getPreClosePrice() {
        return preClosePrice;
    }

    public void setPreClosePrice(double preClosePrice) {
        this.preClosePrice = preClosePrice;
    }

    /** The trading day as yyyyMMdd. */
    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public ArrayList<TrendPoint> getPoints() {
        return points;
    }
}
