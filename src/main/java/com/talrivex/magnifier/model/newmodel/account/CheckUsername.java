/*
 * Verification status from CheckStatus plus a user name and ID card number.
 */
package com.talrivex.magnifier.model.newmodel.account;

public class CheckUsername extends CheckStatus {
    /**
     * Redeclares the parent's three codes with the same values, so either class's constants can be
     * compared with getStatus.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_BINDING = 1;
    public static final int STATUS_FILL_IN = 2;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 身份证号
     */
    private String idCardNum;

    public String getUserName() {
        return userName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }
}
