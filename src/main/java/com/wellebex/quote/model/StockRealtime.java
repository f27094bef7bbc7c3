package com.wellebex.quote.model;

import java.util.ArrayList;

/**
 * The full quote: the day's open, high, low, volume (shares), turnover ratio (a fraction) and the
 * 52-week range. A block (industry) also counts its rising, falling and all members and names its
 * leading risers.
 */
public class StockRealtime extends Realtime {
    /**
     * Filled for a block only; for a single stock these stay 0 and null unless set.
     */
    public int RiseCount;
    public int FallCount;
    public int TotalStocks;
    public ArrayList<StockRealtime> RiseLeadingStocks;

    private double openPrice;
    private double highPrice;
    private double lowPrice;
    private double totalVolume;
    private double turnoverRatio;
    private double weekHighPrice52;
    private double weekLowPrice52;

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public double getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(double totalVolume) {
        this.totalVolume = totalVolume;
    }

    /**
     * Boxes the primitive, so it never returns null.
     */
    public Double getTurnoverRatio() {
        return turnoverRatio;
    }

    public void setTurnoverRatio(double turnoverRatio) {
        this.turnoverRatio = turnoverRatio;
    }

    /** The new price less the previous close. */
    public double getPriceChange() {
        // An absolute change: 10.50 against 10.00 gives 0.50. It is computed each time and does
        // not update priceChangePrecent.
        return getNewPrice() - getPreClosePrice();
    }

    public double get52WeekHighPrice() {
        return weekHighPrice52;
    }

    public void set52WeekHighPrice(double price) {
        this.weekHighPrice52 = price;
    }

    public double get52WeekLowPrice() {
        return weekLowPrice52;
    }

    public void set52WeekLowPrice(double price) {
        this.weekLowPrice52 = price;
    }
}
