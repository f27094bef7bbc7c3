/*
 * Holds one commission entry. The amount is a primitive double, so a missing value reads as 0, and
 * negative amounts mark withdrawals.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 佣金流水：一笔佣金的说明、金额（提现为负）和时间（yyyy-MM-dd HH:mm:ss）。
 */
public class WaterCommissionModel {
    private String remark;
    private double commission;
    private String createDate;

    public String getRemark() {
        return remark;
    }

    public double getCommission() {
        return commission;
    }

    public String getCreateDate() {
        return createDate;
    }
}
