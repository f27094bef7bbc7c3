/*
 * Read-only plan terms for one futures trade, with per-lot margin, stop amounts and fee, rate and
 * fund type. Every field is boxed, so anything missing from the data reads null and must be
 * checked before arithmetic or comparison.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 期货配资方案（操盘方案）：每手保证金、止损额、止盈额、汇率，fundType 0 现金 1 积分
 */
public class GoldStockTrader {
    private Integer id;
    private Double rate; // 汇率
    private Integer fundType; // 0 现金，1 积分
    private Double cashFund; // 每手保证金
    private Double maxLoss; // 止损额（每手）
    private Double maxProfit; // 止盈额（每手）
    private Double counterFee; // 手续费（每手）

    public Integer getId() {
        return id;
    }

    public Double getRate() {
        return rate;
    }

    public Integer getFundType() {
        return fundType;
    }

    public Double getCashFund() {
        return cashFund;
    }

    public Double getMaxLoss() {
        return maxLoss;
    }

    public Double getMaxProfit() {
        return maxProfit;
    }

    public Double getCounterFee() {
        return counterFee;
    }
}
