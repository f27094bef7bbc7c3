/*
 * Holds one financing scheme as read-only parsed data: its id, multiple, fund type and fee
 * amounts.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 用户在某一配资金额下可选的一种配资方案：倍数、资金类型（0 现金，1 积分）和费用
 */
public class StockTrader {

    private Integer id;
    /**
     * Kept as text, so callers must parse it to use it as a number.
     */
    private String multiple;
    /**
     * Primitive, so a missing value reads as 0, the cash type.
     */
    private int fundType;
    private Double cashFund;        // 保证金
    private Double interest;        // 利息，操作费为其两倍
    private Double theoryInterest;  // 无优惠时的利息
    private Double counterFee;
    private Double warnAmt;
    private Double maxLoss;

    public Integer getId() {
        return id;
    }

    public String getMultiple() {
        return multiple;
    }

    public int getFundType() {
        return fundType;
    }

    public Double getCashFund() {
        return cashFund;
    }

    public Double getInterest() {
        return interest;
    }

    public Double getTheoryInterest() {
        return theoryInterest;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public Double getWarnAmt() {
        return warnAmt;
    }

    public Double getMaxLoss() {
        return maxLoss;
    }
}
