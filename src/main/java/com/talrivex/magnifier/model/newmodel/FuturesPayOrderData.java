/*
 * Futures-specific fields layered onto the base order data; the inherited toString serializes them
 * together with traderId, buy price and time into one JSON object.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * 期货下单数据（/order/futures/buy 的 orderData）；快捷买入也把它作为下单模板以 JSON 保存
 */
public class FuturesPayOrderData extends PayOrderData {
    private String futuresCode; // 合约代码，如au1712
    private int tradeType; // 0 看多，1 看空
    private int count; // 手数
    /**
     * A whole amount; fractional stop-profit values cannot be held here.
     */
    private int stopProfit; // 止盈金额
    /**
     * Boxed, so an unset rate or coupon list is left out of the JSON, whereas the primitive count,
     * tradeType and flags are always written, as 0 or false when unset.
     */
    private Double rate; // 汇率
    private List<Integer> couponIds; // 使用的体验券（代金券）id
    private boolean useCoupon; // 快捷买入是否使用体验券

    public String getFuturesCode() {
        return futuresCode;
    }

    public void setFuturesCode(String futuresCode) {
        this.futuresCode = futuresCode;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStopProfit() {
        return stopProfit;
    }

    public void setStopProfit(int stopProfit) {
        this.stopProfit = stopProfit;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setCouponIds(List<Integer> couponIds) {
        this.couponIds = couponIds;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }
}
