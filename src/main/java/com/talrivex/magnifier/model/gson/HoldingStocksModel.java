/*
 * Reply shape for current holdings: the list of held orders plus available cash and score; the
 * primitive amounts read 0 when absent.
 */
package com.talrivex.magnifier.model.gson;

import com.talrivex.magnifier.entity.HoldingStock;

import java.util.List;

/**
 * 当前持仓：订单列表，以及可用现金和积分
 */
public class HoldingStocksModel {

    private List<HoldingStock> orderList;
    private double usedAmt;
    private double score;

    public List<HoldingStock> getOrderList() {
        return orderList;
    }

    public double getUsedAmt() {
        return usedAmt;
    }

    public double getScore() {
        return score;
    }
}
