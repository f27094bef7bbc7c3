/*
 * Read-only pair of nullable Double totals: the overall amount and the overall profit or loss.
 */
package com.talrivex.magnifier.model.newmodel;

public class FinanceStatistics {

    private Double amt;         // 总金额
    private Double profit;      // 总盈亏

    public Double getAmt() {
        return amt;
    }

    public Double getProfit() {
        return profit;
    }

}
