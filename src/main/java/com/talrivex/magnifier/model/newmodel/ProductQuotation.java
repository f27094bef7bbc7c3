/*
 * Holds a product's last price as a float and its change percentage as an unparsed string.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 产品的价格以及涨幅
 */

public class ProductQuotation {
    private String percentage;
    private float lastPrice;

    public String getPercentage() {
        return percentage;
    }

    public float getLastPrice() {
        return lastPrice;
    }
}
