/*
 * Holds one profit announcement: a user's nickname and the amount earned.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 盈利播报：某用户赚了多少
 */
public class ProfitStatistics {

    private String nickName;
    private Double profit;

    public String getNickName() {
        return nickName;
    }

    public Double getProfit() {
        return profit;
    }
}
