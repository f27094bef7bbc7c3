/*
 * Read-only summary of one user and their holdings: text fields for sign, avatar, stock, buy date,
 * nickname and id, plus a list of held stocks. Only stock name and nickname can be changed after
 * the object is filled.
 */
package com.talrivex.magnifier.model.gson;

import com.talrivex.magnifier.entity.HoldingStock;

import java.util.ArrayList;

/**
 * 获得日赚热门
 */
public class HotEarningModel {
    /**
     * 简介
     */
    private String personalSign;
    /**
     * 头像
     */
    private String headPic;
    /**
     * 股票名称
     */
    private String stockName;
    /**
     * 买入日期
     */
    private String buyDate;
    /**
     * 昵称
     */
    private String nickName;

    /**
     * id
     */
    private String uuId;

    /**
     * Held stocks for this entry; getOrderList returns this same list, so callers that mutate it
     * change the model.
     */
    private ArrayList<HoldingStock> orderList;

    public String getPersonalSign() {
        return personalSign;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns the uuId field; the getter's capitalization differs from the field name.
     */
    public String getUuid() {
        return uuId;
    }

    public ArrayList<HoldingStock> getOrderList() {
        return orderList;
    }
}
