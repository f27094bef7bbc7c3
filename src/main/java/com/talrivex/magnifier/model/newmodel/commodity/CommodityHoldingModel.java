/*
 * Read-only position record: quantity, cost price, latest price, profit and loss, product and
 * direction.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

public class CommodityHoldingModel {
    /**
     * 购买数量
     */
    private Integer account;

    /**
     * 购买价格
     */
    private Double price;

    /**
     * 最新价
     */
    private Double newPrice;

    /**
     * 盈亏
     */
    private Double consultCost;

    /**
     * 品种号
     */
    private String wareId;

    /**
     * 买卖方向
     */
    private String buyOrSal;


    /**
     * Boxed types throughout, so each getter returns null when the field was never set; callers
     * must check before unboxing.
     */
    public Integer getAccount() {
        return account;
    }

    public Double getPrice() {
        return price;
    }

    public Double getNewPrice() {
        return newPrice;
    }

    public Double getConsultCost() {
        return consultCost;
    }

    public String getWareId() {
        return wareId;
    }

    public String getBuyOrSal() {
        return buyOrSal;
    }

    /**
     * True only for "B" in any case, false when the direction is null.
     */
    public boolean isBuy() {
        return buyOrSal != null ? buyOrSal.equalsIgnoreCase("B") : false;
    }
}
