/*
 * Read-only snapshot of a user's money and points: withdrawn, stored, used, withdrawable and
 * frozen amounts, expected profit, and points and funds already exchanged.
 */
package com.talrivex.magnifier.model.newmodel.finance;

public class UserFinances {

    /**
     * All fields are boxed Double with no initial value, so each getter returns null until a value
     * is set.
     */
    private Double score;           // 积分数
    private Double curDrawAmt;      // 当前已提现金额
    private Double storeAmt;        // 当前账户余额
    private Double usedAmt;         // 当前账户已使用账户
    private Double stockBenefit;    // 当前预计收益
    private Double drawAmt;         // 当前可提现余额
    private Double freezeAmt;       // 当前账户冻结资金
    private Double curCashScore;    // 当前已兑换积分
    private Double curCashFund;     // 当前已兑换资金

    public Double getUsedAmt() {
        return usedAmt;
    }

    public Double getStoreAmt() {
        return storeAmt;
    }

    public Double getDrawAmt() {
        return drawAmt;
    }

    public Double getCurDrawAmt(){ return  curDrawAmt;}
    public Double getStockBenefit() { return  stockBenefit;}
    public Double getScore() {      return  score;  }

    public Double getFreezeAmt() { return freezeAmt; }

    public Double getCurCashScore() { return curCashScore; }

    public Double getCurCashFund() { return curCashFund; }
}
