/*
 * Plain holder for one quote, filled through setters. Every number reads 0 until set, so a zero
 * previous close can't be told apart from a missing one here.
 */
package com.wellebex.quote.model;

/**
 * The latest quote of a stock, index or block: code, name, price against the previous close,
 * change as a fraction (0.0123 = 1.23%) and trade status (7 = halted).
 */
public class Realtime {
    private String code;
    private String name;
    private String codeType;
    private double newPrice;
    private double preClosePrice;
    /**
     * Stored as given; nothing here derives it from newPrice and preClosePrice, so it can disagree
     * with them.
     */
    private double priceChangePrecent;
    /**
     * Kept as a plain int; nothing here checks it against a fixed set of codes.
     */
    private int tradeStatus;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public double getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(double newPrice) {
        this.newPrice = newPrice;
    }

    public double getPreClosePrice() {
        return preClosePrice;
    }

    public void setPreClosePrice(double preClosePrice) {
        this.preClosePrice = preClosePrice;
    }

    public double getPriceChangePrecent() {
        return priceChangePrecent;
    }

    public void setPriceChangePrecent(double priceChangePrecent) {
        this.priceChangePrecent = priceChangePrecent;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }
}
