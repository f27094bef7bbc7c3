/*
 * Base holder of a verification status code whose known values are the three STATUS_ constants; an
 * unset int status is 0, which matches STATUS_NONE.
 */
package com.talrivex.magnifier.model.newmodel.account;

public class CheckStatus {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_BINDING = 1;
    public static final int STATUS_FILL_IN = 2;

    /**
     * 验证状态
     * 0： 未通过
     * 1： 绑定
     * 2： 填写
     */
    private int status;

    /**
     * 获得验证状态
     */
    public int getStatus() {
        return this.status;
    }
}
