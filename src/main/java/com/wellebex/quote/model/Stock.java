package com.wellebex.quote.model;

/**
 * A stock as the quote server and the search list know it.
 */
public class Stock {

    private String stockCode;
    private String stockName;
    private String stockLetter;
    private String codeType;
    private double preClosePrice;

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

    public String getStockLetter() {
        return stockLetter;
    }

    public void setStockLetter(String stockLetter) {
        this.stockLetter = stockLetter;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public double getPreClosePrice() {
        return preClosePrice;
    }

    public void setPreClosePrice(double preClosePrice) {
        this.preClosePrice = preClosePrice;
    }
}
