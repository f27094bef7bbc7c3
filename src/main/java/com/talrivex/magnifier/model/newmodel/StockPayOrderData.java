/*
 * Adds the stock-specific fields of a buy order to the inherited PayOrderData fields, filled
 * through setters only.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 股票下单数据（/order/order/buy 的 orderData）
 */
public class StockPayOrderData extends PayOrderData {
    private String stockCode; // 股票代码
    private String stockName; // 股票名称
    private String typeCode; // 类型代码 A：股票 J：基金
    /**
     * Boxed, so it stays null when unset, unlike userBuyCount, which defaults to 0.
     */
    private Integer tradeDayCount; // 交易天数
    private int userBuyCount; // 买入股数

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTradeDayCount(Integer tradeDayCount) {
        this.tradeDayCount = tradeDayCount;
    }

    public void setUserBuyCount(int userBuyCount) {
        this.userBuyCount = userBuyCount;
    }
}
