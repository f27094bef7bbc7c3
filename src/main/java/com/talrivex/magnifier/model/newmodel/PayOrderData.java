/*
 * Common order fields shared by order types; toString turns the object, subclass fields included,
 * into its JSON request body.
 */
package com.talrivex.magnifier.model.newmodel;

import com.google.gson.Gson;

/**
 * 下单数据：买入请求的 orderData 参数，由字段名组成 JSON
 */
public class PayOrderData {
    private Integer traderId; // 配资方案（操盘方案）id
    private double userBuyPrice; // 用户下单时看到的买入价
    private String userBuyDate; // 用户下单时间 "yyyy-MM-dd HH:mm:ss"

    public Integer getTraderId() {
        return traderId;
    }

    public void setTraderId(Integer traderId) {
        this.traderId = traderId;
    }

    public void setUserBuyPrice(double userBuyPrice) {
        this.userBuyPrice = userBuyPrice;
    }

    public void setUserBuyDate(String userBuyDate) {
        this.userBuyDate = userBuyDate;
    }

    /**
     * 下单请求的 orderData：本对象（含子类字段）的 JSON，空值字段不输出。
     */
    @Override
    public String toString() {
        // Gson reflects on the runtime class, so subclass fields appear too; a fresh Gson is built
        // on each call, and userBuyPrice, a primitive, is always written even when 0.
        return new Gson().toJson(this);
    }
}
