/*
 * Holds a bank account number and an Alipay account, exposed through getters only.
 */
package com.talrivex.magnifier.model.newmodel.finance;

public class TransferAccounts {

    private String bankNumber;          // 账号号
    private String zfb;                 // 支付宝
    public String getZfbAccount() {  return zfb;  }
    public String getBankNumber(){ return  bankNumber;}

}
