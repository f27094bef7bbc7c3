package com.talrivex.magnifier.model.newmodel.finance;

import java.io.Serializable;

/**
 * The answer to a withdraw request, handed to the result screen as an extra. The amounts come as
 * texts of numbers.
 */
public class WithDrawResult implements Serializable {

    /**
     * The ioId, as in WithdrawalsRecordModel.id.
     */
    private String id;          // 提现记录的 ioId
    private String inOutAmt;    // 提现金额
    /**
     * Kept as text, so the result screen shows them as sent; parse them before any arithmetic.
     */
    private String factAmt;     // 实际到账金额
    private String factTax;     // 手续费
    private String userName;    // 收款人
    private String bank;        // 收款银行

    public String getId() {
        return id;
    }

    public String getInOutAmt() {
        return inOutAmt;
    }

    public String getFactAmt() {
        return factAmt;
    }

    public String getFactTax() {
        return factTax;
    }

    public String getUserName() {
        return userName;
    }

    public String getBank() {
        return bank;
    }
}
