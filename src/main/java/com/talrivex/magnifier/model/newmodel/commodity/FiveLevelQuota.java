/*
 * Holds five-level depth as parallel arrays, each price array matching its volume array index by
 * index. Asks run from level five down to level one, and bids from level one up to level five.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

/**
 * 五档行情（/futuresquota/getNewCotsData）：卖五到卖一、买一到买五的价格和量，按显示顺序
 */
public class FiveLevelQuota {
    private double[] askPrices; // 卖五 … 卖一
    private int[] askVolumes;
    private double[] bidPrices; // 买一 … 买五
    private int[] bidVolumes;

    public double[] getAskPrices() {
        return askPrices;
    }

    public int[] getAskVolumes() {
        return askVolumes;
    }

    public double[] getBidPrices() {
        return bidPrices;
    }

    public int[] getBidVolumes() {
        return bidVolumes;
    }
}
