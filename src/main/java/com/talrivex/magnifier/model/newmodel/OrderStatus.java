/*
 * Holds an order id and a numeric status code, with a named constant for each stage from payment
 * through to the finished sale. Helper methods sort those codes into success, failure and waiting.
 * StockStatus extends this class and reuses the protected id and status fields.
 */
package com.talrivex.magnifier.model.newmodel;

public class OrderStatus  {

    public static final int STATUS_PAY_FAIl = -1;  //支付失败
    public static final int STATUS_BUY_FAIl = -2;  //购买失败
    public static final int STATUS_BUY_PENDING = 0;  //待支付
    public static final int STATUS_BUY_PROCESSING = 1;  //支付成功,买入订单处理中
    public static final int STATUS_BUY_ENTRUST_SUCCSS = 2;  //买入委托成功
    public static final int STATUS_POSITION = 3;  //持仓中
    public static final int STATUS_SALE_PROCESSING = 4;  //结算中（此时为卖出委托处理中）
    public static final int STATUS_SALE_ENTRUST_SUCCSS = 5;  //卖出委托成功
    public static final int STATUS_SALE_SUCCSS = 6;  //结算完成（卖出成功）

    //id
    protected Integer id;
    //状态 0：待支付 1：支付成功,买入订单处理中 2：买入委托成功 3：持仓中 4：结算中 5:卖出委托成功 6：卖出成功
    protected Integer status;

    public Integer getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * True only for codes 2 and 3; the later codes 4 to 6 return false. Status is unboxed for each
     * comparison, so it must be non-null.
     */
    public boolean isSuccess(){
        return (STATUS_BUY_ENTRUST_SUCCSS==status ||STATUS_POSITION==status);
    }

    public boolean isFail(){
        // Only code -2 counts; payment failure (-1) is not reported here.
        return (STATUS_BUY_FAIl==status);
    }

    public boolean isWait(){
        // Waiting means code 0 or 1, before the buy order is placed; status must be non-null.
        return (status == STATUS_BUY_PENDING || (STATUS_BUY_PROCESSING==status));
    }

    @Override
    public String toString() {
        return "OrderStatus [id=" + id + ", status=" + status + "]";
    }


}
