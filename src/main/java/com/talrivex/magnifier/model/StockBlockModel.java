/*
 * Plain mutable holder for one industry block's quote row: block name and code, change and price
 * kept as ready-made strings, counts of rising, falling and total member stocks as ints, and one
 * stock's code and name. Every field has a getter and setter, and no method derives or checks
 * anything, so any formatting or consistency comes from whoever fills it.
 */
package com.talrivex.magnifier.model;

/**
 * 行业板块：板块行情，涨跌家数，以及领涨股
 */
public class StockBlockModel {

    private String blockName;
    private String blockCode;
    /**
     * Stored as text, so a caller must parse it before comparing or sorting blocks by change.
     */
    private String changePercent;
    private String change;
    private String price;
    /**
     * The three counts are 0 until set and are set independently; nothing here ties rises plus
     * falls to the total.
     */
    private int fallCount;
    private int riseCount;
    private int totalStocks;
    private String stockCode;
    private String stockName;

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getBlockCode() {
        return blockCode;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    /** 带 "%" 的涨跌幅 */
    public String getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getFallCount() {
        return fallCount;
    }

    public void setFallCount(int fallCount) {
        this.fallCount = fallCount;
    }

    public int getRiseCount() {
        return riseCount;
    }

    public void setRiseCount(int riseCount) {
        this.riseCount = riseCount;
    }

    public int getTotalStocks() {
        return totalStocks;
    }

    public void setTotalStocks(int totalStocks) {
        this.totalStocks = totalStocks;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }
}
