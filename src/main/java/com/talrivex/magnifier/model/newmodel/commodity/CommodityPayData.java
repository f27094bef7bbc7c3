/*
 * Collects the fields of a trade request and turns them into a parameter map with makeMap. Callers
 * either pass the main fields to the six-argument constructor or start from the token alone and
 * fill in the rest with setters; makeMap then drops fields whose values mark them as not in use.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import java.util.HashMap;
import java.util.Map;

public class CommodityPayData {
    /**
     * 竞价交易需要的uni登陆就有的
     */
    private String token;
    /**
     * 牛商登陆时就有的交易账号
     */
    private String traderId;
    private String buyOrSal;
    private String wareId;
    private double price;
    private double upPrice;
    private double downPrice;
    private int num;
    private String ipAddress;


    /**
     * Only the token is set; price, upPrice, downPrice and num stay 0 and the other strings stay
     * null until set.
     */
    public CommodityPayData(String token) {
        super();
        this.token = token;
    }

    public CommodityPayData(String token, String traderId, String buyOrSal, String wareId,
                            double price, int num) {
        this.token = token;
        this.traderId = traderId;
        this.buyOrSal = buyOrSal;
        this.wareId = wareId;
        this.price = price;
        this.num = num;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTraderId(String traderId) {
        this.traderId = traderId;
    }

    public void setBuyOrSal(String buyOrSal) {
        this.buyOrSal = buyOrSal;
    }

    public void setWareId(String wareId) {
        this.wareId = wareId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setUpPrice(double upPrice) {
        this.upPrice = upPrice;
    }

    public void setDownPrice(double downPrice) {
        this.downPrice = downPrice;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public double getUpPrice() {
        return upPrice;
    }

    public double getDownPrice() {
        return downPrice;
    }

    /**
     * Returns the int lot count widened to double.
     */
    public double getTradeCount() {
        return num;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Key names are the request parameter names; token, traderId, wareId and num are always put,
     * even when null or 0.
     */
    public Map<String, Object> makeMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("traderId", traderId);
        map.put("wareId", wareId);
        // A price of 0 or less omits both price and buyOrSal, so the direction is only sent
        // together with a positive price.
        if (price > 0) {
            map.put("price", price);
            map.put("buyOrSal", buyOrSal);
        }
        map.put("num", num);
        // The limits travel as a pair and both must be positive: upPrice 13 with downPrice 0 sends
        // neither.
        if (upPrice > 0 && downPrice > 0) {
            map.put("upPrice", upPrice);
            map.put("downPrice", downPrice);
        }
        return map;
    }

    @Override
    public String toString() {
        return "CommodityPayData{" +
                "token='" + token + '\'' +
                ", traderId='" + traderId + '\'' +
                ", buyOrSal='" + buyOrSal + '\'' +
                ", wareId='" + wareId + '\'' +
                ", price='" + price + '\'' +
                ", upPrice='" + upPrice + '\'' +
                ", downPrice='" + downPrice + '\'' +
                ", num='" + num + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                '}';
    }
}
