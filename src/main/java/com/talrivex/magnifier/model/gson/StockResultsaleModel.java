/*
 * Read-only result of one sell order, with buy and sell prices, amounts, fee, share count and both
 * creation and finish times, Serializable so it can be written whole.
 */
package com.talrivex.magnifier.model.gson;

import java.io.Serializable;

/**
 * 卖出结果：一笔卖出订单的盈亏、金额、股数、费用和时间
 */
public class StockResultsaleModel implements Serializable {

    /**
     * Primitive, so an unset profit reads 0, while the boxed fields below read null.
     */
    private double lossProfit;
    private Double amt;
    private String stockCom;
    private Integer factCount;
    private Double lossAmt;
    private Double counterFee;
    private String orderId;
    private String createDate;
    private Double buyPrice;
    private Double salePrice;
    private String finishDate;

    public double getLossProfit() {
        return lossProfit;
    }

    public Double getAmt() {
        return amt;
    }

    public String getStockCom() {
        return stockCom;
    }

    public Integer getFactCount() {
        return factCount;
    }

    public Double getLossAmt() {
        return lossAmt;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public String getFinishDate() {
        return finishDate;
    }
}
