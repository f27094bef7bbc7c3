/*
 * Quote and limit data for one product, with upper-case JSON keys mapped by Gson; callers read the
 * reserved price limits as doubles and the per-order buy and sell lot caps as ints.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import com.google.gson.annotations.SerializedName;

public class CommodityInfo {
    /**
     * 最新价（查询品种的时候的最新价）
     */
    @SerializedName("NEWPRICE")
    private String NEWPRICE;

    /**
     * 涨跌额
     */
    @SerializedName("RAISELOSE")
    private String RAISELOSE;

    /**
     * 涨跌幅
     */
    @SerializedName("RAISELOSEF")
    private String RAISELOSEF;

    /**
     * 开盘价
     */
    @SerializedName("OPENPRICE")
    private String OPENPRICE;

    /**
     * 今日最低价
     */
    @SerializedName("LOWPRICE")
    private String LOWPRICE;

    /**
     * 卖手上限
     */
    @SerializedName("MAXSQTY")
    private int MAXSQTY;

    /**
     * 买手上限
     */
    @SerializedName("MAXBQTY")
    private int MAXBQTY;

    /**
     * 预约涨停上限
     */
    @SerializedName("LIMITUP")
    private String upStopPrice;

    /**
     * 预约跌停下限
     */
    @SerializedName("LIMITDOWN")
    private String downStopPrice;

    /**
     * Parses the LIMITUP text on each call: "12.50" gives 12.5, an absent value gives -1, and text
     * that is not a number throws NumberFormatException.
     */
    public double getUpStopPrice() throws NumberFormatException {
        return upStopPrice != null ? Double.valueOf(upStopPrice) : -1;
    }

    public double getDownStopPrice() throws NumberFormatException {
        return downStopPrice != null ? Double.valueOf(downStopPrice) : -1;
    }

    @Override
    public String toString() {
        return "CommodityInfo{" +
                "upStopPrice='" + upStopPrice + '\'' +
                ", downStopPrice='" + downStopPrice + '\'' +
                '}';
    }

    /**
     * Returns MAXSQTY, which stays 0 when the key is absent from the JSON.
     */
    public int getMaxSellQuality() {
        return MAXSQTY;
    }

    public int getMaxBuyQuality() {
        return MAXBQTY;
    }
}
