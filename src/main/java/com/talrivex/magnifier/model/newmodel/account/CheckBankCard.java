/*
 * Adds a bank name and card number, both readable and writable, to the check status inherited from
 * CheckStatus.
 */
package com.talrivex.magnifier.model.newmodel.account;

public class CheckBankCard extends CheckStatus {
    /**
     * 开户银行名称
     */
    private String bankName;

    /**
     * 银行卡号
     */
    private String bankNum;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }
}
