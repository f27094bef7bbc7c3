/*
 * Holds one settled futures order as read-only data and maps its close type to a string resource.
 * The order of SALE_OPERATIONS must match the saleType codes, because getSaleOperationResId uses
 * the code directly as the array index.
 */
package com.talrivex.magnifier.model.newmodel.futures;

import com.talrivex.magnifier.R;

import java.io.Serializable;

/**
 * 期货已结算订单（/order/futures/balancedList 的一项）；saleType 平仓方式：
 * 0 用户平仓，1 止损平仓，2 止盈平仓，3 到期系统平仓
 */
public class FuturesTradeRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Index 0 is user close, 1 stop loss, 2 take profit and 3 system close at expiry. Inserting or
     * reordering entries would shift every label.
     */
    private static final int[] SALE_OPERATIONS = {R.string.sale_by_user, R.string.sale_by_stop_loss,
            R.string.sale_by_stop_profit, R.string.sale_by_system};

    private Integer id;
    private String displayId;
    private int fundType; // 0 现金，1 积分
    private int tradeType; // 0 看多，1 看空
    private double lossProfit;
    private double rate;
    private Double cashFund; // 保证金
    private Double counterFee; // 手续费
    private String futuresCode;
    private Integer count;
    private String sysSetSaleDate; // 合约到期（系统平仓）时间
    private Double buyPrice;
    private Double salePrice;
    private String buyDate;
    private String saleDate;
    /**
     * Boxed, so an absent close type stays null, which getSaleOperationResId treats as unknown.
     */
    private Integer saleType;

    public int getFundType() {
        return fundType;
    }

    public int getTradeType() {
        return tradeType;
    }

    public double getLossProfit() {
        return lossProfit;
    }

    public double getRate() {
        return rate;
    }

    public Double getCashFund() {
        return cashFund;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public String getFuturesCode() {
        return futuresCode;
    }

    public Integer getCount() {
        return count;
    }

    public String getSysSetSaleDate() {
        return sysSetSaleDate;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public String getDisplayId() {
        return displayId;
    }

    /**
     * 平仓方式的文字资源，未知方式为null
     */
    public Integer getSaleOperationResId() {
        // Null, negative or too-large codes return null instead of throwing. For example, saleType
        // 4 fails the length check of 4 and yields null, while 1 gives the stop-loss resource.
        if (saleType == null || saleType < 0 || saleType >= SALE_OPERATIONS.length) {
            return null;
        }
        return SALE_OPERATIONS[saleType];
    }
}
