/*
 * Read-only record of a filled contract, shown in the orders list through HeaderOrder; its header
 * is the raw fill date string, and direction, price, quantities and account money come back as
 * stored.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import com.talrivex.magnifier.fragment.commodity.CommodityOrdersFragment;

public class BargainOrder implements CommodityOrdersFragment.HeaderOrder {
    /**
     * 合同编号
     */
    private String contNo;

    /**
     * 买卖方向
     */
    private String buyOrSal;

    /**
     * 品种号
     */
    private String wareId;

    /**
     * 合同价格
     */
    private double conPrice;

    /**
     * 合同数量
     */
    private int contNum;

    /**
     * 合同有效时间
     */
    private String bargainTime;

    /**
     * 成交时间
     */
    private String date;

    /**
     * Returns date unchanged, with no reformatting, so the header text is whatever the server
     * sent.
     */
    @Override
    public String getHeader() {
        return getDate();
    }

    public String getDate() {
        return date;
    }

    public String getContNo() {
        return contNo;
    }

    public String getBuyOrSal() {
        return buyOrSal;
    }

    /**
     * Case-insensitive match on "B"; null or any other value, such as "S", gives false.
     */
    public boolean isBuy() {
        return buyOrSal != null ? buyOrSal.equalsIgnoreCase("B") : false;
    }

    public String getWareId() {
        return wareId;
    }

    public double getConPrice() {
        return conPrice;
    }

    public int getContNum() {
        return contNum;
    }

    public String getBargainTime() {
        return bargainTime;
    }

    /**
     * 账户资金
     */
    private double tmpMoney;

    public double getTmpMoney() {
        return tmpMoney;
    }

    /**
     * 合同数量
     */
    private double contQty;

    public double getContQty() {
        return contQty;
    }
}
