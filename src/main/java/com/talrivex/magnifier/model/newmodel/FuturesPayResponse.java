/*
 * Reply to a futures order: the new order ids kept as one unparsed string, and the fund type, null
 * when absent.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 期货下单应答：新订单 id 列表（如"[12,13]"）和资金类型
 */
public class FuturesPayResponse {
    private String futuredOrderIdsStr;
    private Integer fundType;

    public String getFuturedOrderIdsStr() {
        return futuredOrderIdsStr;
    }

    public Integer getFundType() {
        return fundType;
    }
}
