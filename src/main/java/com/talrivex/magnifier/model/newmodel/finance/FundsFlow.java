package com.talrivex.magnifier.model.newmodel.finance;

/**
 * One movement of the user's funds (or of the score account): when, what caused it, and the
 * amount moved in (type 1) or out (type -1).
 */
public class FundsFlow {

    private String createDate;  // "yyyy-MM-dd HH:mm:ss"
    private String intro;       // 关联的操作，比如"充值"、"提现"
    private int type;           // 1 转入，-1 转出
    /**
     * Unsigned, so the sign comes from type. For example, 100.0 with type -1 means -100.0.
     */
    private double curflowAmt;  // 变动金额，不带符号

    public String getCreateDate() {
        return createDate;
    }

    public String getIntro() {
        return intro;
    }

    public int getType() {
        return type;
    }

    public double getCurflowAmt() {
        return curflowAmt;
    }
}
