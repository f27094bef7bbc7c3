/*
 * Counts of open cash and score orders for one product code, with checks that are true only for a
 * count above zero.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 用户某个品种的持仓单数（/order/posiOrderCount）
 */
public class PositionOrderCount {
    private String instrumentCode; // 品种代码，如AU
    private int cashOrderCount; // 现金持仓单数
    private int scoreOrderCount; // 积分持仓单数

    public String getInstrumentCode() {
        return instrumentCode;
    }

    /**
     * 是否有现金持仓
     */
    public boolean hasCashOrders() {
        return cashOrderCount > 0;
    }

    /**
     * 是否有积分持仓
     */
    public boolean hasScoreOrders() {
        return scoreOrderCount > 0;
    }
}
