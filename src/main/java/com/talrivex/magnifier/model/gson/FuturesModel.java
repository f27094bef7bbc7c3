/*
 * Holds one futures position and prices it against a live quote: getLastPrice picks the side of
 * the book a close would hit, and getGoldEarnings turns that side into a floating profit with
 * BigDecimal arithmetic. SaleOrderId groups order ids by fund type for a close request.
 */
package com.talrivex.magnifier.model.gson;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 期货持仓订单：方向 tradeType 0 看多 1 看空，fundType 0 现金 1 积分，
 * status 0 买待处理 … 3 持仓中 4 卖处理中 5 卖已申报 6 平仓成功 7 止损平仓 8 止盈平仓
 */
public class FuturesModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private int fundType;
    private int tradeType;
    private Integer count;
    private Double buyPrice;
    private String buyDate;
    private Double stopLoss;
    private Double stopProfit;
    private int status;

    public Integer getId() {
        return id;
    }

    public int getFundType() {
        return fundType;
    }

    public int getTradeType() {
        return tradeType;
    }

    public Integer getCount() {
        return count;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public Double getStopLoss() {
        return stopLoss;
    }

    public Double getStopProfit() {
        return stopProfit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 平仓价：看多按买一价卖出，看空按卖一价买回
     */
    public Double getLastPrice(Double bid, Double ask) {
        return tradeType == 0 ? bid : ask;
    }

    /**
     * 浮动盈亏：看多 (买一价 - 买入价)，看空 (买入价 - 卖一价)，乘以每手乘数和手数之积 multiple
     */
    public BigDecimal getGoldEarnings(Double bid, Double ask, BigDecimal multiple) {
        // Example: long at 100 with bid 101.5, multiple 10 and count 2 gives 1.5 × 10 × 2 = 30;
        // short at 100 with ask 101 gives -20. A null count counts as one lot; buyPrice and the
        // quote used must be non-null.
        BigDecimal buy = BigDecimal.valueOf(buyPrice);
        BigDecimal change = tradeType == 0 ? BigDecimal.valueOf(bid).subtract(buy)
                : buy.subtract(BigDecimal.valueOf(ask));
        return change.multiply(multiple).multiply(BigDecimal.valueOf(count == null ? 1 : count));
    }

    /**
     * 平仓请求的 orderId 参数中的一组：同一资金类型的订单 id
     */
    public static class SaleOrderId {
        private String fundType;
        /**
         * Starts empty and only grows through addOrderId; duplicates are kept.
         */
        private List<String> orderIds = new ArrayList<>();

        public SaleOrderId(String fundType) {
            this.fundType = fundType;
        }

        public void addOrderId(String orderId) {
            orderIds.add(orderId);
        }
    }
}
