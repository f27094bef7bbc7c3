package com.talrivex.magnifier.model.newmodel;

/**
 * The details of one withdrawal. Only a withdrawal with status 0 (not yet reviewed) may still be
 * withdrawn by the user.
 */
public class WithdrawalsDetailModel {

    private double inOutAmt;        // 提现金额
    private double factInAmt;       // 实际到账金额
    private double factTax;         // 手续费
    private String payId;           // 流水号
    private String bankInfo;        // 收款银行及卡号
    private String createDate;      // 申请时间
    private String doneDate;        // 到账时间
    private String remark;          // 备注
    private String resultStatus;    // 状态的文字，比如"已入账"
    /**
     * Decides whether the user may withdraw (status 0 only). resultStatus carries the text to
     * show, so the numbers need not be mapped for display.
     */
    private int status;

    public double getInOutAmt() {
        return inOutAmt;
    }

    public double getFactInAmt() {
        return factInAmt;
    }

    public double getFactTax() {
        return factTax;
    }

    public String getPayId() {
        return payId;
    }

    public String getBankInfo() {
        return bankInfo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDoneDate() {
        return doneDate;
    }

    public String getRemark() {
        return remark;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public int getStatus() {
        return status;
    }
}
