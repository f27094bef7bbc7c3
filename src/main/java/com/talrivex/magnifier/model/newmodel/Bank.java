/*
 * Read-only holder of a bank's name, image address and remark; no setters are declared, so every
 * field starts out null.
 */
package com.talrivex.magnifier.model.newmodel;

public class Bank {

    private String bankName;
    private String imgAddr;
    private String remark;

    public String getBankName() {
        return bankName;
    }

    public String getImgAddr() {
        return imgAddr;
    }

    public String getRemark() {
        return remark;
    }
}
