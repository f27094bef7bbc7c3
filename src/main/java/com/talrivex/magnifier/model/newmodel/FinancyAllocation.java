/*
 * One funding-amount option: the amount as text and a flag marking whether it may be chosen.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 股票配资金额档位，enable 为 false 时不可选
 */
public class FinancyAllocation {

    private String financyAllocation;
    private boolean enable;

    public String getFinancyAllocation() {
        return financyAllocation;
    }

    public boolean isEnable() {
        return enable;
    }
}
