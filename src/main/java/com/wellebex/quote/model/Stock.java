/*
 * Holds a stock's codes, name, previous close and favourite state. Equality and hashing depend on
 * the stock code only, ignoring letter case, so the same stock from search results and from
 * favourites matches in lists and hash sets.
 */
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
    private boolean fav;
    private Integer favId;

    public Stock() {
    }

    public Stock(String stockCode, String codeType) {
        this.stockCode = stockCode;
        this.codeType = codeType;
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

    /** The market part of the code type: "XSHG" of "XSHG.ESA.M". */
    public String getMarketType() {
        if (codeType == null) {
            return null;
        }
        int dot = codeType.indexOf('.');
        // Without a dot, the whole code type is the market: "ABC" gives "ABC". A null code type
        // gives null.
        return dot < 0 ? codeType : codeType.substring(0, dot);
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public Integer getFavId() {
        return favId;
    }

    public void setFavId(Integer favId) {
        this.favId = favId;
    }

    /** One stock is one code, whichever list (search, favourites) it comes from. */
    @Override
    public boolean equals(Object object) {
        // A stock whose own code is null equals no object, itself included, and a non-Stock never
        // matches.
        if (!(object instanceof Stock) || stockCode == null) {
            return false;
        }
        // Favourite state, name and code type are ignored, so "abc" equals "ABC" even if only one
        // of them is a favourite.
        return stockCode.equalsIgnoreCase(((Stock) object).getStockCode());
    }

    @Override
    public int hashCode() {
        // Upper-casing keeps the hash equal for codes that differ only in case, as equals
        // requires.
        return stockCode != null ? stockCode.toUpperCase().hashCode() : 0;
    }
}
