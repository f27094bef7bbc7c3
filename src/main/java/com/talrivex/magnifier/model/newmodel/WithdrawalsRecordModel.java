package com.talrivex.magnifier.model.newmodel;

/**
 * One row of the withdrawal records. As in {@link WithdrawalsDetailModel}, status 0 means not yet
 * reviewed, the only state in which the user may withdraw (cancel) it.
 */
public class WithdrawalsRecordModel {

    /**
     * Uses the same numbering as WithdrawalsDetailModel.status; setWithdraw writes 3 locally.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_WITHDRAWN = 3;

    private String id;              // ioId
    private double inOutAmt;        // 提现金额
    private String createDate;      // 申请时间，"yyyy-MM-dd HH:mm:ss"
    private String resultStatus;    // 状态的文字
    private int status;

    public String getId() {
        return id;
    }

    public double getInOutAmt() {
        return inOutAmt;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Marks the record as withdrawn by the user, once the server has accepted the cancel.
     */
    public void setWithdraw() {
        status = STATUS_WITHDRAWN;
        resultStatus = "已撤回";
    }
}
