/*
 * Holds an overseas-market application status code with a message for display.
 */
package com.talrivex.magnifier.model.newmodel.futures;

/**
 * 外盘申请状态
 */
public class FuturesExchangeStatus {
    public static final int STATUS_UNAPPLIED = 0;//未申请
    public static final int STATUS_APPLIED = 1;//申请中
    /**
     * A primitive int that defaults to 0, which reads as STATUS_UNAPPLIED until set.
     */
    private int status; //当前状态（0:未申请，1:申请中）
    private String msg; //提示信息

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
